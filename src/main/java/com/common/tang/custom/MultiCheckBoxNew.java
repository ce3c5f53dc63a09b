/*
 * A checkable frame pairing an icon with a label, inflating its own layout and restyling both on
 * each state change. The constructor reads styled attributes, inflates the children, then calls
 * applyTint, which reruns on state changes and on the text, checked-color and URL setters. When
 * checked and unchecked image resources are given, the chosen drawable is not set directly:
 * drawableToBitmap rasterizes it, resizeBitmap scales it to a square sized by dpToPx, and
 * bitmapToDrawable wraps the result for the ImageView. Without a checked resource, the icon is
 * only tinted.
 */
package com.common.tang.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

public class MultiCheckBoxNew extends FrameLayout implements Checkable {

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

    public MultiCheckBoxNew(Context context) {
        this(context, null);
    }

    public MultiCheckBoxNew(Context context, AttributeSet attrs) {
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
     * Reads the same styleable set as MultiCheckBox, so both views accept identical XML
     * attributes; reading happens before initLayout because it uses the sizes.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiCheckBox, defStyleAttr, defStyleRes);
        defaultColor = a.getColor(R.styleable.MultiCheckBox_defaultColor, Color.GRAY);
        checkedColor = a.getColor(R.styleable.MultiCheckBox_checkedColor, defaultColor);
        imageRes = a.getResourceId(R.styleable.MultiCheckBox_imageRes, -1);
        checkImageRes = a.getResourceId(R.styleable.MultiCheckBox_checkedImageRes, -1);
        defaultText = a.getString(R.styleable.MultiCheckBox_textRes);
        checkedText = a.getString(R.styleable.MultiCheckBox_checkedTextRes);
        imageSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_imageSize, -1);
        fontSize = a.getDimensionPixelSize(R.styleable.MultiCheckBox_fontSize, -1);
        a.recycle();

        initLayout(context);

        setClipChildren(false);
        applyTint();
    }

    private void initLayout(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(com.tang.v.R.layout.view_check_button2, this, true);
        mCheckIcon = findViewById(cn.suoqingning.db.R.id.cb_image);
        mCheckText = findViewById(cn.suoqingning.db.R.id.cb_text);
        // fontSize holds pixels, so it is applied with the PX unit rather than as sp.
        if (fontSize != -1) {
            mCheckText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        // -1 means no size was given; otherwise the icon is made square, e.g. 48 px by 48 px.
        if (imageSize != -1) {
            ViewGroup.LayoutParams layoutParams = mCheckIcon.getLayoutParams();
            layoutParams.width = (int) imageSize;
            layoutParams.height = (int) imageSize;
            mCheckIcon.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // An unchanged state returns early, so the bitmap conversion and scaling are not redone.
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
        // Text and text color are set on every call; the icon is changed here only when no URL is
        // set.
        if (TextUtils.isEmpty(iconUrl)) {
            if (checkImageRes == -1) {
                mCheckIcon.setColorFilter(mChecked ? checkedColor : defaultColor);
            } else {

                // Picks the checked or unchecked resource; imageRes must also be set, because
                // ContextCompat.getDrawable fails on an unset id of -1.
                Bitmap sourceBitmap = drawableToBitmap(ContextCompat.getDrawable(mContext, mChecked ? checkImageRes : imageRes));

                // Scales to a fixed 60 dp square regardless of imageSize, e.g. 165 by 165 px at
                // density 2.75.
                Bitmap resizedBitmap = resizeBitmap(sourceBitmap, dpToPx(mContext, 60), dpToPx(mContext, 60));

                Drawable resizedDrawable = bitmapToDrawable(mContext, resizedBitmap);
                mCheckIcon.setImageDrawable(resizedDrawable);
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 60 dp at density 1.5 gives 90 px.
        return Math.round(dp * density);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable returns the bitmap it already holds, with no drawing.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables are rendered at their intrinsic size into a new ARGB_8888 bitmap, with
        // bounds set to the whole canvas so the drawable fills it.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap resizeBitmap(Bitmap source, int width, int height) {
        // Filtering smooths the scaled pixels; the aspect ratio is not kept, so a non-square
        // source is stretched to the target square.
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        // Wrapping with the context's resources gives the drawable the display's density.
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
