// Stand-in for the colour picker library's wheel view, not the real library: a wheel of hues
// (sectors) and saturations (rings) in `density` steps; touching it selects the colour under the finger.
package colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public class ColorWheel extends View {
	public enum ColorShape { CIRCLE }

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int density = 8;
	private int selectedColor = Color.WHITE;
	private ColorChangeListener listener;

	public ColorWheel(Context context) {
		super(context);
	}

	public void setDensity(int density) {
		this.density = Math.max(2, density);
		invalidate();
	}

	public void setSelectedColor(int color) {
		selectedColor = color;
		invalidate();
	}

	public int getSelectedColor() {
		return selectedColor;
	}

	public void setOnColorChangedListener(ColorChangeListener listener) {
		this.listener = listener;
	}

	/** Colour of the cell at (x, y), or 0 outside the wheel. */
	private int colorAt(float x, float y) {
		float r = radius();
		float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (r <= 0 || dist > r) return 0;
		int ring = Math.min(density - 1, (int) (dist / r * density));
		double deg = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
		int sector = Math.min(density - 1, (int) (deg / 360 * density));
		return cellColor(sector, ring);
	}

	private int cellColor(int sector, int ring) {
		return Color.HSVToColor(new float[] {sector * 360f / density, (ring + 1) / (float) density, 1f});
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) / 2f - 4;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		if (w == 0) w = 400;
		setMeasuredDimension(w, w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float r = radius(), cx = getWidth() / 2f, cy = getHeight() / 2f;
		float sweep = 360f / density;
		paint.setStyle(Paint.Style.FILL);
		for (int ring = density - 1; ring >= 0; ring--) {
			float rr = r * (ring + 1) / density;
			RectF oval = new RectF(cx - rr, cy - rr, cx + rr, cy + rr);
			for (int s = 0; s < density; s++) {
				paint.setColor(cellColor(s, ring));
				canvas.drawArc(oval, s * sweep, sweep, true, paint);
			}
		}
		paint.setColor(selectedColor | 0xff000000);
		canvas.drawCircle(cx, cy, r / (2 * density), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int color = colorAt(event.getX(), event.getY());
		if (color != 0) {
			setSelectedColor(color);
			if (listener != null) listener.onColorChanged(color);
		}
		return true;
	}
}
