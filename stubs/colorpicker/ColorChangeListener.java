// Stand-in for the colour picker library's listener, not the real library.
package colorpicker;

public interface ColorChangeListener {
	void onColorChanged(int color);
}
