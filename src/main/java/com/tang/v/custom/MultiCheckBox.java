/*
 * A checkable compound view that inflates an icon and a label into itself and switches their
 * image, text and color between a default look and a checked look. Styled XML attributes are read
 * once at construction into fields, and the layout is then inflated and sized from them. applyTint
 * renders the current state, and setChecked and toggle rerun it whenever the state actually
 * changes. The state lives only in mChecked, which starts unchecked.
 */
package com.tang.v.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.tang.v.R;

public class MultiCheckBox extends FrameLayout implements Checkable {

    /**
     * 可选的属性
     *      <attr name="defaultColor" format="color" />
     *         <attr name="checkedColor" format="color" />
     *         <attr name="imageRes" format="reference" />
     *         <attr name="checkedImageRes" format="reference" />
     *         <attr name="textRes" format="string" />
     *         <attr name="checkedTextRes" format="string" />
     *         <attr name="imageSize" format="dimension" />
     *         <attr name="fontSize" format="dimension" />
     *         也可在之后根据需要自行增加！完成之后到values目录下declare-styleable中注册就可以了
     */

    private int defaultColor;
    /**
     * When not set, this defaults to defaultColor, so the text and icon tint stay the same in both
     * states unless checkedColor is given.
     */
    private int checkedColor;

    /**
     * Both image ids use -1 to mean the attribute is absent. With no checked image, the checked
     * state is shown by tinting instead.
     */
    private int imageRes;
    private int checkImageRes;

    private String defaultText;
    private String checkedText;

    /**
     * These are pixel sizes from getDimensionPixelSize. A value of -1 means unset and leaves the
     * layout's own size untouched.
     */
    private float imageSize;
    private float fontSize;

    private boolean mChecked = false;
    private ImageView mCheckIcon;
    private TextView mCheckText;
    protected Context mContext;

    public MultiCheckBox(Context context) {
        this(context, null);
    }

    public MultiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // 读取xml文件下的属性设置或者初始化默认
        TypedArray custom = context.obtainStyledAttributes(attrs, R.styleable.MultiCheckBox, defStyle, defStyleRes);
        defaultColor = custom.getColor(R.styleable.MultiCheckBox_defaultColor, 0xFF888888);
        checkedColor = custom.getColor(R.styleable.MultiCheckBox_checkedColor, defaultColor);

        imageRes = custom.getResourceId(R.styleable.MultiCheckBox_imageRes, -1);
        checkImageRes = custom.getResourceId(R.styleable.MultiCheckBox_checkedImageRes, -1);

        defaultText = custom.getString(R.styleable.MultiCheckBox_textRes);
        checkedText = custom.getString(R.styleable.MultiCheckBox_checkedTextRes);


        imageSize = custom.getDimensionPixelSize(R.styleable.MultiCheckBox_imageSize, -1);
        fontSize = custom.getDimensionPixelSize(R.styleable.MultiCheckBox_fontSize, -1);


        custom.recycle();
        // Inflation must come before applyTint, because applyTint writes to the icon and text
        // views found in the inflated layout.
        initLayout(context);
        setClipChildren(false);
        applyTint();
    }

    private void initLayout(Context mContext) {
        this.mContext = mContext;
        // 初始化组合控件的内部布局

        LayoutInflater.from(mContext).inflate(R.layout.view_check_button, this, true);
        mCheckIcon = findViewById(R.id.cb_image);
        mCheckText = findViewById(R.id.cb_text);

        /****
         * 图片和字体
         */
        if (imageRes != -1) {
            mCheckIcon.setImageDrawable(ContextCompat.getDrawable(mContext, imageRes));
        }
        // The default text is set unconditionally, so a missing textRes clears any text the layout
        // defines.
        mCheckText.setText(defaultText);
        if (fontSize != -1) {
            // fontSize holds pixels, so the unit is given as px.
            mCheckText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        if (imageSize != -1) {
            ViewGroup.LayoutParams params = mCheckIcon.getLayoutParams();
            params.width = (int) imageSize;
            params.height = (int) imageSize;
            mCheckIcon.setLayoutParams(params);
        }

    }

    /****setChecked方法，用来改变当前控件的状态及更新*******/
    @Override
    public void setChecked(boolean checked) {
        // Returning early when the state is unchanged skips redrawing the same drawables and
        // colors.
        if (mChecked == checked) {
            return;
        }

        mChecked = checked;
        /****
         * applyTint方法，用来更新当前控件的颜色及文本等属性
         * 需要在初始化的时候调用，比如构造方法
         * 每次控件状态变化都需要调用以更新相应属性
         */
        applyTint();
    }

    /****isChecked方法，用来获取当前控件状态*******/
    @Override
    public boolean isChecked() {
        return mChecked;
    }

    /****toggle方法，用来改变当前控件的状态*******/
    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void applyTint() {
        // The text switches only when a checked text exists; otherwise the default text set at
        // inflation stays in both states.
        if (!TextUtils.isEmpty(checkedText)) {
            mCheckText.setText(mChecked ? checkedText : defaultText);
        }
        mCheckText.setTextColor(mChecked ? checkedColor : defaultColor);
        // With a checked image the icon is swapped and no color filter is applied here. Otherwise
        // the single icon is tinted with the current state's color.
        if (checkImageRes != -1) {
            mCheckIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mChecked ? checkImageRes : imageRes));
        } else {
            mCheckIcon.setColorFilter(mChecked ? checkedColor : defaultColor);
        }
    }


}
