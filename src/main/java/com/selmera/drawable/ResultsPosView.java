/*
 * Fills a fixed 40-by-40 rectangle at the view's origin with a color from resources. The paint and
 * rectangle are built once in the constructor and reused on every onDraw call.
 */
package com.selmera.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.selmera.R;

public class ResultsPosView extends View {
	private Paint paint = null;
	float width;
	float height;
	RectF rect;
	
	public ResultsPosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(getResources().getColor(R.color.red_dark_alpha225));
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		// The size is fixed here and is not taken from the view's measured size, so onDraw always
		// fills the same area.
		height = 40;
		width = 40;
		rect =new RectF(0, height, width, 0);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(rect,paint);
	}
}
