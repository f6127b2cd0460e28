// Stand-in for the ldrawer library's DrawerArrowDrawable (not served by any registry): three bars that morph into a back arrow.
package com.ikimuhendis.ldrawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawerArrowDrawable extends Drawable {
	// Line ends x1,y1,x2,y2 on a 24-unit grid: the three bars, then the arrow.
	private static final float[] BARS = {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18};
	private static final float[] ARROW = {4, 12, 12, 4, 4, 12, 20, 12, 4, 12, 12, 20};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private float progress;

	public DrawerArrowDrawable(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		size = Math.round(24 * density);
		paint.setColor(0xFFF2F2F2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.SQUARE);
		paint.setStrokeWidth(2 * density);
	}

	// 0 shows the bars, 1 the arrow.
	public void setProgress(float progress) {
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidateSelf();
	}

	// When true the drawing is mirrored; callers override it.
	public boolean isLayoutRtl() {
		return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		float unit = Math.min(b.width(), b.height()) / 24f;
		float unitX = isLayoutRtl() ? -unit : unit;
		float[] pts = new float[12];
		for (int i = 0; i < 12; i++) {
			float v = BARS[i] + (ARROW[i] - BARS[i]) * progress - 12;
			pts[i] = i % 2 == 0 ? b.exactCenterX() + v * unitX : b.exactCenterY() + v * unit;
		}
		canvas.drawLines(pts, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
