/*
 * Stand-in for afzkl's ColorPickerView (not served): a small working replacement, a hue strip
 * over a brightness strip; touching one picks that colour. Only the members the project calls.
 */
package afzkl.development.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int newColor);
	}

	private final Paint paint = new Paint();
	private OnColorChangedListener listener;
	private int color = Color.WHITE;
	private boolean alphaSliderVisible;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight(160);
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		invalidate();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color, boolean callback) {
		this.color = color;
		if (callback && listener != null)
			listener.onColorChanged(color);
		invalidate();
	}

	/** The colour at a point: hue along the top half, brightness of that hue along the bottom */
	private int colorAt(float x, float y) {
		float fraction = Math.max(0, Math.min(1, x / Math.max(1, getWidth())));
		if (y < getHeight() / 2f)
			return Color.HSVToColor(Color.alpha(color), new float[] { fraction * 360, 1, 1 });
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] = fraction;
		return Color.HSVToColor(alphaSliderVisible ? Color.alpha(color) : 255, hsv);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		for (int x = 0; x < width; x += 4) {
			paint.setColor(colorAt(x, 0));
			canvas.drawRect(x, 0, x + 4, getHeight() / 2f, paint);
			paint.setColor(colorAt(x, getHeight()));
			canvas.drawRect(x, getHeight() / 2f, x + 4, getHeight(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			setColor(colorAt(event.getX(), event.getY()), true);
			return true;
		}
		return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
	}
}
