/*
 * Keeps pan and pinch zoom in one Matrix. fitImage sets it to a centred fit whenever the bitmap or
 * the view size changes, and onScale and ACTION_MOVE post their changes onto it. fixTranslation
 * then pulls the mapped image back within bounds. scale tracks the zoom relative to the fit so
 * that it can be clamped, and canScrollHorizontally lets an enclosing scroller take over once an
 * edge is reached.
 */
package com.quaviro.knogdroid.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view of the pager. The image starts fitted to the view; two fingers zoom it between 1x
 * and MAX_SCALE, and one finger drags it while it is zoomed in, never past its edges.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image; 1 means not zoomed.
	 */
	private float scale = 1f;
	private PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type the view would ignore setImageMatrix.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the running zoom. For example, at scale 3.5 a factor of 1.5 gives 5.25,
				// which is clamped to 4, so the matrix is scaled by 4/3.5 about the fingers'
				// focus.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
				scale = newScale;
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// fitImage returns early while the width is 0, so a bitmap set before layout is fitted
		// here once the size is known.
		fitImage();
	}

	/**
	 * Resets the zoom and centres the whole image in the view.
	 */
	private void fitImage() {
		Drawable drawable = getDrawable();
		// scale is reset before the early return, so drags stay off until the user zooms again.
		scale = 1f;
		if (drawable == null || getWidth() == 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	/**
	 * The image's bounds on screen, as the matrix places it.
	 */
	private RectF getImageRect() {
		Drawable drawable = getDrawable();
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/**
	 * Centres a side that is smaller than the view, and keeps a larger side covering the view.
	 */
	private void fixTranslation() {
		RectF rect = getImageRect();
		matrix.postTranslate(getFix(rect.left, rect.right, getWidth()), getFix(rect.top, rect.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private float getFix(float start, float end, int viewSize) {
		if (end - start <= viewSize) {
			// Centring offset: a 600 px image at 100..700 in a 1000 px view moves by
			// (1000-700-100)/2 = 100 and then sits at 200..800.
			return (viewSize - end - start) / 2;
		} else if (start > 0) {
			return -start;
		} else if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		// The detector sees every event first, so isInProgress below reflects this event.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			// last is updated even when not dragging, so a drag that starts after zooming does not
			// jump.
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The drag goes on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(index), event.getY(index));
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * While zoomed in, the pager leaves horizontal drags to the image until it reaches an edge.
	 */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scale <= 1f || getDrawable() == null) {
			return false;
		}
		RectF rect = getImageRect();
		return direction < 0 ? rect.left < 0 : rect.right > getWidth();
	}
}
