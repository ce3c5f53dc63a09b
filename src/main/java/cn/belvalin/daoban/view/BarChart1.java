/*
 * Custom view that draws a bar chart: six horizontal grid lines, then one rounded bar per data
 * value with its name and a value label underneath. Data, names and colors live in static fields,
 * so every instance shares the same series. BarChartSet replaces that series and invalidates the
 * view to redraw it. onSizeChanged must run before drawing, because it sets the plot width and
 * height that onDraw scales every position from.
 */
package cn.belvalin.daoban.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class BarChart1 extends View {
    private Paint mLinePaint;
    private Paint mGreenPaint;
    private Paint mTextPaint;
    private Context mContext;
    private float mScale;
    /**
     * Static copies of the last arguments passed to the XML constructor, read by the list-taking
     * constructor.
     */
    private static Context context;
    private static AttributeSet attributeSet;
    private static List<Long> mData;
    private static List<String> mNames;
    /**
     * Color resource IDs, one per bar, resolved with getColor at draw time and indexed in step
     * with mData and mNames.
     */
    private static List<Integer> mColors;

    public BarChart1(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attributeSet = attrs;
        mContext = context;
        mLinePaint = new Paint();
        mGreenPaint = new Paint();
        mTextPaint = new Paint();
        mLinePaint.setARGB(255, 223, 233, 231);
        mGreenPaint.setARGB(255, 0, 200, 149);
        mTextPaint.setARGB(255, 153, 153, 153);
        mGreenPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setAntiAlias(true);
        mGreenPaint.setAntiAlias(true);
        mLinePaint.setAntiAlias(true);
        // Pixel density that turns the dp offsets below (35 left margin, 30 top margin) into
        // pixels.
        mScale = context.getResources().getDisplayMetrics().density;
    }

    private float drawWidth;
    private float height;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The plot uses 90% of the width and 60% of the height, so a 1000x800 view gives drawWidth
        // 900 and height 480.
        drawWidth = w * 0.9F;
        height = h * 0.6F;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float singleHeight = height / 5;
        // Draws six grid lines height/5 apart, from the darker bottom line (i=5) up to the top
        // margin.
        for (int i = 5; i >= 0; i--) {
            if (i == 5) {
                mLinePaint.setARGB(255, 131, 148, 144);
            } else {
                mLinePaint.setARGB(255, 223, 233, 231);
            }
            canvas.drawLine(35 * mScale, i * singleHeight + 30 * mScale, drawWidth, i * singleHeight + 30 * mScale, mLinePaint);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            mTextPaint.setTextSize(10 * mScale);
        }


        // Without data only the grid is drawn. An empty list makes singleWidth equal drawWidth and
        // draws no bars.
        if (mData == null) return;
        // The width is split into n+1 slots, and each bar starts half a slot into its slot and is
        // half a slot wide; drawWidth 900 with 2 values gives 300 px slots and bars 150 px wide.
        float singleWidth = drawWidth / (mData.size() + 1);
        mTextPaint.setTextSize(12 * mScale);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        for (int i = 0; i < mData.size(); i++) {
            int left = (int) (35 * mScale + singleWidth * (i) + singleWidth / 2);
            int bottom = (int) (30 * mScale + singleHeight * 5);
            // A value of 31 fills the whole plot height; height 480 and value 10 give 480/31*10 ≈
            // 154.8, truncated to 154 px.
            int top = bottom - (int) (height / 31 * mData.get(i));

            float width = singleWidth / 16;
            // Both gradient ends use the same color, so each bar is filled with that one color.
            LinearGradient mLinearGradient = new LinearGradient(left, top, left, bottom, getResources().getColor(mColors.get(i)), getResources().getColor(mColors.get(i)), Shader.TileMode.CLAMP);
            mGreenPaint.setShader(mLinearGradient);
            RectF rectf = new RectF(left, top, left + (int) (singleWidth / 2), bottom);
            canvas.drawRoundRect(rectf, width, width, mGreenPaint);

            //在柱状图下面加上相应的文字
            mTextPaint.setARGB(255, 153, 153, 153);
            // left + singleWidth/4 is the horizontal center of the bar, matching the CENTER text
            // alignment.
            canvas.drawText(mNames.get(i), left + singleWidth / 4, bottom + 20 * mScale, mTextPaint);
            canvas.drawText(mData.get(i) + "天", left + singleWidth / 4, bottom + 40 * mScale, mTextPaint);
            mTextPaint.setARGB(255, 51, 51, 51);
        }
    }

    public BarChart1(List<Long> data, List<String> names) {
        // Uses the context and attributes stored by the previous constructor call.
        this(context, attributeSet);
        destroyDrawingCache();
        mData = data;
        mNames = names;
        invalidate();
    }

    public void BarChartSet(List<Long> data, List<String> names, List<Integer> colors) {
        destroyDrawingCache();
        mData = data;
        mNames = names;
        mColors = colors;
        invalidate();
    }
}
