/*
 * A two-thumb range slider view that keeps each thumb's center x-coordinate in sync with a
 * percentage, progressLow and progressHigh. Percentages are turned into coordinates in onMeasure
 * and the setProgress methods, and touch input moves the coordinates, which are then turned back
 * into percentages. The usable track runs from thumbWidth / 2 to width - thumbWidth / 2, so
 * trackWidth is width - thumbWidth. The thumb size should be set before measuring, because the
 * layout, drawing and hit testing all use it. During a gesture the listener gets onProgressBefore
 * on down, then onProgressChanged with fractions from 0 to 1 on each move and on up, then
 * onProgressAfter.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

public class RangeSeekBar extends View {
	// 滑块滑动监听接口
	public OnSeekBarChangeListener listener;
	// 背景轨道、选中进度、低位滑块、高位滑块的图片
	public Drawable trackDrawable, progressDrawable, thumbLowDrawable, thumbHighDrawable;
	// 拖动Low滑块标记
	public static final int THUMB_LOW_FLAG = 1;
	// 拖动High滑块标记
	public static final int THUMB_HIGH_FLAG = 2;
	// 单击并拖动到左边区域滑条标记
	public static final int THUMB_LOW_CLICK_FLAG = 3;
	// 单击并拖动到右边区域滑条标记
	public static final int THUMB_HIGH_CLICK_FLAG = 4;
	// 滑块非移动区域点击情况
	public static final int THUMB_SELF_CLICK_FLAG = 0;
	// 点击在滑条区域之外
	public static final int THUMB_OTHER_CLICK_FLAG = 5;
	// 进度条整个长度
	public int width;
	// 两个滑块中心的横坐标
	public double thumbLowX = 0.00f, thumbHighX = 0.00f;
	// 滑块宽度
	public int thumbWidth;
	// 滑块高度
	public int thumbHeight;
	// 滑块中间移动条宽度
	public int trackWidth = 0;
	// 滑块中间移动条高度
	public int trackThickness;
	// 滑块顶部在View中的纵坐标
	public int areaTop = 30;
	//触摸标识
	public int touchArea = 0;
	// 进度
	public double progressLow = 0.00f, progressHigh = 100.00f;
	
	/** 获取当前拖动的点击区域 **/
	public int getAreaFlag(MotionEvent event) {
		// Touches only count inside the horizontal band between areaTop and areaTop + thumbHeight.
		// The low thumb is tested first, so when the thumbs overlap it wins. Each hit box reaches
		// a full thumbWidth on either side of the center, which is twice the drawn width.
		int top =areaTop+thumbHeight;
		if (event.getY() >= areaTop && event.getY() <= top && event.getX() >= (thumbLowX - thumbWidth) && event.getX() <= (thumbLowX + thumbWidth)) {
			return THUMB_LOW_FLAG;
		} else if (event.getY() >= areaTop && event.getY() <= top && event.getX() >= (thumbHighX - thumbWidth) && event.getX() <= (thumbHighX + thumbWidth)) {
			return THUMB_HIGH_FLAG;
		} else if (event.getY() >= areaTop && event.getY() <= top
				&& ((event.getX() >= 0.f && event.getX() < (thumbLowX - thumbWidth / 2)) || (event.getX() > (thumbLowX + thumbWidth / 2) && event
						.getX() <= ((thumbHighX + thumbLowX) / 2)))) {
			// Covers a tap left of the low thumb, or a tap between the low thumb and the midpoint
			// of the two thumb centers.
			return THUMB_LOW_CLICK_FLAG;
		} else if (event.getY() >= areaTop && event.getY() <= top
				&& ((event.getX() > ((thumbHighX + thumbLowX) / 2) && event.getX() < (thumbHighX - thumbWidth / 2)) || (event.getX() > (thumbHighX + thumbWidth / 2) && event
						.getX() <= width))) {
			// Covers a tap from that midpoint to the high thumb, or a tap right of the high thumb
			// up to width.
			return THUMB_HIGH_CLICK_FLAG;
		} else if (event.getX() >= 0 && event.getX() <= width && event.getY() >= areaTop && event.getY() <= top) {
			// Any other point in the band that no earlier test matched.
			return THUMB_SELF_CLICK_FLAG;
		} else {
			return THUMB_OTHER_CLICK_FLAG;
		}
	}
	
	// 测量View的宽度和高度
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// width为实际View的宽度
		MeasureSpec.getMode(widthMeasureSpec);
		// The width is taken from the spec size whatever the measure mode is.
		width = MeasureSpec.getSize(widthMeasureSpec);
		thumbHighX = width - thumbWidth / 2;
		thumbLowX = thumbWidth / 2;
		// 中间拖动条长度
		trackWidth = width - thumbWidth;
		// 确定thumbLowX、thumbHighX所在位置
		thumbLowX = formatDouble(progressLow / 100 * trackWidth) + thumbWidth / 2;
		// With width 240 and thumbWidth 40, trackWidth is 200, so progressHigh 75 gives 150 + 20 =
		// 170.
		thumbHighX = formatDouble(progressHigh / 100 * trackWidth) + thumbWidth / 2;
		// The height is the thumb band plus its top offset plus two pixels.
		setMeasuredDimension(width, thumbHeight + areaTop + 2);
	}
	// 绘制背景进度条
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// bottomY is the thumbs' vertical center, and the track is centered on it. With areaTop
		// 30, thumbHeight 40 and trackThickness 6, this gives 50, then topY 47 and bottomY1 53.
		int bottomY = areaTop + thumbHeight / 2;
		int topY = bottomY - trackThickness / 2;
		int bottomY1 = topY + trackThickness;
		
		if (trackDrawable != null) {
			trackDrawable.setBounds(thumbWidth / 2, topY, width - thumbWidth / 2, bottomY1);
			trackDrawable.draw(canvas);
		}
		if (progressDrawable != null) {
			// The selected part spans exactly from one thumb center to the other.
			progressDrawable.setBounds((int) thumbLowX, topY, (int) thumbHighX, bottomY1);
			progressDrawable.draw(canvas);
		}
		if (thumbLowDrawable != null) {
			// Each thumb is drawn centered on its x-coordinate, thumbWidth wide.
			thumbLowDrawable.setBounds((int) (thumbLowX - thumbWidth / 2), areaTop, (int) (thumbLowX + thumbWidth / 2), areaTop + thumbHeight);
			thumbLowDrawable.draw(canvas);
		}
		if (thumbHighDrawable != null) {
			thumbHighDrawable.setBounds((int) (thumbHighX - thumbWidth / 2), areaTop, (int) (thumbHighX + thumbWidth / 2), areaTop + thumbHeight);
			thumbHighDrawable.draw(canvas);
		}
	}
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 拖动before操作
			if (listener != null) {
				listener.onProgressBefore();
			}
			
			// The area is kept in a field so that every later ACTION_MOVE keeps acting on the
			// target chosen at down.
			touchArea = getAreaFlag(event);
			
			if (touchArea == THUMB_LOW_FLAG) {
				if (thumbLowDrawable != null)
					thumbLowDrawable.setState(PRESSED_FOCUSED_STATE_SET);
			} else if (touchArea == THUMB_HIGH_FLAG) {
				if (thumbHighDrawable != null)
					thumbHighDrawable.setState(PRESSED_FOCUSED_STATE_SET);
			} else if (touchArea == THUMB_LOW_CLICK_FLAG) {
				// 拖动时设置焦点状态
				if (thumbLowDrawable != null)
					thumbLowDrawable.setState(PRESSED_FOCUSED_STATE_SET);
				// A tap jumps the low thumb to the tap x, clamped to the track ends.
				if (event.getX() < 0f)
					thumbLowX = thumbWidth / 2;
				else if ((event.getX() <= thumbWidth / 2))
					thumbLowX = thumbWidth / 2;
				else if (event.getX() > (width - thumbWidth / 2))
					thumbLowX = trackWidth + thumbWidth / 2;
				else
					thumbLowX = formatDouble(event.getX());
			} else if (touchArea == THUMB_HIGH_CLICK_FLAG) {
				if (thumbHighDrawable != null)
					thumbHighDrawable.setState(PRESSED_FOCUSED_STATE_SET);
				// A tap jumps the high thumb to the tap x, with its right side clamped to the
				// track end.
				if (event.getX() >= (width - thumbWidth / 2))
					thumbHighX = trackWidth + thumbWidth / 2;
				else
					thumbHighX = formatDouble(event.getX());
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			// Only a drag that started on a thumb moves anything, so drags from the click areas
			// leave the thumbs where the down placed them.
			if (touchArea == THUMB_LOW_FLAG) {
				//low拖出左边界时停在起点
				if (event.getX() < 0f)
					thumbLowX = thumbWidth / 2;
				else if ((event.getX() <= thumbWidth / 2))
					thumbLowX = thumbWidth / 2;
				//low拖到终点时high也停在终点
				else if (event.getX() >= (width - thumbWidth / 2)) {
					// When the low thumb is dragged to the end, the high thumb is pushed there
					// too, so low never passes high.
					thumbLowX = trackWidth + thumbWidth / 2;
					thumbHighX = thumbLowX;
				} else {
					thumbLowX = formatDouble(event.getX());
					// If low crosses high, high is pushed to low's position, capped at the track
					// end.
					if ((thumbHighX - thumbLowX) <= 0) {
						double trackEndX = trackWidth + thumbWidth / 2;
						thumbHighX = (thumbLowX <= trackEndX) ? thumbLowX : trackEndX;
					}
				}
			} else if (touchArea == THUMB_HIGH_FLAG) {
				//high拖到起点时low也移到起点
				if ((event.getX()) < thumbWidth / 2) {
					// Dragging high past the start drags low back to the start with it.
					thumbHighX = thumbWidth / 2;
					thumbLowX = thumbHighX;
				} else if (event.getX() > (width - thumbWidth / 2))
					thumbHighX = trackWidth + thumbWidth / 2;
				else {
					thumbHighX = formatDouble(event.getX());
					// If high crosses low, low is pulled to high's position, but not below the
					// track start.
					if ((thumbHighX - thumbLowX) <= 0) {
						double trackStartX = thumbWidth / 2;
						thumbLowX = (thumbHighX >= trackStartX) ? thumbHighX : trackStartX;
					}
				}
			}
			//更新拖动progress
			if (listener != null) {
				// These are fractions rounded to two decimals, not percentages. With thumbLowX
				// 150, thumbWidth 40 and trackWidth 200, low is 0.65.
				double lProgress = formatDouble((thumbLowX - thumbWidth / 2) / trackWidth);
				double hProgress = formatDouble((thumbHighX - thumbWidth / 2) / trackWidth);
				listener.onProgressChanged(this, lProgress, hProgress);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// 还原滑块状态
			if (thumbLowDrawable != null)
				thumbLowDrawable.setState(EMPTY_STATE_SET);
			if (thumbHighDrawable != null)
				thumbHighDrawable.setState(EMPTY_STATE_SET);
			//获取当前的进度
			if (listener != null) {
				double lProgress = formatDouble((thumbLowX - thumbWidth / 2) / trackWidth);
				double hProgress = formatDouble((thumbHighX - thumbWidth / 2) / trackWidth);
				listener.onProgressChanged(this, lProgress, hProgress);
			}
			// 拖动结束监听after操作
			if (listener != null) {
				listener.onProgressAfter();
			}
			// 抬起时不重绘
			return true;
		} else {
			// 其他事件不重绘
			return true;
		}
		// The guard avoids dividing by zero before the first measure. The stored percentages let
		// onMeasure put the thumbs back in place later.
		if (trackWidth > 0) {
			progressLow = (thumbLowX - thumbWidth / 2) / trackWidth * 100;
			progressHigh = (thumbHighX - thumbWidth / 2) / trackWidth * 100;
		}
		// Only down and move reach this point, because up, cancel and other actions return earlier
		// without a redraw.
		invalidate();
		return true;
	}
	
	// 对double数据进行取两位小数的操作
	public static double formatDouble(double d) {
		// new BigDecimal(double) keeps the exact binary value. So 0.125 rounds up to 0.13, but
		// 1.005, stored slightly below itself, rounds to 1.0.
		BigDecimal bg = new BigDecimal(d);
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	// 设置背景图片
	public void setDrawable(Drawable trackDrawable, Drawable progressDrawable, Drawable thumbLowDrawable, Drawable thumbHighDrawable) {
		this.trackDrawable = trackDrawable;
		this.progressDrawable = progressDrawable;
		this.thumbLowDrawable = thumbLowDrawable;
		this.thumbHighDrawable = thumbHighDrawable;
		// New thumb drawables start unpressed.
		if (thumbLowDrawable != null)
			this.thumbLowDrawable.setState(EMPTY_STATE_SET);
		if (this.thumbHighDrawable != null)
			this.thumbHighDrawable.setState(EMPTY_STATE_SET);
	}
	// 设置滑块滑动监听
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}
	// 进度变化回调接口
	public interface OnSeekBarChangeListener {
		/**
		 * low and high arrive as fractions from 0 to 1, while the view's own progress fields hold
		 * percentages.
		 */
		void onProgressChanged(RangeSeekBar seekBar, double low, double high);
		void onProgressBefore();
		void onProgressAfter();
	}
	// 状态标记，空状态
	public static final int[] EMPTY_STATE_SET = {};
	// 焦点为windows的并且被点击状态
	public static final int[] PRESSED_FOCUSED_STATE_SET = { android.R.attr.state_pressed, android.R.attr.state_window_focused };
	public RangeSeekBar(Context context) {
		this(context, null);
	}
	public RangeSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	// 按百分比设置低位进度
	public void setProgressLow(double progressLow) {
		this.progressLow = progressLow;
		// The percentage is not clamped or checked against the high value. Before the first
		// measure trackWidth is 0, so the thumb sits at thumbWidth / 2 until onMeasure applies the
		// kept percentage.
		thumbLowX = formatDouble(this.progressLow / 100 * trackWidth) + thumbWidth / 2;
		invalidate();
	}
	// 按百分比设置高位进度
	public void setProgressHigh(double progressHigh) {
		this.progressHigh = progressHigh;
		// This mirrors setProgressLow: the high thumb is placed from the current trackWidth, which
		// may still be 0.
		thumbHighX = formatDouble(this.progressHigh / 100 * trackWidth) + thumbWidth / 2;
		invalidate();
	}
	
	/**
	 * No redraw or re-layout is requested here, so the new size is used on the next measure and
	 * draw.
	 */
	public void setThumbSize(int thumbWidth,int thumbHeight) {
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
	}
	public void setTrackThickness(int trackThickness) {
		// Only onDraw reads this value, to size the track and progress bands.
		this.trackThickness = trackThickness;
	}
}
