/*
 * Transparent camera overlay that draws a framing guide: either a square or a rule-of-thirds grid.
 * The static MODE_RESULT selects which one, so every instance draws the same mode. Callers set
 * MODE_RESULT and then call invalidator() to redraw. clearFormat() resets the mode and blanks the
 * overlay.
 */
package com.quaviro.knogdroid.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.valnotec.expose.R;

public class CameraFormatView extends View {
	private Paint paint = new Paint();
	public static final int MODE_NONE = 0;
	public static final int MODE_SQUARE = 1;
	public static final int MODE_GRID = 2;
	/**
	 * Static and shared by all instances. onDraw draws nothing unless this equals MODE_SQUARE or
	 * MODE_GRID.
	 */
	public static int MODE_RESULT = 0;
	private Context cntx;

	public CameraFormatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.cntx = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (MODE_RESULT == MODE_SQUARE) {
			drawSquare(canvas);
		} else if (MODE_RESULT == MODE_GRID) {
			drawGrid(canvas);
		}
	}

	/**
	 * Public wrapper so outside code can force a redraw after changing MODE_RESULT.
	 */
	public void invalidator() {
		invalidate();
	}

	private void drawGrid(Canvas canvas) {
		int screenWidth, screenHeight;
		// Sizes come from the whole display, not from this view's bounds, so the lines match the
		// screen only when the view fills it.
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(cntx.getResources().getColor(R.color.selected_library_bg));

		// Integer division is applied before the multiply. On a 1080x1920 screen the vertical
		// lines fall at x=360 and x=720, and the horizontal lines at y=640 and y=1280.
		canvas.drawLine(screenWidth / 3 * 2, 0, screenWidth / 3 * 2,
				screenHeight, paint);
		canvas.drawLine(screenWidth / 3, 0, screenWidth / 3, screenHeight,
				paint);
		canvas.drawLine(0, screenHeight / 3 * 2, screenWidth,
				screenHeight / 3 * 2, paint);
		canvas.drawLine(0, screenHeight / 3, screenWidth, screenHeight / 3,
				paint);
	}

	private void drawSquare(Canvas canvas) {

		int screenWidth, screenHeight;
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Vertical offset that centres a width-sized square. For 1080x1920, x = (1920-1080)/2 =
		// 420, so the square spans y=420 to y=1500.
		int x = (screenHeight - screenWidth) / 2;

		paint.setAntiAlias(true);
		paint.setStrokeWidth(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(cntx.getResources().getColor(R.color.selected_library_bg));
		Rect rect = new Rect(0, x, screenWidth, screenWidth + x);
		canvas.drawRect(rect, paint);

	}

	public void clearFormat() {
		MODE_RESULT = MODE_NONE;
		invalidate();
	}
}
