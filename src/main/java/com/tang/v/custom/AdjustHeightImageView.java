/*
 * An image view that, when it has a drawable, takes the width it is offered and sets its height
 * from the drawable's intrinsic aspect ratio, ignoring the height constraint. Without a drawable
 * it measures normally.
 */
package com.tang.v.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustHeightImageView  extends AppCompatImageView {
    public AdjustHeightImageView(Context context) {
        super(context);
    }

    public AdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public AdjustHeightImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if(d!=null){
            // height follows the drawable's aspect ratio, rounded up
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For a 300 px width and a 400x200 drawable, the height is 300*200/400 = 150 px, and
            // any fraction rounds up.
            int height = (int) Math.ceil((float) width * (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


}
