/*
 * A square-crop image view: the picture is drawn through a matrix that pinch gestures scale and
 * finger drags translate, over a centered square frame whose outside is darkened. Layout places
 * the frame at 80% of the shorter side and, once per new drawable, fits the image so it just
 * covers the frame, recording that fit scale as the lower zoom bound. Every matrix change passes
 * through checkBounds so the frame never shows empty space, and clip renders the same matrix into
 * a bitmap the size of the frame. Touches are ignored until the first fit has happened.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 头像裁剪：图片可以双指缩放、单指拖动，中间是一个正方形的裁剪框，
 * 图片总是盖满裁剪框，clip()返回框内的图片。
 */
public class ClipImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	/** 最大放大倍数(相对刚好盖满裁剪框时) */
	private static final float MAX_SCALE = 4f;
	/**
	 * Image matrix shared by gestures, drawing and clip; it only ever receives uniform scaling and
	 * translation.
	 */
	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final RectF mFrame = new RectF();
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Scale at which the image just covers the frame; zoom never goes below it or above four times
	 * it.
	 */
	private float mMinScale;
	private float mLastX, mLastY;
	/**
	 * Pointer count at the previous event; a change resets the drag reference point, so adding or
	 * lifting a finger does not make the image jump.
	 */
	private int mLastPointers;
	private boolean mReady;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, this);
		mMaskPaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 换了图片，下次布局时重新放到裁剪框中间
		mReady = false;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = getWidth(), h = getHeight();
		float side = Math.min(w, h) * 0.8f;
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		Drawable d = getDrawable();
		if (!mReady && d != null && side > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			// The larger ratio makes the shorter image side equal the frame side, e.g. a 1000x500
			// image with a 400 px frame gets max(0.4, 0.8) = 0.8, giving 800x400, which covers the
			// frame.
			mMinScale = Math.max(side / dw, side / dh);
			mMatrix.setScale(mMinScale, mMinScale);
			// Centers the scaled image in the view, which also centers it on the frame.
			mMatrix.postTranslate((w - dw * mMinScale) / 2, (h - dh * mMinScale) / 2);
			setImageMatrix(mMatrix);
			mReady = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		// 框外变暗，框画白边
		canvas.drawRect(0, 0, w, mFrame.top, mMaskPaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mMaskPaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mMaskPaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mReady) {
			return true;
		}
		mScaleDetector.onTouchEvent(event);
		// 多个手指时取中点，手指数变化时重新开始计算位移
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != mLastPointers) {
			mLastX = x;
			mLastY = y;
			mLastPointers = count;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mMatrix.postTranslate(x - mLastX, y - mLastY);
				checkBounds();
				setImageMatrix(mMatrix);
				mLastX = x;
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastPointers = 0;
				break;
		}
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		mMatrix.getValues(mValues);
		float scale = mValues[Matrix.MSCALE_X];
		float factor = detector.getScaleFactor();
		// The factor is clamped so the resulting scale stays in range, e.g. at scale 2 with a
		// minimum of 1, a factor of 0.3 becomes 0.5 and lands exactly on the minimum.
		if (scale * factor < mMinScale) {
			factor = mMinScale / scale;
		} else if (scale * factor > mMinScale * MAX_SCALE) {
			factor = mMinScale * MAX_SCALE / scale;
		}
		mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBounds();
		setImageMatrix(mMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	// 图片不能离开裁剪框，框内不留空白
	private void checkBounds() {
		Drawable d = getDrawable();
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		float dx = 0, dy = 0;
		// Because the scale never drops below the covering scale, the image is at least as large
		// as the frame, so at most one side per axis can leave a gap, and only that gap is closed.
		if (r.left > mFrame.left) {
			dx = mFrame.left - r.left;
		} else if (r.right < mFrame.right) {
			dx = mFrame.right - r.right;
		}
		if (r.top > mFrame.top) {
			dy = mFrame.top - r.top;
		} else if (r.bottom < mFrame.bottom) {
			dy = mFrame.bottom - r.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * 裁剪
	 *
	 * @return 裁剪框内的图片，大小与屏幕上的框相同
	 */
	public Bitmap clip() {
		Bitmap bitmap = Bitmap.createBitmap(Math.round(mFrame.width()), Math.round(mFrame.height()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		// Shifting by the frame origin maps the frame's top-left corner to the bitmap origin, so
		// the result has the frame's on-screen pixel size; white shows through any transparent
		// parts of the image.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.concat(mMatrix);
		getDrawable().draw(canvas);
		return bitmap;
	}
}
