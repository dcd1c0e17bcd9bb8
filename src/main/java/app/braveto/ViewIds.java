/*
 * Keeps view ids in public static, non-final ints used with findViewById. The first block is fixed
 * literals, mostly named after their own values, plus four named ones that ImageGalleryAdapter
 * looks up inside its page layouts. The second block reads each id from the generated R class
 * under the same name.
 */
package app.braveto;

/**
 * View resource ids.
 */
public abstract class ViewIds {
	/**
	 * The literals are listed out of numeric order, pairing entries from two ranges. A fixed value
	 * finds a view only while it matches an id the build assigns in the inflated layout; otherwise
	 * findViewById returns null.
	 */
	public static int view_7f09006f = 0x7f09006f;
	public static int view_7f09014f = 0x7f09014f;
	public static int view_7f090070 = 0x7f090070;
	public static int view_7f090073 = 0x7f090073;
	public static int view_7f090079 = 0x7f090079;
	public static int view_7f09007f = 0x7f09007f;
	public static int view_7f090083 = 0x7f090083;
	public static int view_7f090084 = 0x7f090084;
	public static int view_7f090089 = 0x7f090089;
	public static int view_7f09008a = 0x7f09008a;
	public static int view_7f09008b = 0x7f09008b;
	public static int view_7f09008c = 0x7f09008c;
	public static int view_7f09008d = 0x7f09008d;
	public static int view_7f090090 = 0x7f090090;
	public static int view_7f090096 = 0x7f090096;
	/**
	 * instantiateImage casts the view with this id to ImageView, so the itemImage layout must use
	 * an ImageView or a subclass here, or the cast throws.
	 */
	public static int imageView = 0x7f09009d;
	public static int view_7f0900ab = 0x7f0900ab;
	public static int view_7f0900ad = 0x7f0900ad;
	public static int view_7f0900ae = 0x7f0900ae;
	public static int view_7f0900af = 0x7f0900af;
	public static int view_7f0900b0 = 0x7f0900b0;
	public static int view_7f0900ba = 0x7f0900ba;
	public static int view_7f0900bb = 0x7f0900bb;
	public static int view_7f0900be = 0x7f0900be;
	public static int view_7f0900bf = 0x7f0900bf;
	public static int view_7f0900c0 = 0x7f0900c0;
	public static int view_7f0900c9 = 0x7f0900c9;
	public static int view_7f090008 = 0x7f090008;
	public static int view_7f0900d4 = 0x7f0900d4;
	public static int view_7f090009 = 0x7f090009;
	/**
	 * Used by both page layouts: each adapter page writes its one-based position and the total
	 * into this TextView.
	 */
	public static int counterView = 0x7f0900d5;
	public static int view_7f09000a = 0x7f09000a;
	/**
	 * Only the image page looks this up, and it shows the title that getTitle derives from the
	 * file name.
	 */
	public static int captionView = 0x7f0900d6;
	public static int view_7f09003f = 0x7f09003f;
	public static int view_7f0900d7 = 0x7f0900d7;
	public static int view_7f090041 = 0x7f090041;
	public static int view_7f0900d8 = 0x7f0900d8;
	public static int view_7f090052 = 0x7f090052;
	public static int view_7f0900db = 0x7f0900db;
	public static int view_7f090053 = 0x7f090053;
	public static int view_7f0900dc = 0x7f0900dc;
	public static int view_7f090054 = 0x7f090054;
	public static int view_7f0900e0 = 0x7f0900e0;
	public static int view_7f090055 = 0x7f090055;
	public static int view_7f0900e1 = 0x7f0900e1;
	public static int view_7f090056 = 0x7f090056;
	public static int view_7f0900e2 = 0x7f0900e2;
	public static int view_7f090058 = 0x7f090058;
	public static int view_7f0900e3 = 0x7f0900e3;
	public static int view_7f090059 = 0x7f090059;
	public static int view_7f0900e4 = 0x7f0900e4;
	public static int view_7f09005a = 0x7f09005a;
	public static int view_7f0900e5 = 0x7f0900e5;
	public static int view_7f09005c = 0x7f09005c;
	public static int view_7f0900e6 = 0x7f0900e6;
	public static int view_7f09005d = 0x7f09005d;
	public static int view_7f0900f2 = 0x7f0900f2;
	public static int view_7f09005e = 0x7f09005e;
	public static int view_7f090103 = 0x7f090103;
	public static int view_7f09005f = 0x7f09005f;
	public static int view_7f090104 = 0x7f090104;
	public static int view_7f090060 = 0x7f090060;
	public static int view_7f090105 = 0x7f090105;
	public static int view_7f090061 = 0x7f090061;
	public static int view_7f090120 = 0x7f090120;
	public static int view_7f090062 = 0x7f090062;
	public static int view_7f090129 = 0x7f090129;
	public static int view_7f090063 = 0x7f090063;
	public static int view_7f090135 = 0x7f090135;
	public static int view_7f090064 = 0x7f090064;
	/**
	 * Only the text page looks this up, and it gets either the none label or the string for the
	 * entry's resource id.
	 */
	public static int titleView = 0x7f090136;
	public static int view_7f090065 = 0x7f090065;
	public static int view_7f09013e = 0x7f09013e;
	public static int view_7f090068 = 0x7f090068;
	public static int view_7f09013f = 0x7f09013f;
	public static int view_7f09006a = 0x7f09006a;
	public static int view_7f090140 = 0x7f090140;
	public static int view_7f09006b = 0x7f09006b;
	public static int view_7f090147 = 0x7f090147;
	/**
	 * Each field here takes its name and value from the matching R.id field, so it tracks the ids
	 * the build assigns.
	 */
	public static int adContainer = R.id.adContainer;
	public static int adFrame = R.id.adFrame;
	/**
	 * ad_container and adContainer are two separate R ids, not two spellings of one.
	 */
	public static int ad_container = R.id.ad_container;
	public static int blueSeek = R.id.blueSeek;
	public static int blurButton = R.id.blurButton;
	public static int buttonBar = R.id.buttonBar;
	public static int buttonRow = R.id.buttonRow;
	public static int button_change = R.id.button_change;
	public static int button_keep = R.id.button_keep;
	public static int captureButton = R.id.captureButton;
	public static int checkButton = R.id.checkButton;
	public static int clearButton = R.id.clearButton;
	public static int colorButton = R.id.colorButton;
	public static int drawPad = R.id.drawPad;
	public static int eraseButton = R.id.eraseButton;
	public static int fileDate = R.id.fileDate;
	public static int fileIcon = R.id.fileIcon;
	public static int fileListButton = R.id.fileListButton;
	public static int fileName = R.id.fileName;
	public static int fileSummary = R.id.fileSummary;
	public static int flagView = R.id.flagView;
	public static int greenSeek = R.id.greenSeek;
	public static int helpButton = R.id.helpButton;
	public static int marquee_text = R.id.marquee_text;
	public static int mirrorButton = R.id.mirrorButton;
	public static int musicButton = R.id.musicButton;
	public static int nextButton = R.id.nextButton;
	public static int prevButton = R.id.prevButton;
	public static int preview_image = R.id.preview_image;
	public static int randomButton = R.id.randomButton;
	public static int recordButton = R.id.recordButton;
	public static int redSeek = R.id.redSeek;
	public static int redoButton = R.id.redoButton;
	public static int rootLayout = R.id.rootLayout;
	public static int saveButton = R.id.saveButton;
	public static int saveSwitch = R.id.saveSwitch;
	public static int settingsButton = R.id.settingsButton;
	public static int strokeWidthButton = R.id.strokeWidthButton;
	public static int titleText = R.id.titleText;
	public static int undoButton = R.id.undoButton;
	public static int viewPager = R.id.viewPager;
	public static int wallpaperFrame = R.id.wallpaperFrame;
	public static int webView = R.id.webView;

}
