/*
 * Draws a half-circle dial for one value: coloured wedges under a white inner mask, big and small
 * ticks with numeric labels from min to max, a triangular pointer, and the value as text. The
 * constructor reads the XML attributes and then init derives every size, angle, colour, paint and
 * label from the radius and the value range. onMeasure can later replace the width and the centre
 * X. setRealTimeValue turns the value into an angle through getAngleFromResult and requests a
 * redraw. onDraw then picks a colour from the value and places every shape through
 * getCoordinatePoint, which turns a radius and a canvas angle (0 points right, angles grow
 * clockwise because y grows downward) into a point.
 */
package com.tang.v.custom.dial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.tang.v.R;

public class BMIBoardView extends View {
    /**
     * 控件的宽
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * 指针路径
     */
    private Path path;
    /**
     * Both are set to half the initial width in init, so the dial is centred in a square;
     * onMeasure updates only the X coordinate, and only when the width is exact.
     */
    private float mCenterX, mCenterY;//圆心坐标
    /**
     * Starts at 0 until setRealTimeValue is called; onDraw uses it to choose both the pointer
     * colour and the centre text.
     */
    private float mRealTimeValue;//实时测量值
    /**
     * 画笔相关
     */
    private Paint mPaintScale, mPaintScaleText, mPaintValue, mCurPaintValue, mPaintCirclePointer, mPaintValueBackground,
            mPaintBlue, mPaintGreen, mPaintOrange, mPaintRed, mPaintWhite, mPaintRibbon;


    /**
     * With a start of -180 and a sweep of 180, the dial covers the upper half circle from left,
     * through the top at -90, to right at 0.
     */
    private int mStartAngle;
    private int mSweepAngle;
    private int mRadius;               //整个弧形的半径
    /**
     * Small ticks run from mRadius inward to this radius, so each one is drawn 10dp long.
     */
    private int mSmallScaleRadius;    //小刻度线的长度
    private int mBigScaleRadius;      //大刻度线的长度
    private int mNumScaleRadius;      //数字大刻度的半径

    private int mBigSliceCount; //大刻度份数
    private int mScaleCountInOneBigScale; //一个大刻度线里面小刻度的份数
    private int mScaleColor; //刻度颜色值
    private int mScaleTextSize; //刻度数字大小
    private int mUnitTextSize;//显示的文字大小
    private int mMinValue; //最小值
    private int mMaxValue;//最大值
    private String mUnitText = ""; //单位符号
    /**
     * With the defaults of 5 slices with 5 ticks each, big ticks are 180/5 = 36 degrees apart and
     * small ticks are 36/5 = 7.2 degrees apart.
     */
    private float mBigScaleAngle;   //大刻度之间的角度
    private float mSmallScaleAngle; //小刻度之间的形成的角度
    /**
     * Holds 25 tick positions by default; onDraw skips the positions that fall on a big tick.
     */
    private int mSmallScaleCount; //小刻度的个数

    private Rect mRectScaleText;  //文字刻度的范围
    private int mValueTextSize;   //长度刻度数字显示字体大小
    private String[] mGraduations;    //文字刻度表盘的数字
    private SweepGradient mSweepGradient;

    private int mViewColor_blue;//浅紫色

    private int mViewColor_green;//浅绿色
    private int mViewColor_orange;//橙色

    private int mViewColor_red;//浅红色
    /**
     * The SweepGradient spreads these seven colours evenly around the full circle, clockwise from
     * 0 degrees.
     */
    private int[] color_2 = new int[7];

    private RectF mRectRibbon;
    private int mRibbonWidth;
    private int mPointerRadius;

    private int mCircleRadius;

    /**
     * Pointer direction in canvas degrees; setRealTimeValue keeps it in step with mRealTimeValue.
     */
    private float initAngle;
    final String TAG = "BMIBoardView";

    public BMIBoardView(Context context) {
        this(context, null);
    }

    public BMIBoardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMIBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes missing from the XML fall back to the defaults below; unitText has no
        // default, so mUnitText becomes null, which onDraw treats as empty.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BMIBoardView, defStyleAttr, 0);
        //初始化各种参数的值
        mRadius = typedArray.getDimensionPixelSize(R.styleable.BMIBoardView_dial_radius, dpToPx(80));
        mBigSliceCount = typedArray.getInteger(R.styleable.BMIBoardView_bigSliceCount, 5);
        mScaleCountInOneBigScale = typedArray.getInteger(R.styleable.BMIBoardView_sliceCountInOneBigSlice, 5);//此处控制大刻度线中小刻度的个数
        mScaleColor = typedArray.getColor(R.styleable.BMIBoardView_scaleColor, 0xffffffff);
        mScaleTextSize = typedArray.getDimensionPixelSize(R.styleable.BMIBoardView_scaleTextSize, spToPx(12));
        mUnitText = typedArray.getString(R.styleable.BMIBoardView_unitText);
        mUnitTextSize = typedArray.getDimensionPixelSize(R.styleable.BMIBoardView_unitTextSize, spToPx(14));
        mMinValue = typedArray.getInteger(R.styleable.BMIBoardView_minValue, 0);
        mMaxValue = typedArray.getInteger(R.styleable.BMIBoardView_maxValue, 150);
        mRibbonWidth = typedArray.getDimensionPixelSize(R.styleable.BMIBoardView_ribbonWidth, 0);
        //释放空间
        typedArray.recycle();
        // Must run after the attributes are read, because every derived size and angle depends on
        // them.
        init();
    }

    //初始化
    private void init() {

        mStartAngle = -180;
        mSweepAngle = 180;

        // Uses integer arithmetic: for mRadius 160px, 160/3 = 53 and 53*2 = 106px of pointer
        // length, and 160/17 gives a 9px circle radius.
        mPointerRadius = mRadius / 3 * 2;//指针半径
        mCircleRadius = mRadius / 17;//小圆半径

        mSmallScaleRadius = mRadius - dpToPx(10);
        mBigScaleRadius = mRadius - dpToPx(18);
        mNumScaleRadius = mRadius - dpToPx(20);
        //一些必须的数据的初始化
        mSmallScaleCount = mBigSliceCount * mScaleCountInOneBigScale;
        mBigScaleAngle = (float) mSweepAngle / mBigSliceCount;
        mSmallScaleAngle = mBigScaleAngle / mScaleCountInOneBigScale;

        // The labels depend on min, max and the slice count, so they are built once here and never
        // rebuilt.
        mGraduations = getMeasureNumbers();

        //控件的宽度
        mViewWidth = mRadius * 2 + getPaddingLeft() + getPaddingRight() + dpToPx(4);
        mViewHeight = mViewWidth;
        //确定中心点的值
        mCenterX = (float) mViewWidth / 2;
        mCenterY = (float) mViewWidth / 2;
        //大刻度线笔
        mPaintScale = new Paint();
        mPaintScale.setAntiAlias(true);
        mPaintScale.setColor(mScaleColor);
        mPaintScale.setStyle(Style.STROKE);
        mPaintScale.setStrokeCap(Cap.ROUND);
        //刻度数字画笔
        mPaintScaleText = new Paint();
        mPaintScaleText.setAntiAlias(true);
        mPaintScaleText.setColor(mScaleColor);
        mPaintScaleText.setStyle(Style.STROKE);
        //显示数据背景笔
        mPaintValueBackground = new Paint();
        mPaintValueBackground.setColor(0xfff5f5f9);
        mPaintValueBackground.setAntiAlias(true);
        mCurPaintValue = new Paint();
        mCurPaintValue.setTextAlign(Align.CENTER);
        mCurPaintValue.setTextSize(spToPx(28));
        mCurPaintValue.setAntiAlias(true);
        mCurPaintValue.setColor(Color.BLACK);
        mPaintCirclePointer = new Paint();
        mPaintCirclePointer.setAntiAlias(true);
        //长度刻度字体大小范围的初始化
        mRectScaleText = new Rect();
        path = new Path();
        mPaintValue = new Paint();
        mPaintValue.setAntiAlias(true);
        mPaintValue.setStyle(Style.STROKE);
        mPaintValue.setTextAlign(Align.CENTER);
        mPaintValue.setTextSize(mUnitTextSize);
        // mRealTimeValue is still 0 here, so with the default 0..150 range the pointer starts at
        // -180, pointing left.
        initAngle = getAngleFromResult(mRealTimeValue);

        mViewColor_blue = getResources().getColor(R.color.color_light_purple);
        mViewColor_green = getResources().getColor(R.color.color_green);
        mViewColor_orange = getResources().getColor(R.color.color_orange);
        mViewColor_red = getResources().getColor(R.color.color_light_red);

        mPaintBlue = new Paint();
        mPaintBlue.setAntiAlias(true);
        mPaintBlue.setColor(mViewColor_blue);

        mPaintGreen = new Paint();
        mPaintGreen.setAntiAlias(true);
        mPaintGreen.setColor(mViewColor_green);


        mPaintOrange = new Paint();
        mPaintOrange.setAntiAlias(true);
        mPaintOrange.setColor(mViewColor_orange);

        mPaintRed = new Paint();
        mPaintRed.setAntiAlias(true);
        mPaintRed.setColor(mViewColor_red);

        mPaintWhite = new Paint();
        mPaintWhite.setAntiAlias(true);
        mPaintWhite.setColor(Color.WHITE);

        color_2[0] = mViewColor_red;
        color_2[1] = mViewColor_red;
        color_2[2] = mViewColor_blue;
        color_2[3] = mViewColor_blue;
        color_2[4] = mViewColor_green;
        color_2[5] = mViewColor_orange;
        color_2[6] = mViewColor_red;

        mPaintRibbon = new Paint();
        mPaintRibbon.setAntiAlias(true);
        mPaintRibbon.setStyle(Style.STROKE);
        mPaintRibbon.setStrokeWidth(mRibbonWidth);
        // The positions array is null, so the colours are spaced evenly around the centre set
        // above.
        mSweepGradient = new SweepGradient(mCenterX, mCenterY, color_2, null);
        mPaintRibbon.setShader(mSweepGradient);

        if (mRibbonWidth > 0) {
            // Puts the stroke centre half a ribbon width inside mRadius, then moves it out by 1dp,
            // so the stroke's outer edge sits about 1dp beyond the dial radius.
            int radius = mRadius - mRibbonWidth / 2 + dpToPx(1);
            mRectRibbon = new RectF(mCenterX - radius, mCenterY - radius, mCenterX + radius, mCenterY + radius);
        }
    }

    /**
     * 获得中间的文字刻度的数字。
     */
    private String[] getMeasureNumbers() {
        // Holds one label for each big tick, with both ends included.
        final String[] graduations = new String[mBigSliceCount + 1];
        for (int i = 0; i <= mBigSliceCount; i++) {
            if (i == 0) {
                graduations[i] = mMinValue + "";
            } else if (i == mBigSliceCount) {
                graduations[i] = mMaxValue + "";
            } else {
                // Integer division happens before the multiply: min 0, max 100 and 3 slices give
                // 33*i, so the labels read 0, 33 and 66, and the last one is forced to 100.
                graduations[i] = mMinValue + (mMaxValue - mMinValue) / mBigSliceCount * i + "";
            }
        }
        return graduations;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        //最终测量的宽度
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        //获得高度和模式
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only the X centre follows an exact width; mCenterY, the gradient centre and the ribbon
        // rectangle keep their values from init.
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSpecSize;
            mCenterX = (float) mViewWidth / 2;
        }
        // In UNSPECIFIED mode the width from init is kept.
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            mViewWidth = Math.min(mViewWidth, widthSpecSize);
        }

        //判断高度的模式
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSpecSize;
        } else {
            // Both ends of this semicircle lie on the horizontal line through the centre, so
            // maxLeft is 0 and MaxHeight comes from 27dp plus the small circle radius.
            float[] pointStart = getCoordinatePoint(mRadius, mStartAngle);
            float[] pointEnd = getCoordinatePoint(mRadius, mStartAngle + mSweepAngle);
            float maxLeft = Math.max(Math.abs(pointStart[1]) - mCenterY, Math.abs(pointEnd[1]) - mCenterY);
            float MaxHeight = Math.max(maxLeft, dpToPx(25) + dpToPx(2) + mCircleRadius);

            // Continuing the density-2 example, MaxHeight is 50 + 4 + 9 = 63, so the view is 160 +
            // 63 + 8 = 231px tall with no padding.
            mViewHeight = (int) (mRadius + getPaddingTop() + getPaddingBottom() + MaxHeight + dpToPx(2) * 2);

            if (heightSpecMode == MeasureSpec.AT_MOST) {
                mViewHeight = Math.min(mViewHeight, heightSpecSize);
            }
        }

        setMeasuredDimension(mViewWidth, mViewHeight);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        //四个位置的圆弧
        RectF rectF1 = new RectF(mCenterX - mRadius - 1, mCenterY - mRadius - 1, mCenterX + mRadius + 1, mCenterY + mRadius + 1);
        canvas.drawArc(rectF1, -190, 76, true, mPaintBlue);
        canvas.drawArc(rectF1, -114, 20, true, mPaintGreen);

        canvas.drawArc(rectF1, -94, 14, true, mPaintOrange);

        canvas.drawArc(rectF1, -80, 90, true, mPaintRed);

        //内部白色圆弧
        RectF rectF2 = new RectF(mCenterX - mRadius * 0.6f, mCenterY - mRadius * 0.6f, mCenterX + mRadius * 0.6f, mCenterY + mRadius * 0.6f);
        // Drawn after the wedges with the default fill style, this covers their inner part up to
        // 0.6 of the radius and leaves a coloured ring for the ticks.
        canvas.drawArc(rectF2, -200, 210, false, mPaintWhite);

        mPaintScale.setStrokeWidth(dpToPx(2));
        //画刻度线和刻度数字
        for (int i = 0; i <= mBigSliceCount; i++) {
            // With the defaults these angles are -180, -144, -108, -72, -36 and 0.
            float rotateAngle = mBigScaleAngle * i + mStartAngle;
            float[] point = getCoordinatePoint(mRadius, rotateAngle);

            // 画大刻度
            float[] pointLine = getCoordinatePoint(mBigScaleRadius, rotateAngle);
            canvas.drawLine(point[0], point[1], pointLine[0], pointLine[1], mPaintScale);
            //画刻度数字
            mPaintScaleText.setTextSize(mScaleTextSize);
            String scale = mGraduations[i];
            mPaintScaleText.getTextBounds(scale, 0, scale.length(), mRectScaleText);
            // Java's % keeps the sign, so negative angles stay negative and -180 falls through to
            // CENTER. Only the last tick, at 0, matches the RIGHT case, which keeps its label
            // inside the right edge.
            rotateAngle = rotateAngle % 360;
            if (rotateAngle > 135 && rotateAngle < 215) {
                mPaintScaleText.setTextAlign(Align.LEFT);
            } else if ((rotateAngle >= 0 && rotateAngle < 45) || (rotateAngle > 325 && rotateAngle <= 360)) {
                mPaintScaleText.setTextAlign(Align.RIGHT);
            } else {
                mPaintScaleText.setTextAlign(Align.CENTER);
            }
            float[] pointText = getCoordinatePoint(mNumScaleRadius, rotateAngle);
            // End labels drop by half the text height so they sit level with the arc ends; inner
            // labels drop a full height below their radial point.
            if (i == 0 || i == mBigSliceCount) {
                canvas.drawText(scale, pointText[0], pointText[1] + mRectScaleText.height() / 2, mPaintScaleText); //起始和终点与圆弧平齐
            } else {
                canvas.drawText(scale, pointText[0], pointText[1] + mRectScaleText.height(), mPaintScaleText);//其他根据旋转角度设置刻度高度
            }
        }
        mPaintScale.setStrokeWidth(dpToPx(1));
        for (int i = 0; i < mSmallScaleCount; i++) {
            // Skips every index divisible by the per-slice count, because a big tick is already
            // drawn there; the index equal to mSmallScaleCount is never reached.
            if (i % mScaleCountInOneBigScale != 0) {
                float rotateAngle = mSmallScaleAngle * i + mStartAngle;
                float[] ptScaleText = getCoordinatePoint(mRadius, rotateAngle);
                float[] ptScaleTextEnd = getCoordinatePoint(mSmallScaleRadius, rotateAngle);
                mPaintScale.setStrokeWidth(dpToPx(1));
                canvas.drawLine(ptScaleText[0], ptScaleText[1], ptScaleTextEnd[0], ptScaleTextEnd[1], mPaintScale);
            }
        }

        // Colour bands: below 18.5 is blue, 18.5 to 23.9 is green, above 23.9 up to 27.9 is
        // orange, and anything else, NaN included, is red. For example, 22 is green and 28 is red.
        if (mRealTimeValue < 18.5) {
            mPaintValue.setColor(mViewColor_blue);
            mPaintCirclePointer.setColor(mViewColor_blue);
        } else if (mRealTimeValue >= 18.5 && mRealTimeValue <= 23.9) {
            mPaintValue.setColor(mViewColor_green);
            mPaintCirclePointer.setColor(mViewColor_green);
        } else if (mRealTimeValue > 23.9 && mRealTimeValue <= 27.9) {
            mPaintValue.setColor(mViewColor_orange);
            mPaintCirclePointer.setColor(mViewColor_orange);
        } else {
            mPaintValue.setColor(mViewColor_red);
            mPaintCirclePointer.setColor(mViewColor_red);
        }

        //中间的三角形指针
        path.reset();
        mPaintCirclePointer.setStyle(Style.FILL);
        // The triangle's base points lie half the circle radius (integer-halved) from the centre,
        // at right angles to the pointer; its tip lies at mPointerRadius along initAngle.
        float[] ptMid = getCoordinatePoint(mCircleRadius / 2, initAngle + 90);
        path.moveTo(ptMid[0], ptMid[1]);
        ptMid = getCoordinatePoint(mCircleRadius / 2, initAngle - 90);
        path.lineTo(ptMid[0], ptMid[1]);
        ptMid = getCoordinatePoint(mPointerRadius, initAngle);
        path.lineTo(ptMid[0], ptMid[1]);
        path.close();
        canvas.drawPath(path, mPaintCirclePointer);

        RectF rectF3 = new RectF(mCenterX - mRadius * 0.4f, mCenterY - mRadius * 0.4f, mCenterX + mRadius * 0.4f, mCenterY + mRadius * 0.4f);
        // Drawn after the pointer, this half disc of 0.4 radius hides the pointer's base, so only
        // the part between 0.4 and two thirds of the radius stays visible.
        canvas.drawArc(rectF3, -180, 180, true, mPaintValueBackground);
        //中心数字和体质指数
        if (TextUtils.isEmpty(mUnitText)) {
            canvas.drawText(trimFloat(mRealTimeValue), mCenterX, mCenterY - spToPx(10), mCurPaintValue);
        } else {
            canvas.drawText(trimFloat(mRealTimeValue) + " " + mUnitText, mCenterX, mCenterY - spToPx(10), mCurPaintValue);
        }
    }

    /**
     * dp转px
     */
    private int dpToPx(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    private int spToPx(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics());
    }

    /***
     * 通过三角函数的角度和半径，求对应的角度的点的位置的坐标
     * @param radius 圆形的半径
     * @param cirAngle 通过对应的角度
     * @return 对应角度的点的点
     */
    public float[] getCoordinatePoint(int radius, float cirAngle) {
        // Every branch gives the same point as x = cx + cos(a)*r, y = cy + sin(a)*r. Angles below
        // 90, including the negative ones used here, take the first branch. For example, -90 with
        // radius 160 and centre 164 gives (164, 4), the top of the dial.
        float[] point = new float[2];
        //要将接口的角度转换一下
        double angle = Math.toRadians(cirAngle);
        if (cirAngle < 90) {
            point[0] = (float) (mCenterX + Math.cos(angle) * radius);
            point[1] = (float) (mCenterY + Math.sin(angle) * radius);
        } else if (cirAngle == 90) {
            point[0] = mCenterX;
            point[1] = mCenterY + radius;
        } else if (cirAngle > 90 && cirAngle < 180) {
            angle = (180 - cirAngle) * Math.PI / 180.0;
            point[0] = (float) (mCenterX - Math.cos(angle) * radius);
            point[1] = (float) (mCenterY + Math.sin(angle) * radius);
        } else if (cirAngle == 180) {
            point[0] = mCenterX - radius;
            point[1] = mCenterY;
        } else if (cirAngle > 180 && cirAngle < 270) {
            angle = (cirAngle - 180) * Math.PI / 180.0;
            point[0] = (float) (mCenterX - Math.cos(angle) * radius);
            point[1] = (float) (mCenterY - Math.sin(angle) * radius);
        } else if (cirAngle == 270) {
            point[0] = mCenterX;
            point[1] = mCenterY - radius;
        } else {
            angle = (360 - cirAngle) * Math.PI / 180.0;
            point[0] = (float) (mCenterX + Math.cos(angle) * radius);
            point[1] = (float) (mCenterY - Math.sin(angle) * radius);
        }
        // Writes each call's radius, angle and resulting point to the log.
        Log.e("getCoordinatePoint", "radius=" + radius + ",cirAngle=" + cirAngle + ",point[0]=" + point[0] + ",point[1]=" + point[1]);
        return point;
    }

    /**
     * 根据读数计算对应的角度值
     *
     * @param result 最终计算后显示的实际读数
     */
    private float getAngleFromResult(float result) {
        // Values above max map to 360, the right end. Values below min are not clamped and give
        // angles below -180. For example, 22 on a 0..150 range gives 180*22/150 = 26.4, and 26.4 -
        // 180 = -153.6.
        if (result > mMaxValue) {
            return 360;
        }
        // The division is done in float, so equal min and max give an infinite or NaN angle and no
        // exception.
        return (mSweepAngle * (result - mMinValue) / (mMaxValue - mMinValue)) + mStartAngle;
    }

    /**
     * string小数位修剪
     */
    public static String trimFloat(float value) {
        // Math.round returns an int, and a zero difference means a whole number, which is printed
        // without ".0": 22.0f gives "22" while 22.5f gives "22.5".
        if (Math.round(value) - value == 0) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    public float getRealTimeValue() {
        return mRealTimeValue;
    }

    public void setRealTimeValue(float realTimeValue) {
        // Values above max are ignored and the previous value stays; values below min are
        // accepted.
        if (realTimeValue > mMaxValue) {
            return;
        }
        this.mRealTimeValue = realTimeValue;
        this.initAngle = getAngleFromResult(realTimeValue);
        // Requests a redraw so that onDraw repaints the colour, pointer angle and text from the
        // new value.
        invalidate();
    }
}
