/*
 * Stand-in for AChartEngine (not served): a small working replacement that draws a pie chart from
 * the series values and renderer colours. Only the members the project calls.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;

public class GraphicalView extends View {

	private final CategorySeries series;
	private final DefaultRenderer renderer;
	private final Paint paint = new Paint();
	private final RectF oval = new RectF();
	private float touchX = -1;
	private float touchY = -1;

	/**
	 * Takes the series and renderer directly, whereas AChartEngine's GraphicalView is built from a
	 * chart object that ChartFactory creates.
	 */
	public GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		this.series = series;
		this.renderer = renderer;
		setMinimumHeight(200);
	}

	private double total() {
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++)
			total += series.getValue(i);
		return total;
	}

	private void layoutOval() {
		float size = Math.min(getWidth(), getHeight()) * 0.9f;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		oval.set(left, top, left + size, top + size);
	}

	/**
	 * Draws only the coloured slices, while AChartEngine's pie chart also draws labels and a
	 * legend by default.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		double total = total();
		if (total <= 0)
			return;
		layoutOval();
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		float angle = renderer.getStartAngle();
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = (float) (series.getValue(i) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i).getColor());
			paint.setAlpha(renderer.getSeriesRendererAt(i).isHighlighted() ? 255 : 200);
			canvas.drawArc(oval, angle, sweep, true, paint);
			angle += sweep;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!renderer.isClickEnabled())
			return super.onTouchEvent(event);
		touchX = event.getX();
		touchY = event.getY();
		return super.onTouchEvent(event);
	}

	/** The slice under the last touch, or null when the touch fell outside the pie */
	public SeriesSelection getCurrentSeriesAndPoint() {
		double total = total();
		if (total <= 0 || touchX < 0)
			return null;
		layoutOval();
		float dx = touchX - oval.centerX();
		float dy = touchY - oval.centerY();
		if (Math.hypot(dx, dy) > oval.width() / 2)
			return null;
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - renderer.getStartAngle();
		angle = ((angle % 360) + 360) % 360;
		double start = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			start += series.getValue(i) / total * 360;
			if (angle < start)
				return new SeriesSelection(i);
		}
		return null;
	}

	public void repaint() {
		postInvalidate();
	}
}
