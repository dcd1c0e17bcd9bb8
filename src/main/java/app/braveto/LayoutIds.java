/*
 * Keeps layout resource ids in public static, non-final ints. Most fixed literals are named after
 * their own values. itemImage and itemText are named literals and are the page layouts
 * ImageGalleryAdapter inflates. The rest are read from R.
 */
package app.braveto;

/**
 * Layout resource ids.
 */
public abstract class LayoutIds {
	public static int layout_7f0c001c = 0x7f0c001c;
	public static int layout_7f0c001d = 0x7f0c001d;
	public static int layout_7f0c001e = 0x7f0c001e;
	public static int layout_7f0c0028 = 0x7f0c0028;
	public static int layout_7f0c002a = 0x7f0c002a;
	public static int layout_7f0c002b = 0x7f0c002b;
	public static int layout_7f0c002c = 0x7f0c002c;
	public static int layout_7f0c002d = 0x7f0c002d;
	public static int layout_7f0c002e = 0x7f0c002e;
	public static int layout_7f0c0030 = 0x7f0c0030;
	public static int layout_7f0c0033 = 0x7f0c0033;
	public static int layout_7f0c0034 = 0x7f0c0034;
	public static int layout_7f0c0035 = 0x7f0c0035;
	/**
	 * This layout must contain views with ids imageView, counterView and captionView, which
	 * instantiateImage looks up.
	 */
	public static int itemImage = 0x7f0c0036;
	public static int layout_7f0c0038 = 0x7f0c0038;
	public static int layout_7f0c0041 = 0x7f0c0041;
	public static int layout_7f0c0047 = 0x7f0c0047;
	public static int layout_7f0c0048 = 0x7f0c0048;
	/**
	 * This layout must contain titleView and counterView for instantiateText.
	 */
	public static int itemText = 0x7f0c004a;
	public static int flag3d = R.layout.flag3d;
	public static int flagColor = R.layout.flag_color;
	public static int flagDraw = R.layout.flag_draw;
	public static int flagList = R.layout.flag_list;
	public static int flagWaver = R.layout.flag_waver;
	public static int fontSelect = R.layout.font_select;
	public static int imagePicker = R.layout.image_picker;
	public static int preview_dialog = R.layout.preview_dialog;
	public static int settings = R.layout.settings;

}
