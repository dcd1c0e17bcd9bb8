/*
 * Keeps string resource ids in public static, non-final ints that callers pass to methods taking a
 * resource id, such as Context.getString. The first block holds fixed literals, each named after
 * its own value, and only noneLabel carries a descriptive name. The second block reads its values
 * from the generated R class, so those follow whatever the resource build assigns.
 */
package app.braveto;

/**
 * String resource ids.
 */
public abstract class StringIds {
	/**
	 * Literal ids are written into the class rather than looked up, so they must match the
	 * resource table the app is built with. A value with no matching resource makes getString
	 * throw Resources.NotFoundException at run time.
	 */
	public static int string_7f0e0097 = 0x7f0e0097;
	public static int string_7f0e00a4 = 0x7f0e00a4;
	public static int string_7f0e00a8 = 0x7f0e00a8;
	public static int string_7f0e00aa = 0x7f0e00aa;
	public static int string_7f0e00ae = 0x7f0e00ae;
	public static int string_7f0e00af = 0x7f0e00af;
	public static int string_7f0e00b0 = 0x7f0e00b0;
	public static int string_7f0e00b1 = 0x7f0e00b1;
	public static int string_7f0e00b2 = 0x7f0e00b2;
	public static int string_7f0e00b4 = 0x7f0e00b4;
	public static int string_7f0e00b5 = 0x7f0e00b5;
	public static int string_7f0e00b6 = 0x7f0e00b6;
	public static int string_7f0e00b8 = 0x7f0e00b8;
	public static int string_7f0e00c0 = 0x7f0e00c0;
	public static int string_7f0e00c1 = 0x7f0e00c1;
	public static int string_7f0e00c6 = 0x7f0e00c6;
	public static int string_7f0e00c8 = 0x7f0e00c8;
	public static int string_7f0e00dc = 0x7f0e00dc;
	public static int string_7f0e00dd = 0x7f0e00dd;
	public static int string_7f0e00e5 = 0x7f0e00e5;
	public static int string_7f0e00e6 = 0x7f0e00e6;
	public static int string_7f0e00ed = 0x7f0e00ed;
	/**
	 * ImageGalleryAdapter reads this in its constructor to fill the label shown for an empty
	 * placeholder entry.
	 */
	public static int noneLabel = 0x7f0e00ef;
	public static int string_7f0e00ff = 0x7f0e00ff;
	public static int string_7f0e0107 = 0x7f0e0107;
	public static int string_7f0e010d = 0x7f0e010d;
	/**
	 * From here on the entries alternate between two ranges, so the literals are not in numeric
	 * order; search by value rather than by position.
	 */
	public static int string_7f0e0025 = 0x7f0e0025;
	public static int string_7f0e011b = 0x7f0e011b;
	public static int string_7f0e002a = 0x7f0e002a;
	public static int string_7f0e0139 = 0x7f0e0139;
	public static int string_7f0e002c = 0x7f0e002c;
	public static int string_7f0e013c = 0x7f0e013c;
	public static int string_7f0e0031 = 0x7f0e0031;
	public static int string_7f0e013d = 0x7f0e013d;
	public static int string_7f0e0032 = 0x7f0e0032;
	public static int string_7f0e013f = 0x7f0e013f;
	public static int string_7f0e0033 = 0x7f0e0033;
	public static int string_7f0e0143 = 0x7f0e0143;
	public static int string_7f0e0034 = 0x7f0e0034;
	public static int string_7f0e0144 = 0x7f0e0144;
	public static int string_7f0e0035 = 0x7f0e0035;
	public static int string_7f0e0149 = 0x7f0e0149;
	public static int string_7f0e0036 = 0x7f0e0036;
	public static int string_7f0e0177 = 0x7f0e0177;
	public static int string_7f0e0037 = 0x7f0e0037;
	public static int string_7f0e0178 = 0x7f0e0178;
	public static int string_7f0e0038 = 0x7f0e0038;
	public static int string_7f0e017d = 0x7f0e017d;
	public static int string_7f0e0039 = 0x7f0e0039;
	public static int string_7f0e003c = 0x7f0e003c;
	public static int string_7f0e0044 = 0x7f0e0044;
	public static int string_7f0e0046 = 0x7f0e0046;
	public static int string_7f0e005a = 0x7f0e005a;
	public static int string_7f0e0060 = 0x7f0e0060;
	public static int string_7f0e0062 = 0x7f0e0062;
	public static int string_7f0e0066 = 0x7f0e0066;
	public static int string_7f0e0070 = 0x7f0e0070;
	public static int string_7f0e0072 = 0x7f0e0072;
	public static int string_7f0e0073 = 0x7f0e0073;
	public static int string_7f0e0074 = 0x7f0e0074;
	public static int string_7f0e0075 = 0x7f0e0075;
	public static int string_7f0e0079 = 0x7f0e0079;
	public static int string_7f0e0082 = 0x7f0e0082;
	/**
	 * Each name here matches its R.string field exactly. Renaming a string resource means editing
	 * the right-hand side, while the left-hand name is what callers use.
	 */
	public static int app_name = R.string.app_name;
	public static int background_effect_title = R.string.background_effect_title;
	public static int background_title = R.string.background_title;
	public static int blow_message = R.string.blow_message;
	public static int blow_title = R.string.blow_title;
	/**
	 * cancel and cancelLabel refer to two separate resources.
	 */
	public static int cancel = R.string.cancel;
	public static int cancelLabel = R.string.cancelLabel;
	public static int cloud = R.string.cloud;
	public static int file_error = R.string.file_error;
	public static int fireworks = R.string.fireworks;
	public static int flag_addon_title = R.string.flag_addon_title;
	public static int flag_texture_title = R.string.flag_texture_title;
	public static int helpMessage = R.string.helpMessage;
	public static int helpTitle = R.string.helpTitle;
	public static int imageDialogTitle = R.string.imageDialogTitle;
	public static int okLabel = R.string.okLabel;
	public static int openStoreMessage = R.string.openStoreMessage;
	public static int openStoreTitle = R.string.openStoreTitle;
	public static int particle = R.string.particle;
	public static int premium_required = R.string.premium_required;
	public static int rain = R.string.rain;
	public static int ratio_default = R.string.ratio_default;
	public static int ratio_title = R.string.ratio_title;
	public static int reset_confirm = R.string.reset_confirm;
	public static int ribbon = R.string.ribbon;
	public static int sakura = R.string.sakura;
	public static int share = R.string.share;
	public static int shareChooserTitle = R.string.shareChooserTitle;
	public static int shareMessage = R.string.shareMessage;
	public static int similarity = R.string.similarity;
	public static int snow = R.string.snow;
	public static int star = R.string.star;
	public static int strokeWidth = R.string.strokeWidth;
	public static int torn_message = R.string.torn_message;
	public static int torn_title = R.string.torn_title;
	public static int waitMessage = R.string.waitMessage;

}
