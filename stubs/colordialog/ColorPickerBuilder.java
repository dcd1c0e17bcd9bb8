// Stand-in for the colour picker library's dialog builder, not the real library: an AlertDialog
// around a ColorWheel.
package colordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import colorpicker.ColorChangeListener;
import colorpicker.ColorWheel;

public class ColorPickerBuilder {
	private final AlertDialog.Builder builder;
	private final ColorWheel wheel;

	private ColorPickerBuilder(Context context) {
		builder = new AlertDialog.Builder(context);
		wheel = new ColorWheel(context);
		builder.setView(wheel);
	}

	public static ColorPickerBuilder with(Context context) {
		return new ColorPickerBuilder(context);
	}

	public ColorPickerBuilder setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public ColorPickerBuilder initialColor(int color) {
		wheel.setSelectedColor(color);
		return this;
	}

	public ColorPickerBuilder wheelType(ColorWheel.ColorShape shape) {
		return this; // only CIRCLE exists
	}

	public ColorPickerBuilder density(int density) {
		wheel.setDensity(density);
		return this;
	}

	public ColorPickerBuilder setOnColorChangedListener(ColorChangeListener listener) {
		wheel.setOnColorChangedListener(listener);
		return this;
	}

	public ColorPickerBuilder setPositiveButton(String text, final ColorPickedListener listener) {
		builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int color = wheel.getSelectedColor();
				listener.onColorPicked(dialog, color, new Integer[] {color});
			}
		});
		return this;
	}

	public ColorPickerBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		builder.setNegativeButton(text, listener);
		return this;
	}

	public AlertDialog build() {
		return builder.create();
	}
}
