/*
 * A checkable frame that pairs an icon with a label and restyles both when its checked state
 * changes. The constructor reads styled attributes for colors, texts, icon resources and pixel
 * sizes, inflates the child layout, then calls applyTint. applyTint runs again on each state
 * change and from most setters, and picks the text, text color and icon for the current state. The
 * icon comes from a URL loaded with Glide, from a pair of checked and unchecked resources, or from
 * the layout's own image tinted by color.
 */
package com.common.tang.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import cn.belvalin.daoban.R;

import com.bumptech.glide.Glide;

public class MultiCheckBox extends FrameLayout implements Checkable {

    private ImageView mCheckIcon;
    private TextView mCheckText;
    private boolean mChecked = false;
    private String defaultText;
    private String checkedText;
    private String iconUrl;
    private int defaultColor;
    private int checkedColor;
    private int imageRes;
    private int checkImageRes;
    private float imageSize;
    private float fontSize;
    protected Context mContext;

    public MultiCheckBox(Context context) {
        this(context, null);
    }

    public MultiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0, 0);
    }

    /**
     * This setter does not call applyTint, so the new color shows only after the next state change
     * or applyTint call.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
        applyTint();
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
        applyTint();
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        applyTint();
    }

    /**
     * Attributes are read before initLayout because it uses the two sizes, and applyTint runs last
     * because it needs the views inflated there.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiCheckBox, defStyleAttr, defStyleRes);
        defaultColor = a.getColor(R.styleable.MultiCheckBox_defaultColor, Color.GRAY);
        // With no checked color, the checked state reuses the default color, so only a text or
        // icon change shows the state.
        checkedColor = a.getColor(R.styleable.MultiCheckBox_checkedColor, defaultColor);
        imageRes = a.getResourceId(R.styleable.MultiCheckBox_imageRes, -1);
        checkImageRes = a.getResourceId(R.styleable.MultiCheckBox_checkedImageRes, -1);
        defaultText = a.getString(R.styleable.MultiCheckBox_textRes);
        checkedText = a.getString(R.styleable.MultiCheckBox_checkedTextRes);
        // -1 marks a size that is not set; getDimensionPixelSize returns whole pixels, stored as
        // float and compared with -1 in initLayout.
        imageSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_imageSize, -1);
        fontSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_fontSize, -1);
        a.recycle();

        initLayout(context);

        setClipChildren(false);
        applyTint();
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(cn.suoqingning.db.R.layout.view_check_button, this, true);
        mCheckIcon = findViewById(cn.suoqingning.db.R.id.cb_image);
        mCheckText = findViewById(cn.suoqingning.db.R.id.cb_text);
        if (fontSize != -1) {
            // The size comes in pixels, so it is applied as a pixel value.
            mCheckText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        // Makes the icon square, e.g. an imageSize of 48 px gives a 48 by 48 icon.
        if (imageSize != -1) {
            ViewGroup.LayoutParams layoutParams = mCheckIcon.getLayoutParams();
            layoutParams.width = (int) imageSize;
            layoutParams.height = (int) imageSize;
            mCheckIcon.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // Returning on an unchanged state skips re-tinting, which on the URL path would start
        // another Glide load.
        if (mChecked == checked) return;
        mChecked = checked;
        applyTint();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void applyTint() {
        // The checked text is optional: when it is empty, both states show the default text.
        if (!TextUtils.isEmpty(checkedText)) {
            mCheckText.setText(mChecked ? checkedText : defaultText);
        } else {
            mCheckText.setText(defaultText);
        }
        mCheckText.setTextColor(mChecked ? checkedColor : defaultColor);
        if (TextUtils.isEmpty(iconUrl)) {
            // Without a checked resource the icon keeps its layout drawable and only the tint
            // color follows the state.
            if (checkImageRes == -1) {
                mCheckIcon.setColorFilter(mChecked ? checkedColor : defaultColor);
            } else {
                mCheckIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mChecked ? checkImageRes : imageRes));
            }
        } else {
            // A URL takes precedence over the resources: the image is loaded and the state color
            // is applied as a tint on top.
            Glide.with(mContext).load(iconUrl).into(mCheckIcon);
            mCheckIcon.setColorFilter(mChecked ? checkedColor : defaultColor);
        }
    }
}
