/*
 * Draws a horizontal slider with five labelled stops for text size and reports the chosen stop
 * through OnPointAndTextSize. onSizeChanged sets the track's right end and baseline. onDraw
 * derives the stop positions and the snap thresholds from them, then draws ticks, labels and the
 * knob bitmap at the current point. On the first draw it places the knob from
 * TextSizeActivity.sizeType and reports that size. Touches near the track move the knob, and
 * releasing the touch snaps it to a stop and reports sizes -1, 0, 1, 2 or 3. The listener must be
 * set before the first draw, since onDraw calls it then.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galsadex.emergency.R;
import com.galsadex.emergency.view.activity.setting.TextSizeActivity;

@SuppressWarnings("unused")
public class PointAndPullView extends View {

	/**
	 * Track's right end: the view width minus point_line. The track runs from point_line to here.
	 */
	private int paintwight;
	private int paintheight;
	/**
	 * Used only to nudge the left-end and middle labels left.
	 */
	private int ciclrPoint = 18;
	private int halOnefPoint;
	private int midPointX;
	private int halfTwoPoint;
	private int halfMinPoint;
	private int halfMidPoint;
	private int halfMaxPoint;
	private int halfZMaxPoint;

	/**
	 * Current knob x. It is moved by touches, and snapped on down and up.
	 */
	private int point = 100;
	/**
	 * Left margin and left end of the track. It becomes 80 on screens narrower than 720.
	 */
	private int point_line = 100;
	private int pointY = 100;
	/**
	 * Set after the first draw, so the stored size type places the knob and is reported only once.
	 */
	private boolean first = false;

	private int width;
	private int statx;

	private int ciclewight;
	private Bitmap bitmap;// 加载图片
	private int pointWholeY;
	private int size;

	public interface OnPointAndTextSize {
		public void setPointAndSize(int size);
	}

	public OnPointAndTextSize oAndTextSize;

	public void setOnPointAndTextSize(OnPointAndTextSize l) {

		oAndTextSize = l;
	}

	public PointAndPullView(Context context) {
		super(context);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cicle);// 加载图片
		ciclewight = bitmap.getWidth();
	}

	/**
	 * Each constructor loads the knob bitmap. Its width centers the knob on the current
	 * point.
	 */
	public PointAndPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cicle);// 加载图片
		ciclewight = bitmap.getWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Narrow screens get a smaller left margin (80) and a baseline 60 rather than 100 above
		// the bottom.
		if (TextSizeActivity.width < 720) {
			point_line = 80;
			pointY = 60;
		}

		paintwight = w - point_line;// 紧贴右边
		paintheight = h - pointY;// 紧靠底部
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(final Canvas canvas) {

		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);// 设置画笔抗锯齿
		paint.setColor(Color.GRAY);// 设置画笔颜色

		// Stops sit at 0, 1/4, 1/2 and 3/4 of the track span and at its end, and the snap
		// thresholds sit at the 1/8 points between them. For example, w=820 gives paintwight 720
		// and a span of 620. That puts the stops at 100, 255, 410, 565 and 720, and the thresholds
		// at 177, 332, 487 and 642.
		halOnefPoint = (paintwight - point_line) / 4 + point_line;
		midPointX = (paintwight - point_line) / 2 + point_line;
		halfTwoPoint = (paintwight - point_line) / 4 + (paintwight - point_line)
				/ 2 + point_line;
		halfMinPoint = (paintwight - point_line) / 8 + point_line;
		halfMidPoint = (paintwight - point_line) / 8 + halOnefPoint;
		halfMaxPoint = (paintwight - point_line) / 8 + midPointX;
		halfZMaxPoint = (paintwight - point_line) / 8 + halfTwoPoint;

		Paint pointLine = new Paint();
		pointLine.setColor(Color.BLACK);
		canvas.drawLine(point_line, paintheight, paintwight, paintheight,
				pointLine);

		Paint smallCircle = new Paint();
		smallCircle.setColor(Color.BLACK);
		canvas.drawLine(point_line, paintheight + 10, point_line, paintheight
				- 10, smallCircle);

		Paint mbigCircle = new Paint();
		mbigCircle.setColor(Color.BLACK);
		canvas.drawLine(midPointX, paintheight + 10, midPointX, paintheight
				- 10, mbigCircle);

		Paint Larger = new Paint();
		Larger.setColor(Color.BLACK);
		canvas.drawLine(paintwight, paintheight + 10, paintwight, paintheight
				- 10, Larger);

		Paint stadiumCircle = new Paint();
		stadiumCircle.setColor(Color.BLACK);
		canvas.drawLine(halOnefPoint, paintheight + 10, halOnefPoint,
				paintheight - 10, stadiumCircle);

		Paint stretedSize = new Paint();
		stretedSize.setColor(Color.BLACK);
		canvas.drawLine(halfTwoPoint, paintheight + 10, halfTwoPoint,
				paintheight - 10, stretedSize);

		Paint littleText = new Paint();
		littleText.setColor(Color.BLACK);
		littleText.setStyle(Style.STROKE);
		littleText.setTextSize(25);
		canvas.drawText("小", point_line - ciclrPoint / 2, paintheight - 30,
				littleText);

		Paint midText = new Paint();
		midText.setColor(Color.BLACK);
		midText.setStyle(Style.STROKE);
		midText.setTextSize(35);
		canvas.drawText("大", midPointX - ciclrPoint / 2 - 3, paintheight - 30,
				midText);

		Paint Large = new Paint();
		Large.setColor(Color.BLACK);
		Large.setStyle(Style.STROKE);
		Large.setTextSize(45);
		canvas.drawText("特大", paintwight - 32,
				paintheight - 30, Large);

		Paint mstandar = new Paint();
		mstandar.setColor(Color.BLACK);
		mstandar.setStyle(Style.STROKE);
		mstandar.setTextSize(30);
		canvas.drawText("标准", halOnefPoint - 22,
				paintheight - 30, mstandar);

		Paint stataredSize = new Paint();
		stataredSize.setColor(Color.BLACK);
		stataredSize.setStyle(Style.STROKE);
		stataredSize.setTextSize(40);
		canvas.drawText("超大", halfTwoPoint - 28,
				paintheight - 30, stataredSize);

		// 设置大、中、小的中点Value
		if (!first) {
			first = true;
			// Maps the stored size type -1, 0, 1, 2 or 3 to its stop and echoes it to the
			// listener. Any other value leaves point at 100.
			if (TextSizeActivity.sizeType == -1) {
				point = point_line;
				oAndTextSize.setPointAndSize(-1);
			} else if (TextSizeActivity.sizeType == 0) {
				point = halOnefPoint;
				oAndTextSize.setPointAndSize(0);
			} else if (TextSizeActivity.sizeType == 1) {
				point = midPointX;
				oAndTextSize.setPointAndSize(1);
			} else if (TextSizeActivity.sizeType == 2) {
				point = halfTwoPoint;
				oAndTextSize.setPointAndSize(2);
			} else if (TextSizeActivity.sizeType == 3) {
				point = paintwight;
				oAndTextSize.setPointAndSize(3);
			}

		}

		// The bitmap width is subtracted by half on both axes, which centres the knob on (point,
		// baseline) on the assumption that it is square.
		canvas.drawBitmap(bitmap, point - ciclewight / 2,
				paintheight - ciclewight / 2, paint);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			pointWholeY = (int) event.getY();

			// Touches count only at or below 50 px above the baseline. A touch higher up leaves
			// the knob where it is.
			if (pointWholeY >= paintheight - 50) {
				statx = (int) event.getX();
				// The touch x is clamped to the track ends before it is snapped.
				if (statx < point_line)
					statx = point_line;
				if (statx > paintwight)
					statx = paintwight;
				point = statx;

				// Snaps to the nearest stop. With the example numbers, x=300 lies between 255 and
				// 332 and snaps to 255. Down only moves the knob and does not notify the listener.
				if (point < halfMinPoint && point >= point_line) {
					point = point_line;
				} else if (point >= halfMinPoint && point < halOnefPoint) {
					point = halOnefPoint;
				} else if (point >= halOnefPoint && point < halfMidPoint) {
					point = halOnefPoint;
				} else if (point >= halfMidPoint && point < midPointX) {
					point = midPointX;
				} else if (point >= midPointX && point < halfMaxPoint) {
					point = midPointX;
				} else if (point >= halfMaxPoint && point < halfTwoPoint) {
					point = halfTwoPoint;
				} else if (point >= halfTwoPoint && point < halfZMaxPoint) {
					point = halfTwoPoint;
				} else {
					point = paintwight;
				}

				invalidate();
			}
			break;
		// move
		case MotionEvent.ACTION_MOVE:

			pointWholeY = (int) event.getY();
			if (pointWholeY >= paintheight - 50) {
				statx = (int) event.getX();
				if (statx < point_line)
					statx = point_line;
				if (statx > paintwight)
					statx = paintwight;
				point = statx;
				invalidate();
			}

			break;
		case MotionEvent.ACTION_UP:// 触笔上移设置中点的Value

			pointWholeY = (int) event.getY();
			if (pointWholeY >= paintheight - 50) {
				statx = (int) event.getX();
				if (statx < point_line)
					statx = point_line;
				if (statx > paintwight)
					statx = paintwight;
				point = statx;

				// Same snapping as on touch-down, but here the chosen size is also stored and
				// reported: x=300 reports 0, and x=650 reports 3.
				if (point < halfMinPoint && point >= point_line) {
					size = -1;
					oAndTextSize.setPointAndSize(size);
					point = point_line;
				} else if (point >= halfMinPoint && point < halOnefPoint) {
					size = 0;
					oAndTextSize.setPointAndSize(size);
					point = halOnefPoint;
				} else if (point >= halOnefPoint && point < halfMidPoint) {
					size = 0;
					oAndTextSize.setPointAndSize(size);
					point = halOnefPoint;
				} else if (point >= halfMidPoint && point < midPointX) {
					size = 1;
					oAndTextSize.setPointAndSize(size);
					point = midPointX;
				} else if (point >= midPointX && point < halfMaxPoint) {
					size = 1;
					oAndTextSize.setPointAndSize(size);
					point = midPointX;
				} else if (point >= halfMaxPoint && point < halfTwoPoint) {
					size = 2;
					oAndTextSize.setPointAndSize(size);
					point = halfTwoPoint;
				} else if (point >= halfTwoPoint && point < halfZMaxPoint) {
					size = 2;
					oAndTextSize.setPointAndSize(size);
					point = halfTwoPoint;
				} else {
					size = 3;
					oAndTextSize.setPointAndSize(size);
					point = paintwight;
				}
				invalidate();
				break;
			}
		default:

			break;
		}
		// Every event is consumed, including those outside the active band, so the view keeps
		// receiving the gesture.
		return true;
	}

}
