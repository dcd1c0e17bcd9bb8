// Stand-in for the colour picker library's OK listener, not the real library.
package colordialog;

import android.content.DialogInterface;

public interface ColorPickedListener {
	void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
