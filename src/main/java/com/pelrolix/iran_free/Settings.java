/*
 * Holds the live wallpaper's settings as static fields and runs the preference screen that edits
 * them. loadPreferences fills the statics from SharedPreferences, either all at once (null key,
 * which also lists the bgimage, bgeffect, fgeffect and fgimage asset folders) or for one changed
 * key. The flag helpers then read those statics: loadFlagBitmap picks the custom photo, an SVG or
 * a bitmap texture and sets flagWidth/flagHeight, and generateFlagTexture layers a drawing, a
 * mask, opacity and an addon onto it and writes a PNG cache file. The activity wires preference
 * clicks to pickers, croppers and permission requests, saves the picked values to the same
 * preferences file, and sets LWPService2.prefsChanged when a flag, background or text key changes.
 * A battery receiver keeps charge state in statics that isPowerSaveActive reads.
 */
package com.pelrolix.iran_free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import colorpicker.ColorChangeListener;
import colorpicker.ColorWheel;

import colordialog.ColorPickedListener;
import colordialog.ColorPickerBuilder;

import imagepicker.ImageCropper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ads.BannerAd;

import app.braveto.WikiLinks;
import app.braveto.LiveBraveTo;
import app.braveto.TypefaceCache;
import app.braveto.AttrIds;
import braveto.AnimIds;
import app.braveto.ViewIds;
import app.braveto.LayoutIds;
import app.braveto.StringIds;
import app.braveto.StyleIds;

import app.ads.helper.AdManager;

/**
 * Also the listener for its own preferences file: it registers itself in onCreate and unregisters
 * in onDestroy, so onSharedPreferenceChanged only runs while an instance is alive.
 */
public class Settings extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * Seeded from the clock when the class loads; pickRandomFont draws from it to choose among the
	 * selected fonts.
	 */
	public static Random random = new Random(System.currentTimeMillis());
	/**
	 * Overwritten by loadPreferences from keydampfactorinv as 1 - (value + 50) / 100, so the
	 * stored default 40 gives 0.1.
	 */
	public static float dampFactor = 0.09f;
	public static float clothTimeStep = 0.25f; 
	public static float flagSpeedLimit = 3.0f;
	public static float clothMass = 1.0f;

	public static int animationOption = 1;

	/**
	 * Flag mesh size in cells, set by loadFlagBitmap: the longer side is 40 and the shorter one
	 * follows the texture's aspect, so a 2:1 texture gives 40 x 20.
	 */
	public static int flagWidth = 40;
	public static int flagHeight = 20;
	public static boolean translucentFlag = false;
	/**
	 * Opacity in tenths, from keyopacitylevel3; generateFlagTexture turns it into an alpha of
	 * level * 255 * 10 / 100, so 9 gives 229 and 10 gives 255.
	 */
	public static int opacityLevel = 9;
	public static float heightOffset = 0;

	public static boolean musicOn = false;
	public static int pendingCount = 0;
	/**
	 * Name of a file in the app's files dir whose first line names the chosen song; readMusicName
	 * reads it and the Default music button deletes it.
	 */
	public static String musicFileName = "bgmusic.txt";

	public static boolean notificationEnabled = true;
	public static boolean customFlagEnabled = false;
	public static boolean drawFlagEnabled = false;
	public static boolean raiseEnabled = true;
	private boolean assetsFlagLoaded;
	
	public static String ownFlagTmpName = "ownflagtmp.jpg";
	public static String ownFlagName = "ownflag.jpg";
	/**
	 * Absolute paths in the files dir built from the matching name fields; onCreate fills them, so
	 * they stay null until a Settings activity has been created.
	 */
	public static String ownFlagTmpPath = null;
	public static String ownFlagPath = null;

	public static String drawFlagName = "drawflag.png";
	/**
	 * Only set in onCreate. onResume always builds a File from it, and generateFlagTexture does so
	 * when the drawn layer is on, so it must be non-null by then.
	 */
	public static String drawFlagPath = null;
	
	public static String colorFlagName = "colorflag.png";
	/**
	 * Set by loadFlagBitmap and onCreate; when this PNG exists and the custom photo is off,
	 * loadFlagBitmap uses its contents in place of the texture.
	 */
	public static String colorFlagPath = null;
	public static String colorValueName = "colorvalue.txt";

	/**
	 * Asset names listed from bgimage on the full load; the first entry is the default background.
	 */
	public static String[] backgroundNames = null;
	public static String selectedBackground = null;

	public static boolean changeBackgroundEnabled = false;
	public static float scrollFactor = 0.25f;
	public static int scrollSpeed = 5;
	public static boolean panoramaEnabled = true;

	public static String[] effectNames = null;
	/**
	 * Parallel to effectNames: a string resource id for each effect, chosen by the first matching
	 * word in its file name; a name with none of the words keeps 0.
	 */
	public static int[] effectResources = null;
	public static String effectName = null;
	public static boolean changeEffectEnabled = false;
	public static int effectCount = 1;

	/**
	 * fgeffect asset names; textureNames[0] is both the default texture and the fallback when the
	 * chosen texture fails to load.
	 */
	public static String[] textureNames = null;
	public static String textureType = null;
	/**
	 * fgimage asset names and the chosen addon; generateFlagTexture multiplies the addon over the
	 * flag unless textureAddon is empty.
	 */
	public static String[] addonNames = null;
	public static String textureAddon = null;

	public static boolean tornEnabled = false;
	public static float flagSizeRatio = 1.0f;
	public static boolean pin4Corner = false;
	public static boolean flagTilt = true;
	public static boolean flagRatioEnabled = true;
	/**
	 * Ratio from keyflagcustomratio2. When it holds a colon, as in 3:2, loadFlagBitmap sizes the
	 * texture by its two numbers instead of the image's own size. It must be non-null before
	 * loadFlagBitmap runs.
	 */
	public static String customRatio = null;
	/**
	 * 1 mirrors the cached flag texture horizontally, 0 leaves it; loaded from the boolean
	 * keyflagflip.
	 */
	public static int flagFlip = 0;

	public static boolean windCtrlEnabled = true;
	public static boolean windCtrlEnabled2 = true;
	public static boolean batteryEnabled = false;
	public static boolean fingerEnabled = false;
	public static boolean shakeEnabled = false;
	public static boolean blowEnabled = false;
	/**
	 * Wind values scaled in loadPreferences: forceRight and forceUp are slider values over 14 (the
	 * defaults 17 and 4 give about 1.21 and 0.29), forceIn is (value + 1) * 5 (7 gives 40) and
	 * windyAmount is value / 10.
	 */
	public static float forceRight = 0.5f;
	public static float forceUp = 0.2f;
	public static float forceIn = 0;
	public static float windyAmount = 0.4f;

	/**
	 * True keeps the device locale in onCreate; false forces English.
	 */
	public static boolean englishLanguage = true;

	public static float lightBrightness = 1.0f;
	public static boolean lightEnabled = true;

	public static String bgTmpPath = null;
	public static String bgPath = null;
	public static boolean customBackgroundEnabled = false;

	/**
	 * onCreate lowers maxTextureSize to 1024 when neither display side exceeds 1024 pixels;
	 * pickOwnPhoto and handleBackgroundResult size photos by it.
	 */
	public static int maxTextureSize = 2048;
	public static int mediumTextureSize = 1024;
	public static int smallTextureSize = 512;
	/**
	 * Light colour as red, green, blue, alpha floats in 0..1, the order argbToFloats returns.
	 */
	public static float[] lightRgb = {0, 0, 0, 1.0f};

	public static String quotePath = null;
	public static String quoteInfoPath = null;

	public static boolean textShown = true;
	public static boolean textFlagEnabled = true;
	/**
	 * Set when the text content, size or one of its colours changes for a single key; the full
	 * load never sets it.
	 */
	public static boolean textChanged = false;
	public static String textContent = "";
	public static float textSize = 1.0f;
	public static float textPosition = 0.75f;
	/**
	 * (100 - keytexttime) * 100 after loading, so the stored default 70 gives 3000.
	 */
	public static float textTime = 3000.0f;
	/**
	 * Text colours as red, green, blue, alpha floats; their current values, packed with packArgb,
	 * are used as the preference defaults.
	 */
	public static float[] textColor = {0.8f, 0.8f, 0.8f, 1.0f};
	public static float[] textBorderColor = {0.5f, 0.5f, 0.5f, 1.0f};
	public static float[] textShadowColor = {1.0f, 1.0f, 1.0f, 1.0f};
	public static boolean textBlink = true;
	public static boolean textOutline = false;
	public static int textTransparency = 50;
	public static String fontFileName = "master_of_break.otf";
	/**
	 * Font entries from the keytextfont string set, defaulting to fontFileName alone;
	 * pickRandomFont picks one of them.
	 */
	public static Set fontChoices;
	public static Typeface currentTypeface;
	
	public static boolean powerBgEnabled = false;
	public static boolean powerBgEffectEnabled = false;
	public static boolean powerTextEnabled = false;
	public static boolean powerFlagEnabled = false;
	/**
	 * Battery percent below which the power-saving options take effect in isPowerSaveActive.
	 */
	public static int powerLevel = 20;
	
	public static BroadcastReceiver batteryReceiver;
	public static boolean isCharging;
	/**
	 * level / scale from the last battery broadcast, so 45 of 100 gives 0.45; compared with
	 * powerLevel / 100.
	 */
	public static float batteryLevelRatio;
	
	/**
	 * Read by the custom background listener; the full load in loadPreferences sets it to true.
	 */
	private static boolean fbgChecked = false;	
	public static boolean pendingFlag = false;
	private static boolean blowWarningShown;

	Button subtitleView;
	/**
	 * Index of the next subtitle to show; it wraps to 0 after the last entry, so three entries
	 * show as 0, 1, 2, 0.
	 */
	int subtitleIndex;
	String subtitles[] = {"", "", ""};
	private final Handler handler = new Handler();
	boolean rotating=true;
	
	AdManager adManager;
	BannerAd bannerAd;
	
	/**
	 * Shows the next subtitle with a one-second fade-in and posts itself again 1.5 s later;
	 * onResume starts the loop and onPause removes it, both only when subtitleView is set.
	 */
	private final Runnable subtitleRotator=new Runnable() {
		public void run() {
			if (subtitleView == null) {
				return;
			}
			subtitleView.setText(subtitles[subtitleIndex++]);
			if (subtitleIndex==subtitles.length) {
				subtitleIndex=0;
			}			
			Animation rotate;
			rotate = AnimationUtils.loadAnimation(Settings.this, AnimIds.fade_in);
			rotate.setDuration(1000);
			subtitleView.setAnimation(rotate);
			rotate.start();

			handler.postDelayed(this, 1500);
		}
	};

	/**
	 * Language codes that keep the language preference; onCreate tests the device language against
	 * each by substring.
	 */
	private String[] localeCodes = {"ar", "de", "es", "fr", "it", "ja", "ko",
			"pt", "ru", "zh", "vi", "id", "in", "th", "tr"};

	/**
	 * finishAfterSetup is true when onCreate saw the autoopen extra; onActivityResult copies it
	 * into setupResultReceived, which onResume checks.
	 */
	private boolean finishAfterSetup;
	private boolean setupResultReceived;
	
	/**
	 * Called at the end of every loadPreferences run; its body is empty.
	 */
	public static void onPrefsApplied() {
		// put any supplementary handling for prefs
	}

	/**
	 * preScale(-1, 1) negates x, so createBitmap returns a horizontally flipped, filtered copy of
	 * the whole source.
	 */
	public static Bitmap mirrorBitmap(Bitmap source) {
		Matrix matrix = new Matrix();
		matrix.preScale(-1, 1);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
	
	/**
	 * Returns null when the asset can't be opened or decoded; a failing close in the finally,
	 * including on a null stream, is swallowed.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filename) {
		InputStream is = null;
		try {
			AssetManager mgr = context.getAssets();
			is = mgr.open(filename);
			return BitmapFactory.decodeStream(is);
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Falls back to the bundled asset named by selectedBackground whenever the custom background
	 * is off, its path is unset or bg.jpg does not exist.
	 */
	public static String backgroundUri() {
		String uri;
		if (customBackgroundEnabled && bgPath != null) {
			final File bgFile = new File(bgPath);
			if (bgFile.exists()) {
				uri = Uri.fromFile(bgFile).toString();
			} else {
				uri = "file:///android_asset/bgimage/" + selectedBackground;
			}
		} else {
			uri = "file:///android_asset/bgimage/" + selectedBackground;
		}
		return uri;
	}

	/**
	 * Splits a packed ARGB int into red, green, blue, alpha in 0..1. The alpha shift sign-extends,
	 * hence the extra & 0xff: 0x80FF0000 gives {1.0, 0, 0, 128 / 255 ≈ 0.502}.
	 */
	public static float[] argbToFloats(int rgb) {
		return new float[] {((rgb & 0x00ff0000) >> 16) / 255.0f, ((rgb & 0x0000ff00) >> 8) / 255.0f, (rgb & 0x000000ff) / 255.0f, (((rgb & 0xff000000) >> 24) & 0xff) / 255.0f};
	}
	
	public static String textureAssetPath() {
		String assetPath;
		if (textureType != null && textureType.length() > 0) {
			assetPath = "fgeffect/" + textureType;
		} else {
			assetPath = "texture.png";
		}
		return assetPath;
	}
	
	/**
	 * Uses getRealSize, so the size covers the whole display including system bars, not only the
	 * app's area.
	 */
	public static Point getRealDisplaySize(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point outSize = new Point();
		display.getRealSize(outSize);
	    return outSize;
	}

	/**
	 * Decodes as RGB_565, two bytes per pixel and no alpha channel; returns null when the file is
	 * missing or can't be decoded.
	 */
	public static Bitmap loadFileBitmap(Context context, String filename) {
		InputStream is = null;
		try {
			is = context.openFileInput(filename);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}

	/**
	 * Chooses the flag source: ownflag.jpg from the files dir when the custom flag is on,
	 * otherwise an SVG texture parsed and rendered, or a bitmap texture asset, with
	 * textureNames[0] as the fallback for a texture that fails. Any failure up to decoding returns
	 * null. The image is then stretched to a width of 1024 (wider than tall) or 512 with the
	 * nearest power-of-two height, and flagWidth/flagHeight are set as a side effect.
	 */
	public static Bitmap loadFlagBitmap(Context context) {
		final AssetManager mgr = context.getAssets();
		boolean svgEnabled = false;
		SVG svgdoc = null;
		InputStream fs = null;
		Bitmap bm = null;
		try {
			if (customFlagEnabled) {
				logDebug("flag_custom: yes");
				fs = context.openFileInput(ownFlagName);
			} else {
				logDebug("flag_custom: no");
				String flagTexture = "texture.png";
				if (textureType != null && textureType.length() > 0) {				
					if (textureType.endsWith(".svg")) {
						svgEnabled = true;
						try {
							svgdoc = loadSvgDocument(context, "fgeffect/" + textureType);
						} catch (Exception e) {
							// Both a missing asset and a parse error end up here; a failure of the
							// fallback itself reaches the outer catch, which returns null.
							svgdoc = loadSvgDocument(context, "fgeffect/" + textureNames[0]);
						}
					} else {
						try {
							fs = mgr.open("fgeffect/" + textureType);
						} catch (Exception e) {
							// Only the name changes here; the stream is opened below because fs is
							// still null.
							flagTexture = "fgeffect/" + textureNames[0];
						}
					}
				}
				// Reached with texture.png when no texture type is set, or with the fallback name
				// after a failed open.
				if (!svgEnabled && fs == null) {
					fs = mgr.open(flagTexture);
				}
			}
			if (fs != null) {
				bm = BitmapFactory.decodeStream(fs);
			} else if (svgdoc != null) {
				bm = renderSvgToBitmap(svgdoc);
			} else {
				return null;
			}
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				fs.close();
			} catch (Exception e) {}
		}

		int bmW = bm.getWidth();
		int bmH = bm.getHeight();
		// The ratio only replaces the numbers used for sizing and the image is stretched to them;
		// 3:2 gives bmW 3 and bmH 2.
		if (customRatio.contains(":")) {
			String[] ratioWH = customRatio.split(":");
			bmW = Integer.parseInt(ratioWH[0]);
			bmH = Integer.parseInt(ratioWH[1]);
		}
		// Example for 2:1: bmSize 1024, computeTextureSize(1024, 2, 1) is 512, so the texture is
		// 1024 x 512 and the mesh 40 x 20. For 2:3: bmSize 512, the raw height 768 is as far from
		// 512 as from 1024, the tie goes to 1024, giving 512 x 1024 and a 26 x 40 mesh.
		final int bmSize = bmW > bmH ? 1024 : 512;
		final int scaledSize = computeTextureSize(bmSize, bmW, bmH);
		// scaleBitmap takes the height before the width.
		Bitmap texture = scaleBitmap(bm, scaledSize, bmSize);
		if (bmH < bmW) {
			flagWidth = 40;
			flagHeight = (int) (40 * ((float) bmH / bmW));
		} else {
			flagHeight = 40;
			flagWidth = (int) (40 * ((float) bmW / bmH));
		}

		// load colored flag
		final File colorFlagFile = new File(context.getFilesDir(), colorFlagName);
		// When this file exists and the custom photo is off, its image replaces the texture,
		// stretched to the texture's width and height; a decode or read error keeps the texture.
		colorFlagPath = colorFlagFile.getAbsolutePath();
		File f = new File(colorFlagPath);
		logDebug("svg2png check");
		if (!customFlagEnabled && f.exists()) {
			logDebug("svg2png exist");
			InputStream fs2 = null;
			try {
				fs2 = context.openFileInput(colorFlagName);
				logDebug("svg2png overlayed");
				Bitmap overlay = BitmapFactory.decodeStream(fs2);
				texture = scaleBitmap(overlay, texture.getHeight(), texture.getWidth());
			} catch (Exception ex) {
				logDebug("svg2png exp: " + ex.toString());
				ex.printStackTrace();
			}
			finally {
				try {
					fs2.close();
				} catch (Exception ex) {}
			}
		}

		return texture;
	}

	/**
	 * flagCacheFile regenerates the cache first, so each call redraws and rewrites the PNG before
	 * the URI is built.
	 */
	public static String flagCacheUri() {
		File f = flagCacheFile();
		return Uri.fromFile(f).toString();
	}
	
	/**
	 * Builds the flag texture and writes it as a PNG under flagCacheName in the files dir: the
	 * flag from loadFlagBitmap is copied into a mutable bitmap, the drawn layer is stretched over
	 * it, every pixel's alpha is rewritten from opacityLevel and the mask, the addon is multiplied
	 * in and the result is mirrored if asked. With checkSize false an existing cache returns true
	 * at once; with true it is always rebuilt. Any failure in the build returns false.
	 */
	public static boolean generateFlagTexture(Context context, boolean checkSize) {
		Bitmap bm_flag = null;
		InputStream fs_p = null;
		InputStream fs_d = null;
		FileOutputStream fout = null;
		String cacheName = flagCacheName(context);
		boolean alreadyExist = false;
		try {
			// The open succeeds only when the cache file exists; the stream is closed by the early
			// return or by the final finally.
			fs_d = context.openFileInput(cacheName);
			if (fs_d != null) {
				alreadyExist = true;
			}
		} catch (Exception e) {}

		if (alreadyExist && !checkSize) {
			try {
				fs_d.close();
			} catch (Exception e) {
			}

			return true;
		}

		try {
			AssetManager mgr = context.getAssets();
	
			// retrieve bitmap from the preference
			bm_flag = loadFlagBitmap(context);
			final int flagW = bm_flag.getWidth();
			final int flagH = bm_flag.getHeight();
	
			// create mutable bitmap
			Bitmap bitmap = Bitmap.createBitmap(flagW, flagH, Bitmap.Config.ARGB_8888);
			// The decoded flag is copied into an ARGB_8888 bitmap a canvas can draw on; the source
			// is recycled and bm_flag cleared so the same variable can hold the mask next.
			final Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(bm_flag, 0, 0, null);
			bm_flag.recycle();
			bm_flag = null;
	
			// Loads t.png as the mask, stretched to the flag's size when it differs; a failed open
			// or a null decode leaves bm_flag null, so the pixel pass below runs without a mask.
			try {
				// retrieve the image pattern bitmap
				fs_p = mgr.open("t.png");
				bm_flag = BitmapFactory.decodeStream(fs_p);
				if (bm_flag.getWidth() != flagW || bm_flag.getHeight() != flagH) {
					bm_flag = scaleBitmap(bm_flag, flagH, flagW);
				}
			} catch (Exception e) {
			}
	
			// draw supplementary image
			if (drawFlagEnabled && new File(drawFlagPath).exists()) {
				// The drawing is stretched over the whole flag with no blend mode, so its opaque
				// pixels cover the flag; a decode failure is printed and the flag kept.
				InputStream fs_d2 = null;
				try {
					fs_d2 = context.openFileInput(drawFlagName);
					Bitmap bm_flag2 = BitmapFactory.decodeStream(fs_d2);
					canvas.drawBitmap(bm_flag2, new Rect(0, 0, bm_flag2.getWidth(), bm_flag2.getHeight()), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
					bm_flag2.recycle();
				} catch (Exception e2) {
					e2.printStackTrace();
				} finally {
					try {
						fs_d2.close();
					} catch (Exception ex) {
					}
				}
			}
	
			// masking pattern
			final int[] fl = new int[flagW * flagH];
			bitmap.getPixels(fl, 0, flagW, 0, 0, flagW, flagH);
			// create new empty bitmap
			bitmap = Bitmap.createBitmap(flagW, flagH, Bitmap.Config.ARGB_8888);
			// Alpha rewrite into a fresh bitmap: a pixel that was transparent stays so, and with
			// the torn option a pixel whose mask pixel is fully transparent becomes transparent
			// too; every other pixel gets alpha opacityLevel * 255 * 10 / 100, 229 for the default
			// 9. Colour bits are kept. The shifted alphas are sign-extended but only compared with
			// 0.
			if (bm_flag != null) {
				final int[] fl2 = new int[fl.length];
				bm_flag.getPixels(fl2, 0, flagW, 0, 0, flagW, flagH);
				for (int y = 0; y < flagH; y++) {
					for (int x = 0; x < flagW; x++) {
						final int i = flagW * y + x;
						final int c = fl[i];
						final int tcol = fl2[i];
						final int ta = (tcol & 0xFF000000) >> 24;
						final int ca = (c & 0xFF000000) >> 24;
						if (ca == 0 || (tornEnabled && ta == 0)) {
							fl[i] = 0x00000000 | (c & 0x00ffffff);
						} else {
							final int a = opacityLevel * 255 * 10 / 100;
							fl[i] = (a << 24) | (c & 0x00ffffff);
						}
					}
				}
			} else {
				// Without a mask the torn option has no effect; only the flag's own alpha decides.
				for (int y = 0; y < flagH; y++) {
					for (int x = 0; x < flagW; x++) {
						final int i = flagW * y + x;
						final int c = fl[i];
						final int ca = (c & 0xFF000000) >> 24;
						if (ca == 0) {
							fl[i] = 0x00000000 | (c & 0x00ffffff);
						} else {
							final int a = opacityLevel * 255 * 10 / 100;
							fl[i] = (a << 24) | (c & 0x00ffffff);
						}
					}
				}
			}

			bitmap.setPixels(fl, 0, flagW, 0, 0, flagW, flagH);
	
			// apply addon
			if (!textureAddon.equals("")) {
				// The addon is stretched over the flag in multiply mode, where each channel, alpha
				// included, is the product of both images, so opaque white addon pixels leave the
				// flag as it is; a missing asset skips this step.
				try {
					InputStream fs_a = mgr.open("fgimage/" + textureAddon);
					Bitmap bm_addon = BitmapFactory.decodeStream(fs_a);
					fs_a.close();
					final Paint paint2 = new Paint();
					paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
					Canvas canvas2 = new Canvas(bitmap);
					canvas2.drawBitmap(bm_addon, new Rect(0, 0, bm_addon
							.getWidth(), bm_addon.getHeight()), new Rect(0, 0, bitmap
							.getWidth(), bitmap.getHeight()), paint2);
				} catch (Exception ex) {
				}
			}
	
			final Bitmap bm_out = flagFlip == 1 ? mirrorBitmap(bitmap) : bitmap;

			// The quality argument has no effect for PNG, which is lossless.
			fout = context.openFileOutput(cacheName, Context.MODE_PRIVATE);
			bm_out.compress(Bitmap.CompressFormat.PNG, 80, fout);
			logDebug("flagtexture final=" + bm_out.getWidth() + "x" + bm_out.getHeight());
		} catch (Exception ex) {
			logDebug("*** compress bitmap exp: " + ex.toString());
			ex.printStackTrace();
			return false;
		} finally {
			try {
				fs_p.close();
			} catch (Exception e) {
			}
			try {
				fout.close();
			} catch (Exception e) {
			}
			try {
				fs_d.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
	
	/**
	 * Returns an empty name when LiveBraveTo.apiKey() differs from LiveBraveTo.hashOfKey of the
	 * package name, otherwise the fixed cache file name.
	 */
	public static String flagCacheName(Context context) {
		if (!LiveBraveTo.apiKey().equals(LiveBraveTo.hashOfKey(context.getPackageName()))) {
			return "";
		} else {
			return "flagcachetxt.png";
		}
	}

	/**
	 * Works from the application context, so it can run without the activity; the texture is
	 * regenerated first, and the File is returned even when that failed.
	 */
	public static File flagCacheFile() {
		final Context context = App.getAppContext();
		generateFlagTexture(context, true);
		File folder = context.getFilesDir();
		return new File(folder, flagCacheName(context));
	}

	/**
	 * Derives the base package used by the store links. Names not ending in _free come back
	 * unchanged. With more than 100 textures the last segment is replaced by the lower-cased
	 * texture name without extension, so a.b.x_free with Flag.png gives a.b.flag; otherwise _free
	 * is cut, giving a.b.x. The texture branch needs textureType set and containing a dot.
	 */
	public static String getBasePackage(Context context) {
		String pkg = context.getPackageName();
		if (!pkg.endsWith("_free")) {
			return pkg;
		}
		String basePkg;
		if (textureNames != null && textureNames.length > 100) {
			String textureBase = textureType.substring(0, textureType.lastIndexOf("."));
			basePkg = pkg.substring(0, pkg.lastIndexOf(".") + 1) + textureBase.toLowerCase();
		} else {
			basePkg = pkg.substring(0, pkg.lastIndexOf("_free"));
		}
		return basePkg;
	}

	/**
	 * Empty, so every debug message in this class is dropped.
	 */
	public static void logDebug(String s) {
	}

	/**
	 * Stretches to exactly newWidth x newHeight without filtering, whatever the source's aspect
	 * ratio.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(((float) newWidth) / width, ((float) newHeight) / height);

		// recreate the new Bitmap
		return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	}

	/**
	 * Loads an SVG asset and makes it scale to any size: the first numeric width and height values
	 * are read, the first width attribute becomes 100%, and the first height attribute is replaced
	 * by a viewBox of those numbers when the file has none, or removed when it has one.
	 * width="300" height="200" without a viewBox becomes width="100%" viewBox="0 0 300.0 200.0". A
	 * missing asset gives readAssetText's null, and matching on it throws.
	 */
	public static SVG loadSvgDocument(Context context, String filename) throws SVGParseException {
		String svgString = readAssetText(context, filename);
		float orgw = 0;
		float orgh = 0;
		Pattern sizePattern = Pattern.compile("(width|height)=\"[0-9]+(?:\\.[0-9]+)?\"");
		Matcher sizeMatcher = sizePattern.matcher(svgString);
		while (sizeMatcher.find()) {
			String s = sizeMatcher.group();
			Log.d("SVG", "find WH: " + s);
			// width="2.0..."
			if (s.startsWith("width")) {
				// Seven characters skip the attribute name, equals sign and opening quote; the
				// last character is the closing quote, so width="300" yields 300.
				orgw = Float.parseFloat(s.substring(7, s.length() - 1));
			}
			// height="3.4..."
			if (s.startsWith("height")) {
				orgh = Float.parseFloat(s.substring(8, s.length() - 1));
			}
			if (orgw > 0 && orgh > 0)
				break;
		}
		// modify svg content
		String svgString2 = svgString.replaceFirst("width=\".*?\"", "width=\"100%\"");
		String svgString3 = svgString2.replaceFirst("height=\".*?\"", svgString2.indexOf("viewBox") < 0 ? "viewBox=\"0 0 "  + orgw + " " + orgh + "\"" : "");
		return SVG.getFromString(svgString3);
	}

	public static boolean assetExists(Context context, String filename) {
		AssetManager assets = context.getResources().getAssets();
		try {
			InputStream is = assets.open(filename);
			is.close();
			return true;
		}
		catch (IOException e) {
			return false;
		}	
	}

	/**
	 * Returns the power of two nearest to size * h / w, at least 1; ties go to the larger one
	 * because the test is strict. Size 1024 with 3:2 gives 682, which is 170 from 512 and 342 from
	 * 1024, so 512.
	 */
	public static int computeTextureSize(int size, double w, double h) {
		int rawSize = (int) (size * (h / w));
		rawSize = rawSize > 1 ? rawSize : 1;
		int lowerPower = highestPowerOfTwoAtMost(rawSize);
		if (Math.abs(lowerPower - rawSize) < Math.abs(lowerPower * 2 - rawSize)) {
			return lowerPower;
		} else {
			return lowerPower * 2;
		}
	}
	
	/**
	 * 768 gives 512 and 1 gives 1; values below 1 also give 1.
	 */
	public static int highestPowerOfTwoAtMost(int n) {
		int p = 1;
		while ((p * 2) <= n)
			p = p * 2;
		return p;
	}
	
	/**
	 * A 1080 x 2400 display counts as large; 800 x 1024 does not, since the test is strictly
	 * greater.
	 */
	public static boolean isLargeDisplay(Point displaySize) {
		return displaySize.x > 1024 || displaySize.y > 1024;
	}
	
	public static boolean isLargeScreen(Context context) {
		Point displaySize = getRealDisplaySize(context);
		return isLargeDisplay(displaySize);
	}
	
	public static String getSongPath(Context context) {
		// The song's file name in the files dir, written by SetMusic; "" (a path that never
		// exists) when none is set, so BGService falls back to the asset music.
		String name = readMusicName(context);
		return name == null || name.length() == 0 ? "" : new File(context.getFilesDir(), name).getAbsolutePath();
	}

	/**
	 * Returns the first line of the music name file, or the initial empty value when the file
	 * can't be opened; an empty file makes readLine return null.
	 */
	public static String readMusicName(Context context) {
		String value = "";
		InputStream is = null;
		try {
			is = context.openFileInput(musicFileName);
			if ( is != null ) {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bfr = new BufferedReader(isr);
				value = bfr.readLine();
			}
		} catch (Exception e) {
			logDebug("getSongName exp=" + e.toString());
			
		} finally {
			try {
				is.close();
			} catch (Exception ex) {}
		}
		return value;	
	}
	
	/**
	 * Appends the lines without their line breaks, so the text comes back on one line; returns
	 * null on any failure.
	 */
	public static String readAssetText(Context context, String filename) {
		try {
			StringBuilder buf=new StringBuilder();
			InputStream stream = context.getAssets().open(filename);
			BufferedReader in =
					new BufferedReader(new InputStreamReader(stream));
			String str;
	
			while ((str=in.readLine()) != null) {
				buf.append(str);
			}
	
			in.close();
			stream.close();
			return buf.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Resolves pickRandomFont's choice: null gives the default typeface; SYSB_ and SYSI_ name a
	 * system family after the fifth character, bold for B and bold italic otherwise, so SYSB_serif
	 * gives serif bold; a leading slash is an absolute path and anything else is loaded from ft/
	 * in the assets. The result is also kept in currentTypeface.
	 */
	public static Typeface loadTypeface(Context context) {
		String face = pickRandomFont(context);
		logDebug("******** font used: " + face);
		if (face == null) {
			currentTypeface = Typeface.DEFAULT;
		} else if (face.startsWith("SYSI_") || face.startsWith("SYSB_")) {
			currentTypeface = Typeface.create(face.substring(5), face.charAt(3) == 'B' ? Typeface.BOLD : Typeface.BOLD_ITALIC);
		} else {
			String path = "";
			if (face.startsWith("/")) {
				path = face;
			} else {
				path = "ft/" + face;
			}
			currentTypeface = TypefaceCache.getTypeface(context, path);
		}
		return currentTypeface;
	}
	
	/**
	 * Copies the set into an array and picks one element at random. Any failure, such as a null
	 * set or an empty one where nextInt(0) throws, returns null.
	 */
	public static String pickRandomFont(Context context) {
		String[] fonts = null;
		try  {
			logDebug("//// verse font num=" + fontChoices.size());
			fonts = new String[fontChoices.size()];
			Iterator it = fontChoices.iterator();
			int c = 0;
			while (it.hasNext()) {
				String font = (String) it.next();
				fonts[c] = font;
				c++;
			}
			return fonts[random.nextInt(fonts.length)];
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * With doRegister and any battery-driven option on, registers a new receiver that keeps
	 * isCharging and batteryLevelRatio current, then reads the sticky battery broadcast once so
	 * both hold values before the first update. Otherwise unregisters the stored receiver,
	 * ignoring errors such as it not being registered with this context.
	 */
	public static void registerBatteryReceiver(Context anyContext, boolean doRegister) {
		if ((batteryEnabled || powerBgEnabled || powerFlagEnabled || powerBgEffectEnabled || powerTextEnabled) && doRegister) {
			batteryReceiver = new BroadcastReceiver() {
				int level = -1;
				int scale = -1;
				int voltage = -1;
				int temp = -1;
				int status = -1;
				@Override
				public void onReceive(Context context, Intent intent) {
					level = intent.getIntExtra("level", -1);
					scale = intent.getIntExtra("scale", -1);
					temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
					voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
					status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					// A full battery also counts as charging, which keeps isPowerSaveActive false.
					isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
					batteryLevelRatio = (float) level / (float) scale;
				}

			};        
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			anyContext.registerReceiver(batteryReceiver, intentFilter);
			
			// get once
			Intent intent = anyContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			batteryLevelRatio = (float) level / (float) scale;
		} else {
    		if (batteryReceiver != null) {
    			try {
    				anyContext.unregisterReceiver(batteryReceiver);
    			} catch (Exception ex) {}
    		}
		}
	}
	
	/**
	 * Request codes: 1001 picks a background photo, 1002 opens the flag cropper, 1003 picks music.
	 * Music asks for READ_MEDIA_AUDIO above API 32 and every other case for READ_EXTERNAL_STORAGE.
	 * With the permission already granted the action runs at once; otherwise
	 * onRequestPermissionsResult runs it after a grant.
	 */
	private void requestMediaPermission(int requestCode) {
		String permission = Build.VERSION.SDK_INT > 32 && requestCode == 1003 ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
		if (ContextCompat.checkSelfPermission(this, permission)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				showRationale("Permission Needed", "Permission require to access phone storage.", permission, requestCode);
			} else {
				// No explanation needed, we can request the permission.
				requestPermissionFor(permission, requestCode);
			}
		} else {
			if (requestCode == 1001) {
				pickOwnPhoto();
			} else if (requestCode == 1003) {
				pickMusic();
			} else if (requestCode == 1002) {
				openCropper();
			}
		}
	}
	
	/**
	 * Uses code 1004; a grant needs no further step, while a denial unchecks the blow option in
	 * onRequestPermissionsResult.
	 */
	private void requestRecordPermission() {
		final String permission = Manifest.permission.RECORD_AUDIO;
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				showRationale("Permission Needed", "Permission require to access phone mic for blow function.", permission, 1004);
			} else {
				// No explanation needed, we can request the permission.
				requestPermissionFor(permission, 1004);
			}
		} else {
			// permission already granted
			Toast.makeText(this, "Permission already granted!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * On a grant runs the pending action. A denial, or an empty result from a cancelled request,
	 * unchecks the matching checkbox: music for 1003, custom flag for 1002, blow for 1004 and,
	 * through the initial key, custom background for 1001. Code 1005 opens the font picker on a
	 * grant and does nothing otherwise; other codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		String key = "keycustombackground";
		switch (requestCode) {
		case 1003:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				pickMusic();
				return;
			} else {
				// permission denied
				key = "keymusicon";
			}
			break;
		case 1001: 
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				pickOwnPhoto();
				return;
			}
			break;
		case 1002: 
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				openCropper();
				return;
			} else {
				// permission denied
				key = "keyflagcustom";
			}
			break;
		case 1004: 
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// permission was granted
				return;
			} else {
				// permission denied
				key = "keyblowoption";
			}
			break;
		case 1005:
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openFontPicker();
			}
			return;
		default:
			return;
		}

		final CheckBoxPreference cbp = (CheckBoxPreference) findPreference(key);
		cbp.setChecked(false);
	}

	/**
	 * Matches by substring against the manifest's requested permissions; false when none match or
	 * the lookup throws, which includes an app requesting no permissions.
	 */
	public static boolean hasPermissionRequest(Context context, String permission) {
		try {
		PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);        
		String[] perms = info.requestedPermissions;
		for (String perm : perms) {
			if (perm.indexOf(permission)>=0)
				return true;
	    }
		} catch (Exception ex) {}
		return false;
	}
	
	/**
	 * Code 1005: storage write access is asked for before the font picker opens.
	 */
	private void requestWriteStorage() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showRationale("Permission Needed", "Permission require to access phone storage.", Manifest.permission.WRITE_EXTERNAL_STORAGE, 1005);
			} else {
				// No explanation needed, we can request the permission.
				requestPermissionFor(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1005);
			}
		} else {
			openFontPicker();
		}
	}
	
	private void requestPermissionFor(String permission, int requestCode) {
		ActivityCompat.requestPermissions(this,
				new String[]{permission},
				requestCode);
	}

	/**
	 * The dialog has only an OK button, and only OK goes on to the system request.
	 */
	private void showRationale(String title, String message, final String permission, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Prompt the user once explanation has been shown
				requestPermissionFor(permission, requestCode);
			}
		});
		// Create the AlertDialog object and return it
		builder.create().show();
	}

	/**
	 * restore preferences to data member in LiveBraveTo
	 * to be called by wallpaper service upon preferences save
	 * can also be called to load preferences values
	 */
	public static void loadPreferences(SharedPreferences pref, Context context, String changedKey) {
		// The first call must pass a null key: that run lists the asset folders, and the getString
		// defaults below read backgroundNames[0], effectNames[0], textureNames[0] and
		// addonNames[0] even when a value is stored.
		if (changedKey == null) {
			// only on initial load
			// load background choices
			final AssetManager manager = context.getAssets();
			try {
				backgroundNames = manager.list("bgimage");
			} catch (Exception ex) {}

			// load effect choices
			try {
				// An effect name matching none of the words keeps resource id 0.
				effectNames = manager.list("bgeffect");
				effectResources = new int[effectNames.length];
				for (int i = 0; i < effectNames.length; i++) {
					if (effectNames[i].contains("Cloud")) {
						effectResources[i] = StringIds.cloud;
					} else if (effectNames[i].contains("Rain")) {
						effectResources[i] = StringIds.rain;
					} else if (effectNames[i].contains("Particle")) {
						effectResources[i] = StringIds.particle;
					} else if (effectNames[i].contains("Star")) {
						effectResources[i] = StringIds.star;
					} else if (effectNames[i].contains("Snow")) {
						effectResources[i] = StringIds.snow;
					} else if (effectNames[i].contains("Sakura")) {
						effectResources[i] = StringIds.sakura;
					} else if (effectNames[i].contains("Ribbon")) {
						effectResources[i] = StringIds.ribbon;
					} else if (effectNames[i].contains("Fireworks")) {
						effectResources[i] = StringIds.fireworks;
					}
				}
			} catch (Exception ex) {
			}

			try {
				textureNames = manager.list("fgeffect");
			} catch (Exception ex) { }

			try {
				addonNames = manager.list("fgimage");
			} catch (Exception ex) { }

			context.getPackageName();
		}

		// Once the initial load has run, premium builds ignore changes to every key except those
		// LiveBraveTo reports as unknown.
		if (null != changedKey && LiveBraveTo.isPremium(context) && !LiveBraveTo.isFreeKey(changedKey)) {
			return;
		}

		if (changedKey == null || "keyflagcustomratio2".equals(changedKey)) {
			customRatio = pref.getString("keyflagcustomratio2", context.getString(StringIds.ratio_default));
		}
		if (changedKey == null || "keyflagflip".equals(changedKey)) {
			flagFlip = pref.getBoolean("keyflagflip", false) ? 1 : 0;
		}
		
		if (changedKey == null || "keynotificationoption".equals(changedKey)) {
			notificationEnabled = pref.getBoolean("keynotificationoption", false);
		}
		
		if (changedKey == null || "keylanguage".equals(changedKey)) {
			englishLanguage = pref.getBoolean("keylanguage", true);
		}
		
		if (changedKey == null || "keyflagcustom".equals(changedKey)) {
			customFlagEnabled = pref.getBoolean("keyflagcustom", false);
		}

		if (changedKey == null || "keyflagdraw".equals(changedKey)) {
			drawFlagEnabled = pref.getBoolean("keyflagdraw", false);
		}

		if (changedKey == null || "keyflagsize".equals(changedKey)) {
			// The stored default 70 gives 0.71.
			flagSizeRatio = (pref.getInt("keyflagsize", 70) + 1.0f) / 100.0f;
		}
		if (changedKey == null || "keypin4corner".equals(changedKey)) {
			pin4Corner = pref.getBoolean("keypin4corner", false);
		}
		
		if (changedKey == null || "keyflagtilt".equals(changedKey)) {
			flagTilt = pref.getBoolean("keyflagtilt", true);
		}
		
		if (changedKey == null || "keyflagratio".equals(changedKey)) {
			flagRatioEnabled = pref.getBoolean("keyflagratio", false);
		}
		

		if (changedKey == null || "keychangebackground".equals(changedKey)) {
			changeBackgroundEnabled = pref.getBoolean("keychangebackground", false);
		}
		if (changedKey == null || "keychangeeffect".equals(changedKey)) {
			changeEffectEnabled = pref.getBoolean("keychangeeffect", false);
		}

		// 0 turns scrolling off; otherwise 1 / (7 - amount), so 3 gives 0.25 and 6 gives 1.
		if (changedKey == null || "keyscrollamount2".equals(changedKey)) {
			final int amount = pref.getInt("keyscrollamount2", 3);
			if (amount == 0) {
				scrollFactor = 0;
			} else {
				scrollFactor = 1.0f / (7 - amount);
			}
		}
		if (changedKey == null || "keyscrollspeed".equals(changedKey)) {
			// Stored counting from 0, so the default 4 becomes 5.
			scrollSpeed = pref.getInt("keyscrollspeed", 4) + 1;
		}
		if (changedKey == null || "keybackgroundpanorama".endsWith(changedKey)) {
			panoramaEnabled = pref.getBoolean("keybackgroundpanorama", false);
		}
		
		if (changedKey == null || "keyopacitylevel3".equals(changedKey)) {
			opacityLevel = pref.getInt("keyopacitylevel3", 9);
		}
		if (changedKey == null || "flag_translucent".equals(changedKey)) {
			translucentFlag = pref.getBoolean("flag_translucent", true);
		}
		if (changedKey == null || "keymusicon".equals(changedKey)) {
			musicOn = pref.getBoolean("keymusicon", false);
		}

		if (changedKey == null || "keylightoption".equals(changedKey)) {
			lightEnabled = pref.getBoolean("keylightoption", true);
		}
		if (changedKey == null || "keylightrgb".equals(changedKey)) {
			// Opaque white by default, giving {1, 1, 1, 1}.
			final int defaultLight = 0xffffffff;
			lightRgb = argbToFloats(pref.getInt("keylightrgb", defaultLight));
		}
		if (changedKey == null || "keylightbright".equals(changedKey)) {
			lightBrightness = pref.getInt("keylightbright", 100) / 100.0f;
		}
		if (changedKey == null || "keybackgroundoption4".equals(changedKey)) {
			selectedBackground = pref.getString("keybackgroundoption4", backgroundNames[0]);
		}
		if (changedKey == null || "keybackgroundeffect4".equals(changedKey)) {
			effectName = pref.getString("keybackgroundeffect4", effectNames[0]);
		}
		if (changedKey == null || "keybackgroundeffectcount".equals(changedKey)) {
			effectCount = pref.getInt("keybackgroundeffectcount", 0) + 1;
		}
		
		if (changedKey == null || "keyflagtexturetype2".equals(changedKey)) {
			// The default is evaluated on every run of this branch, so textureNames must be loaded
			// even when a texture is stored.
			textureType = pref.getString("keyflagtexturetype2", textureNames[0]);
		}
		if (changedKey == null || "keyflagtextureaddon2".equals(changedKey)) {
			textureAddon = pref.getString("keyflagtextureaddon2", addonNames[0]);
		}
		
		if (changedKey == null || "keyflagtorn".equals(changedKey)) {
			tornEnabled = pref.getBoolean("keyflagtorn", false);
		}
		
		if (changedKey == null || "keycustombackground".equals(changedKey)) {
			customBackgroundEnabled = pref.getBoolean("keycustombackground", false);
		}
		if (changedKey == null || "keyanimationoption2".equals(changedKey)) {
			animationOption = pref.getInt("keyanimationoption2", 1);
		}
		if (changedKey == null || "keydampfactorinv".equals(changedKey)) {
			// The default 40 gives 1 - 0.9 = 0.1.
			dampFactor = 1.0f - (pref.getInt("keydampfactorinv", 40) + 50) / 100.0f;
		}
		if (changedKey == null || "keywindctrloption".equals(changedKey)) {
			// The current static is the default, so a missing key keeps the value already loaded.
			windCtrlEnabled = pref.getBoolean("keywindctrloption", windCtrlEnabled);
		}
		if (changedKey == null || "keywindctrloption2".equals(changedKey)) {
			windCtrlEnabled2 = pref.getBoolean("keywindctrloption2", windCtrlEnabled2);
		}

		if (changedKey == null || "keybatteryoption".equals(changedKey)) {
			batteryEnabled = pref.getBoolean("keybatteryoption", false);
		}
		if (changedKey == null || "keyfingeroption".equals(changedKey)) {
			fingerEnabled = pref.getBoolean("keyfingeroption", false);
			// Finger, shake and blow each zero LiveBraveTo's sway values when switched on.
			if (fingerEnabled) {
				// disable the regular sensor
				LiveBraveTo.swayY=0;
				LiveBraveTo.swayX=0;
			}
		}
		if (changedKey == null || "keyshakeoption".equals(changedKey)) {
			shakeEnabled = pref.getBoolean("keyshakeoption", false);
			if (shakeEnabled) {
				// disable the regular sensor
				LiveBraveTo.swayY=0;
				LiveBraveTo.swayX=0;
			}
		}
		if (changedKey == null || "keyblowoption".equals(changedKey)) {
			blowEnabled = pref.getBoolean("keyblowoption", false);
			if (blowEnabled) {
				// disable the regular sensor
				LiveBraveTo.swayY=0;
				LiveBraveTo.swayX=0;
			}
		}

		if (changedKey == null || "keyforceright".equals(changedKey)) {
			forceRight = pref.getInt("keyforceright", 17) / 14.0f;
		}
		
		if (changedKey == null || "keyforceup".equals(changedKey)) {
			forceUp = pref.getInt("keyforceup", 4) / 14.0f;
		}

		if (changedKey == null || "keyforcein".equals(changedKey)) {
			forceIn = (pref.getInt("keyforcein", 7) + 1) * 5;
		}

		if (changedKey == null || "keywindyoption".equals(changedKey)) {
			windyAmount = pref.getInt("keywindyoption", 4) / 10.0f;			
		}
		
		if (changedKey == null || "keyraiseoption".equals(changedKey)) {
			raiseEnabled = pref.getBoolean("keyraiseoption", raiseEnabled);
		}
		if (changedKey == null || "keyheightoption3".equals(changedKey)) {
			// 0 is 20, 20 is 0
			heightOffset = 20 - pref.getInt("keyheightoption3", 20);
		}
		
		if (changedKey == null || "keytextshow".equals(changedKey)) {
			textShown = pref.getBoolean("keytextshow", true);
		}
		if (changedKey == null || "keytextflag".equals(changedKey)) {
			textFlagEnabled = pref.getBoolean("keytextflag", true);
		}
		if (changedKey == null || "keytextblink".equals(changedKey)) {
			textBlink = pref.getBoolean("keytextblink", true);
		}
		if (changedKey == null || "keytextoutline".equals(changedKey)) {
			textOutline = pref.getBoolean("keytextoutline", false);
		}
		if (changedKey == null || "keytexttrans".equals(changedKey)) {
			textTransparency = pref.getInt("keytexttrans", 50);
		}
		if (changedKey == null || "keytextcontent".equals(changedKey)) {
			textContent = pref.getString("keytextcontent", "");
			// Only a change to this single key sets textChanged; the full load leaves it as it
			// was.
			if (changedKey != null) {
				textChanged = true;
			}
		}
		if (changedKey == null || "keytextsize".equals(changedKey)) {
			textSize = pref.getInt("keytextsize", 50) / 100.0f;
			if (changedKey != null) {
				textChanged = true;
			}
		}
		if (changedKey == null || "keytextposition".equals(changedKey)) {
			textPosition = pref.getInt("keytextposition", 25) / 100.0f;
		}
		if (changedKey == null || "keytexttime".equals(changedKey)) {
			// The default 70 gives (100 - 70) * 100 = 3000.
			textTime = (100 - pref.getInt("keytexttime", 70)) * 100;
		}
		if (changedKey == null || "keytextcolor".equals(changedKey)) {
			// A stored colour wins; the default packs the current floats, so without one the
			// colour round-trips with truncation, 0.8 → 204 → 0.8.
			textColor = argbToFloats(pref.getInt("keytextcolor", packArgb(textColor[0], textColor[1], textColor[2], textColor[3])));
			if (changedKey != null) {
				textChanged = true;
			}
		}
		if (changedKey == null || "keytextbordercolor".equals(changedKey)) {
			textBorderColor = argbToFloats(pref.getInt("keytextbordercolor", packArgb(textBorderColor[0], textBorderColor[1], textBorderColor[2], textBorderColor[3])));
			if (changedKey != null) {
				textChanged = true;
			}
		}
		if (changedKey == null || "keytextshadowcolor".equals(changedKey)) {
			textShadowColor = argbToFloats(pref.getInt("keytextshadowcolor", packArgb(textShadowColor[0], textShadowColor[1], textShadowColor[2], textShadowColor[3])));
			if (changedKey != null) {
				textChanged = true;
			}
		}
		if (changedKey == null || "keytextfont".equals(changedKey)) {
			Set<String> def = new HashSet<>();
			def.add(fontFileName);
			fontChoices = pref.getStringSet("keytextfont", def);
		}
		if (changedKey == null || "keypowerbg".equals(changedKey)) {
			powerBgEnabled = pref.getBoolean("keypowerbg", false);
		}
		if (changedKey == null || "keypowerbgeffect".equals(changedKey)) {
			powerBgEffectEnabled = pref.getBoolean("keypowerbgeffect", false);
		}
		if (changedKey == null || "keypowertext".equals(changedKey)) {
			powerTextEnabled = pref.getBoolean("keypowertext", false);
		}
		if (changedKey == null || "keypowerflag".equals(changedKey)) {
			powerFlagEnabled = pref.getBoolean("keypowerflag", false);
		}
		if (changedKey == null || "keypowerlevel".equals(changedKey)) {
			powerLevel = pref.getInt("keypowerlevel", 20);
		}

		// Full-load extras: the fbg flag, the default text and the files-dir paths for the
		// background and quote files.
		if (changedKey == null) {
			AssetManager assets = context.getAssets();
			try {
				// fbgChecked ends up true whether or not fbg.txt exists.
				assets.open("fbg.txt").close();
				fbgChecked = true;
			} catch (Exception ex) {
				fbgChecked = true;
			}
			
			// if the user has no text, fill it with the package name
			if (textContent==null || textContent.length()==0) {
				// A package such as com.example.my_flag_free becomes "my flag": _free is removed,
				// underscores become spaces and the last dotted segment is kept. The text is then
				// committed back to keytextcontent.
				if (textContent==null || textContent.length()==0) {
					String pkg = context.getPackageName();
					pkg = pkg.replaceAll("_free", "");
					pkg = pkg.replaceAll("_", " ");
					textContent = pkg.substring(pkg.lastIndexOf(".")+1);
				}
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("keytextcontent", textContent);
				editor.commit();
			}
			
			customBackgroundEnabled = pref.getBoolean("keycustombackground", false);
			
			File folder = context.getFilesDir();
			File bgTmp = new File(folder, "bgtmp.jpg");
			File bg = new File(folder, "bg.jpg");
			File quoteFile = new File(folder, "quote");
			File quoteInfoFile = new File(folder, "quote_info.txt");
			bgTmpPath = bgTmp.getAbsolutePath();
			bgPath = bg.getAbsolutePath();
			quotePath = quoteFile.getAbsolutePath();
			quoteInfoPath = quoteInfoFile.getAbsolutePath();
		}
		
		onPrefsApplied();
	}

	/**
	 * Two passes: the first only reads the image size, the second decodes with the factor from
	 * computeSampleSize; returns null on any exception.
	 */
	public static Bitmap decodeScaledFile(String path, int sW, int sH) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = computeSampleSize(options, sW, sH);
			logDebug("sample size=" + options.inSampleSize);
			options.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(path, options);
		} catch (Exception ex) {
			logDebug("decode bitmap=" + ex.toString());
			bm = null;
		}
		return bm;
	}

	/**
	 * Once either side exceeds the target, the factor comes from the shorter side, rounded to
	 * nearest: 4000 x 3000 against 1024 x 1024 gives round(3000 / 1024) = 3. Images inside the
	 * target use 1.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
			int targetW, int targetH) {
		// Raw height and width of image
		int inSampleSize = 1;
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > targetH || width > targetW) {
			// use the ratio of the shorter side
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) targetH);
			} else {
				inSampleSize = Math.round((float) width / (float) targetW);
			}
		}

		return inSampleSize;
	}

	/**
	 * pack float RGBA to integer format supported by color picker library
	 */
	public static int packArgb(float r, float g, float b, float a) {
		// Each float in 0..1 is scaled by 255 and truncated, so 0.5 gives 127, and alpha goes to
		// the top byte. Values above 1 spill into the next channel's bits.
		return ((int) (r * 0xff)) << 16 | ((int) (a * 0xff)) << 24  |
				((int) (g * 0xff)) << 8 | (int) (b * 0xff);
	}

	/**
	 * The app name is used as the dialog title.
	 */
	public static void showAlertWithIntent(Activity activity, String msg, final Intent intent, final boolean doShowCancel, boolean finishIt) {
		showInfoDialog(activity, activity.getString(StringIds.app_name), msg, intent, doShowCancel, finishIt);
	}

	/**
	 * With doShowCancel the dialog has OK and a Cancel that does nothing; without it, only OK and
	 * the back key can't dismiss it. OK starts the intent if one is given and finishes the
	 * activity when finishIt is set.
	 */
	public static void showInfoDialog(final Activity activity, String title, String msg, final Intent intent, boolean doShowCancel, final boolean finishIt) {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setMessage(msg);
		alertDialog.setTitle(title);
		if (doShowCancel) {
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (intent != null) {
						activity.startActivity(intent);
					}
					if (finishIt)
						activity.finish();
				}
			});
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		} else {
			alertDialog.setCancelable(false);
			alertDialog.setButton(activity.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (intent != null) {
						activity.startActivity(intent);
					}
					if (finishIt)
						activity.finish();
				}
			});
		}
		alertDialog.show();
	}
	
    /**
     * Sections: 0 background, 1 background effect, 2 text, 3 flag. True only when not charging,
     * the battery is below powerLevel percent and that section's option is on; with powerLevel 20,
     * a ratio of 0.15 and powerFlagEnabled, section 3 gives true, while 0.20 gives false.
     */
    public static boolean isPowerSaveActive(int section) {
    	if (isCharging) return false;
    	
		if (batteryLevelRatio >=  (float) powerLevel / 100.0f) return false;
    	
    	if (section == 0 && powerBgEnabled) return true;
    	if (section == 1 && powerBgEffectEnabled) return true;
    	if (section == 2 && powerTextEnabled) return true;
    	if (section == 3 && powerFlagEnabled) return true;
    	
		return false;
    }
    
	/**
	 * adManager is only assigned at the end of onCreate.
	 */
	@Override
	public void onBackPressed() {
		adManager.allowInterstitial();
		Settings.logDebug("settings: onBackPressed()");
		finish();
	}

	private void openFontPicker() {
		Intent intent = new Intent(getBaseContext(), FontSelectActivity.class);
		intent.putExtra("PREF_KEY", "keytextfont"); // this is the preference key for advanced string set preference
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Base package for the store links opened by the donate, custom flag and custom background
		// handlers.
		final String pkg = getBasePackage(this);

		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Configuration config = resources.getConfiguration();
		// keylanguage on keeps the device locale, off forces English; the configuration changes
		// before the preference XML and layout load, so they pick it up.
		config.locale = englishLanguage ? Locale.getDefault() : new Locale("en");
		resources.updateConfiguration(config, dm);

		// Screens with neither side above 1024 px get 1024-pixel photo textures.
		if (!isLargeScreen(this)) {
			maxTextureSize = 1024;
		}
		// Every preference on this screen is stored in this named file; confirmReset clears the
		// same file.
		getPreferenceManager().setSharedPreferencesName("alwp_flag3d.450");
		getPreferenceManager().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);         
		addPreferencesFromResource(StyleIds.preferences);
		setContentView(LayoutIds.settings);

		TextView tv = (TextView) findViewById(ViewIds.marquee_text);
		tv.setSelected(true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears any shown notification with id 1.
		notificationManager.cancel(1);

		final AssetManager mgr = getAssets();
		// assetsFlagLoaded only records whether a flag.txt asset opens.
		InputStream is = null;
		try {
			is = mgr.open("flag.txt");
			assetsFlagLoaded = true;
		} catch (Exception ex) {
			assetsFlagLoaded = false;
		} finally {
			try {
				is.close();
			} catch (Exception ex) {}
		}
		
		// Files-dir paths used by the pickers and the flag code; they must be set before those
		// run.
		File folder = getFilesDir();
		File bgTmp = new File(folder, "bgtmp.jpg");
		File bg = new File(folder, "bg.jpg");
		bgTmpPath = bgTmp.getAbsolutePath();
		bgPath = bg.getAbsolutePath();

		File ownFlagTmp = new File(folder, ownFlagTmpName);
		File ownFlag = new File(folder, ownFlagName);
		ownFlagTmpPath = ownFlagTmp.getAbsolutePath();
		ownFlagPath = ownFlag.getAbsolutePath();

		File drawFlag = new File(folder, drawFlagName);
		drawFlagPath = drawFlag.getAbsolutePath();

		File colorFlag = new File(folder, colorFlagName);
		colorFlagPath = colorFlag.getAbsolutePath();

		// Opens an external web page in a browser.
		findPreference("keyhomepage").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/groups/examplegroup"));
						startActivity(browserIntent);
						return false;
					}
				});
		
		findPreference("keyreset").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						confirmReset();
						return false;
					}
				});          

		// The version name is appended to the title; a click shows the credits dialog whether or
		// not they changed.
		Preference pref = findPreference("keyversion");
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			pref.setTitle(pref.getTitle() + " " + version);
		} catch (Exception e) {
		}
		pref.setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showCreditsAndVersion(false);
						return false;
					}
				});
		
		
		findPreference("keyrateapp").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						String pkg = getPackageName();
						final Uri marketUri = Uri.parse("market://details?id=" + pkg);
						final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
						startActivity(marketIntent);
						return false;
					}
				});
		
		findPreference("keyselectphoto").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						pickOwnPhoto();
						return false;
					}
				});
		
		// Removed when LiveBraveTo.isPremium is false; otherwise a click opens the store page for
		// the base package.
		Preference donatePref = findPreference("keydonateversion");
		if (donatePref != null) {
			if (!LiveBraveTo.isPremium(this)) {
				final PreferenceCategory generalOptions = (PreferenceCategory) findPreference("generaloptions");
				generalOptions.removePreference(donatePref);
			} else {
				donatePref.setOnPreferenceClickListener(
						new OnPreferenceClickListener() {
							public boolean onPreferenceClick(Preference preference) {
								final Uri marketUri = Uri.parse("market://details?id=" + pkg);
								final Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
								startActivity(marketIntent);
								return false;
							}
						});
			}
		}
		
		findPreference("keyprivacy").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						final Uri uri = Uri.parse("https://www.app.example/privacy-policy/");
						final Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
						return true;
					}
				});


		// The picker starts from the stored floats packed with packArgb; OK updates the static at
		// once and saves the int, which loadPreferences turns back into floats with argbToFloats.
		// Live changes and Cancel do nothing.
		findPreference("keylightrgb").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						ColorPickerBuilder bldr = ColorPickerBuilder
						.with(Settings.this)
						.setTitle("");
						bldr.initialColor(Settings.packArgb(lightRgb[0], lightRgb[1], lightRgb[2], lightRgb[3]))
						.wheelType(ColorWheel.ColorShape.CIRCLE)
						.density(8)
						.setOnColorChangedListener(new ColorChangeListener() {
							@Override
							public void onColorChanged(int newColor) {
							}

						})
						.setPositiveButton(getString(android.R.string.ok), new ColorPickedListener() {
							@Override
							public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
								lightRgb = argbToFloats(selectedColor);

								Editor editor = findPreference("keylightrgb").getEditor();
								editor.putInt("keylightrgb", selectedColor);
								editor.commit();
							}
						})
						.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
							}
						})
						.build()
						.show();
						return false;
					}

				});
		
		// Same flow as the light colour, for the text colour.
		findPreference("keytextcolor").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						ColorPickerBuilder bldr = ColorPickerBuilder
						.with(Settings.this)
						.setTitle("");
						bldr.initialColor(Settings.packArgb(textColor[0], textColor[1], textColor[2], textColor[3]))
						.wheelType(ColorWheel.ColorShape.CIRCLE)
						.density(8)
						.setOnColorChangedListener(new ColorChangeListener() {
							@Override
							public void onColorChanged(int newColor) {
							}

						})
						.setPositiveButton(getString(android.R.string.ok), new ColorPickedListener() {
							@Override
							public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
								textColor = argbToFloats(selectedColor);

								Editor editor = findPreference("keytextcolor").getEditor();
								editor.putInt("keytextcolor", selectedColor);
								editor.commit();

							}
						})
						.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
							}
						})
						.build()
						.show();
						return false;
					}

				});
		
		// Up to API 29 the font picker waits for storage write permission; newer versions open it
		// directly.
		findPreference("keytextfont").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						if (Build.VERSION.SDK_INT <= 29) {
							requestWriteStorage();
						} else {
							openFontPicker();
						}
						return false;
					}

				});
		
		
		// Same flow as the light colour, for the shadow colour.
		findPreference("keytextshadowcolor").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						ColorPickerBuilder bldr = ColorPickerBuilder
						.with(Settings.this)
						.setTitle("");
						bldr.initialColor(Settings.packArgb(textShadowColor[0], textShadowColor[1], textShadowColor[2], textShadowColor[3]))
						.wheelType(ColorWheel.ColorShape.CIRCLE)
						.density(8)
						.setOnColorChangedListener(new ColorChangeListener() {
							@Override
							public void onColorChanged(int newColor) {
							}

						})
						.setPositiveButton(getString(android.R.string.ok), new ColorPickedListener() {
							@Override
							public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] allColors) {
								textShadowColor = argbToFloats(selectedColor);

								Editor editor = findPreference("keytextshadowcolor").getEditor();
								editor.putInt("keytextshadowcolor", selectedColor);
								editor.commit();

							}
						})
						.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
							}
						})
						.build()
						.show();
						return false;
					}

				});
		
		// The listener accepts every change as it is.
		CheckBoxPreference lightPref = (CheckBoxPreference) findPreference("keylightoption");
		lightPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return true;
			}
		});

		findPreference("keyselectmusic").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showMusicDialog();
						return false;
					}

				});

		
		// Each asset picker gets the folder, current choice, whether a none entry is offered and a
		// title; the result comes back in onActivityResult under its code: 5001 background, 5002
		// texture, 5003 addon, 5004 effect.
		findPreference("keybackgroundoption4").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						final Intent intent = new Intent(Settings.this, ImagePickerActivity.class);
						intent.putExtra("path", "bgimage");
						intent.putExtra("selected", selectedBackground);
						intent.putExtra("none", true);
						intent.putExtra("title", getString(StringIds.background_title));
						startActivityForResult(intent, 5001);
						
						return false;
					}
				});
		Preference texturePref = findPreference("keyflagtexturetype2");
		// With one texture or none there is nothing to choose, so the entry is removed.
		if (textureNames != null && textureNames.length > 1) {
			texturePref.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							final Intent intent = new Intent(Settings.this, ImagePickerActivity.class);
							intent.putExtra("path", "fgeffect");
							intent.putExtra("selected", textureType);
							intent.putExtra("none", false);
							intent.putExtra("title", getString(StringIds.flag_texture_title));
							startActivityForResult(intent, 5002);

							return false;
						}
					});

		} else {
			final PreferenceCategory flagOptions = (PreferenceCategory) findPreference("flagoptions");
			flagOptions.removePreference(texturePref);
		}

		final Preference addonPref = findPreference("keyflagtextureaddon2");
		// Same rule as the texture entry: one addon or none removes the entry.
		if (addonNames != null && addonNames.length > 1) {
			addonPref.setOnPreferenceClickListener(
					new OnPreferenceClickListener() {

						@Override
						public boolean onPreferenceClick(Preference preference) {
							final Intent intent = new Intent(Settings.this, ImagePickerActivity.class);
							intent.putExtra("path", "fgimage");
							intent.putExtra("selected", textureAddon);
							intent.putExtra("none", true);
							intent.putExtra("title", getString(StringIds.flag_addon_title));
							startActivityForResult(intent, 5003);

							return false;
						}
					});

		} else {
			final PreferenceCategory flagOptions = (PreferenceCategory) findPreference("flagoptions");
			flagOptions.removePreference(addonPref);
		}


		findPreference("keybackgroundeffect4").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						final Intent intent = new Intent(Settings.this, ImagePickerActivity.class);
						intent.putExtra("path", "bgeffect");
						intent.putExtra("selected", effectName);
						intent.putExtra("none", true);
						intent.putExtra("res", effectResources);
						intent.putExtra("item", effectNames);
						intent.putExtra("title", getString(StringIds.background_effect_title));
						startActivityForResult(intent, 5004);
						return false;
					}
				});


		// The listener shows the microphone warning when blowing is turned on; the entry is then
		// disabled and removed from the wind options, so it does not appear on this screen.
		final CheckBoxPreference blowPref = (CheckBoxPreference) findPreference("keyblowoption");
		blowPref.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (!blowWarningShown && (Boolean) newValue) {
							showBlowDialog(Settings.this, getString(StringIds.blow_title), AttrIds.blow_warning, getString(StringIds.blow_message));
						}
						return true;
					}
				});
		blowPref.setEnabled(false);
		final PreferenceCategory windoptions = (PreferenceCategory) findPreference("windoptions");
		windoptions.removePreference(blowPref);

		// When LiveBraveTo.isPremium is false, turning it on opens the preview or the cropper;
		// otherwise the change is refused and a dialog offers the store page.
		final CheckBoxPreference customFlagPref = (CheckBoxPreference) findPreference("keyflagcustom");
		customFlagPref.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (!LiveBraveTo.isPremium(Settings.this)) {
							if ((Boolean) newValue) {
								showFlagCustomDialog();
							}
							return true;
						} else {
							final Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + pkg));
							showAlertWithIntent(Settings.this, getString(StringIds.premium_required), intent, true, false);
							return false;
						}
					}
				});
		
		final CheckBoxPreference customDrawPref = (CheckBoxPreference) findPreference("keyflagdraw");
		customDrawPref.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if ((Boolean) newValue) {
							showDrawFlagDialog();				}
						return true;
					}
				});
		
		// Refused with the store dialog only when isPremium is true and fbgChecked is false;
		// otherwise turning it on opens the preview or the photo picker.
		CheckBoxPreference customBackgroundPref = (CheckBoxPreference) findPreference("keycustombackground");
		customBackgroundPref.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if (LiveBraveTo.isPremium(Settings.this) && !fbgChecked) {
							final Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + pkg));
							showAlertWithIntent(Settings.this, getString(StringIds.premium_required), intent, true, false);
							return false;							
						} else {
							if ((Boolean) newValue) {
								showCustomBackgroundDialog();
							}
						}
						return true;
					}
				});

		final CheckBoxPreference tornFlagPref = (CheckBoxPreference) findPreference("keyflagtorn");
		tornFlagPref.setOnPreferenceChangeListener(
				new OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						if ((Boolean) newValue) {
							showInfoDialog(Settings.this, getString(StringIds.torn_title), getString(StringIds.torn_message), null, false, false);
						}
						return true;
					}
				});
		
    	// The language toggle stays only when the device language contains one of localeCodes;
    	// changing it finishes and relaunches this activity with the same intent, so onCreate runs
    	// again.
    	Locale loc = Locale.getDefault();
    	String lang = loc.getLanguage().toLowerCase();
    	boolean localeOk = false;
    	for (int i=0; i < localeCodes.length; i++) {
    		if (lang.indexOf(localeCodes[i]) >= 0) {
    			localeOk = true;
    			break;
    		}
    	}
    	if (!localeOk) {
    		final CheckBoxPreference languagePref = (CheckBoxPreference) findPreference("keylanguage");
    		final PreferenceCategory generalOptions = (PreferenceCategory) findPreference("generaloptions");
    		generalOptions.removePreference(languagePref);
    	} else {
    		final CheckBoxPreference languagePref = (CheckBoxPreference) findPreference("keylanguage");
    		languagePref.setOnPreferenceChangeListener(
    				new OnPreferenceChangeListener() {
    					@Override
    					public boolean onPreferenceChange(Preference preference,
    							Object newValue) {
							final Intent intent = getIntent();
							finish();
							startActivity(intent);
    						return true;
    					}
    				});
    	}
    	
		findPreference("keyflagcustomratio2").setOnPreferenceClickListener(
				new OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						showRatioDialog();
						return true;
					}
				});
		
    	// The wind sliders start disabled when battery, finger, shake or blow is on, the same
    	// state onSharedPreferenceChanged keeps afterwards.
    	setWindPrefsEnabled(!(getPreferenceManager().getSharedPreferences().getBoolean("keybatteryoption", false) || 
    			getPreferenceManager().getSharedPreferences().getBoolean("keyfingeroption", false) ||
    			getPreferenceManager().getSharedPreferences().getBoolean("keyshakeoption", false) ||
    			getPreferenceManager().getSharedPreferences().getBoolean("keyblowoption", false)));

    	disableUnavailablePrefs();
		
		// autoopen 1 goes straight to music and 2 to the flag cropper, asking for the permission
		// first when needed; either way the screen closes once the result is in.
		finishAfterSetup = false;
		String autoOpen = getIntent().getStringExtra("autoopen");
		if ("1".equals(autoOpen)) {
			requestMediaPermission(1003);
			finishAfterSetup = true;
		} else if ("2".equals(autoOpen)) {
			requestMediaPermission(1002);
			finishAfterSetup = true;
		}
		adManager = AdManager.getInstance(this);
	}
	
	/**
	 * Disables the entries for LiveBraveTo.protectedKeys() only when isPremium is true; keys with
	 * no preference on this screen are skipped.
	 */
	public void disableUnavailablePrefs() {
		if (!LiveBraveTo.isPremium(this)) {
			return;
		}
		String[] targetPrefs = LiveBraveTo.protectedKeys();
		for (String key : targetPrefs) {
			Preference pref = findPreference(key);
			if (pref != null) {
				pref.setEnabled(false);
			}
		}
	}

	/**
	 * show the dialog and do task depending on answer
	 */
	public void showMusicDialog() {
		// Default deletes the saved music name so getSongPath returns an unusable path; Own Music
		// asks for audio access first and then opens SetMusic.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setMessage("Use default music or select own music?");
		alertDialog.setTitle("Choose Music");
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Default", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				deleteFile(musicFileName);
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Own Music", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestMediaPermission(1003);
			}
		});
		alertDialog.show();
	}
	
    /**
     * Creating bgtmp.jpg checks that the files dir is writable before the picker opens; a failure
     * shows an error or returns silently. The cropper gets maxTextureSize for both result
     * dimensions and returns under request code 0.
     */
    private void pickOwnPhoto() {
        try {
            File fTmp = new File(bgTmpPath);
    		fTmp.createNewFile();
    		if (!fTmp.exists()) {
    			Toast.makeText(this, StringIds.file_error, Toast.LENGTH_LONG).show();
    			return;
    		}
        } catch (Exception ex) {
            return;
        }

        startActivityForResult(ImageCropper.with(this)
        		.galleryOnly().crop().compress()
                        .maxResultSize(maxTextureSize, maxTextureSize, true).createIntent(), 0);
    }

    /**
     * With an existing bg.jpg, shows a preview with keep and change buttons and can only be closed
     * through them; otherwise goes straight to the picker.
     */
    private void showCustomBackgroundDialog() {
    	if (new File(bgPath).exists()) {
    		final Dialog dialog = new Dialog(this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(LayoutIds.preview_dialog);
    		ImageView preview = (ImageView) dialog.findViewById(ViewIds.preview_image);
    		preview.setImageBitmap(scaleBitmap(BitmapFactory.decodeFile(bgPath), 256, 256));
    		((Button) dialog.findViewById(ViewIds.button_keep)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		((Button) dialog.findViewById(ViewIds.button_change)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				pickOwnPhoto();
    			}
    		});
    		dialog.setCancelable(false);
    		dialog.show();
    	} else {
    		pickOwnPhoto();
    	}
    }

    /**
     * Same pattern for the custom flag, previewing ownflag.jpg at 256 x 128 before the cropper.
     */
    private void showFlagCustomDialog() {
    	if (new File(ownFlagPath).exists()) {
    		final Dialog dialog = new Dialog(this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(LayoutIds.preview_dialog);
    		ImageView preview = (ImageView) dialog.findViewById(ViewIds.preview_image);
    		preview.setImageBitmap(scaleBitmap(BitmapFactory.decodeFile(ownFlagPath), 128, 256));
    		((Button) dialog.findViewById(ViewIds.button_keep)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		((Button) dialog.findViewById(ViewIds.button_change)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    				openCropper();
    			}
    		});
    		dialog.setCancelable(false);
    		dialog.show();
    	} else {
    		openCropper();
    	}
    }

    private void showDrawFlagDialog() {
    	if (new File(drawFlagPath).exists()) {
    		final Dialog dialog = new Dialog(this);
    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		dialog.setContentView(LayoutIds.preview_dialog);
    		ImageView preview = (ImageView) dialog.findViewById(ViewIds.preview_image);
    		Bitmap drawn = scaleBitmap(BitmapFactory.decodeFile(drawFlagPath), 128, 256);
    		// The preview is the current flag texture at 256 x 128 with the drawing, stretched to
    		// the same size, drawn over it at the origin.
    		Bitmap flag = scaleBitmap(loadFlagBitmap(this), 128, 256);
    		// draw the drawn image over the flag
    		Bitmap combined = Bitmap.createBitmap(flag);
    		new Canvas(combined).drawBitmap(drawn, 0, 0, null);
    		preview.setImageBitmap(combined);
    		flag.recycle();
    		drawn.recycle();
    		((Button) dialog.findViewById(ViewIds.button_keep)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
    		((Button) dialog.findViewById(ViewIds.button_change)).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(Settings.this, FlagDraw.class);
    				startActivityForResult(intent, 200);
    				dialog.dismiss();
    			}
    		});
    		dialog.setCancelable(false);
    		dialog.show();
    	} else {
    		startActivityForResult(new Intent(this, FlagDraw.class), 200);
    	}
    }

    /**
     * Copies the picked image to bg.jpg.jpg, stretches it to a square of 2048 when it is at least
     * 2048 wide and maxTextureSize allows, else 1024, and saves it as JPEG at quality 95 in
     * bg.jpg; a 3000 x 2000 photo on a large screen becomes 2048 x 2048. Errors are swallowed, and
     * whether bg.jpg then exists decides between unchecking the option and setting
     * LWPService2.prefsChanged.
     */
    public void handleBackgroundResult(Intent data) {
    	final Uri imageUri = data.getData();
    	if (null != imageUri) {
        	try {
        		Settings.copyUriToFile(this, imageUri, "bg.jpg.jpg");
        		
        		final Bitmap picked = BitmapFactory.decodeFile(new File(getFilesDir(), "bg.jpg.jpg").getAbsolutePath());
        		if (picked != null) {
        			int newSize;
        			if (picked.getWidth() >= 2048 && Settings.maxTextureSize >= 2048) {
        				newSize = 2048;
        			} else {
        				newSize = 1024;
        			}
        			Settings.logDebug("temp texture resolution: " + picked.getWidth() + "x" + picked.getHeight() + ", size=" + newSize);
        			Bitmap scaled = Settings.scaleBitmap(picked, newSize, newSize);
        			// copy the temporary bitmap to the file
        			FileOutputStream fout = openFileOutput("bg.jpg", Context.MODE_PRIVATE);
        			scaled.compress(Bitmap.CompressFormat.JPEG, 95, fout);
        			fout.close();
        			scaled.recycle();
        		}
        		picked.recycle();
        	} catch (Exception ex) {
        	}

        	// check file existence
    		if (!new File(bgPath).exists()) {
            	final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keycustombackground");
            	if (cbp != null) cbp.setChecked(false);
    		} else {
    			LWPService2.prefsChanged = true;
    		}
    	}
    }
    
    /**
     * Request code 100; handleFlagResult copies the result into ownflag.jpg.
     */
    private void openCropper() {
        startActivityForResult(ImageCropper.with(this)
                .galleryOnly().crop().compress()
                 .maxResultSize(1024, 1024, false).createIntent(), 100);
    }
    
	/**
	 * Copies the picked image as it is into ownflag.jpg, which loadFlagBitmap reads when the
	 * custom flag is on; a null intent leaves the file alone and copy errors are printed.
	 */
	public void handleFlagResult(Intent intent, boolean repick) {
		if (intent != null) {
			try {
				Settings.copyUriToFile(this, intent.getData(), ownFlagName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pickMusic() {
		Intent intent = new Intent(this, SetMusic.class);
		startActivityForResult(intent, 300);
	}
	
	/**
	 * Offers the default entry and fixed W:H ratios as buttons in a scroll view, with the current
	 * ratio's button disabled. A tap stores the text in customRatio and keyflagcustomratio2 and
	 * closes the dialog, which sits at the bottom and takes 70% of each screen dimension.
	 */
	public void showRatioDialog() {
		final String[] ratios = new String[] {getString(StringIds.ratio_default), "1:1", "2:1", "1:2", "3:2", "2:3", "4:3", "5:3", "7:4",
				"7:5", "8:5", "10:7", "11:8", "19:10"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LinearLayout buttonList = new LinearLayout(this);
		buttonList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		buttonList.setOrientation(LinearLayout.VERTICAL);
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
		sv.addView(buttonList);
		
		for (int i = 0; i < ratios.length; i++) {
			final String item = ratios[i];
			Button btn = new Button(this);
			btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)); 
			btn.setText(item);
			if (item.equals(customRatio)) {
				btn.setEnabled(false);
			}
			buttonList.addView(btn);
		}
		builder.setView(sv);
		builder.setTitle(StringIds.ratio_title);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		final AlertDialog dialog = builder.create();
		
		// The click listeners are added after create so each one can dismiss the dialog it belongs
		// to.
		for (int i = 0; i < buttonList.getChildCount(); i++) {
			final Button button = (Button) buttonList.getChildAt(i);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Settings.customRatio = ((Button) v).getText().toString();
					Editor editor = findPreference("keyflagcustomratio2").getEditor();
					editor.putString("keyflagcustomratio2", Settings.customRatio);
					editor.commit();
		            dialog.dismiss();
				}
			});
		}
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		dialog.getWindow().setAttributes(params);
		dialog.show();
		int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
		int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
		dialog.getWindow().setLayout(dialogWidth, dialogHeight);
		sv.setScrollbarFadingEnabled(false);
	}
    
    /**
     * Each request code matches the launcher that used it: 0 and 1 background photo, 100 flag
     * crop, 200 drawing, 300 music, 5001 to 5004 the asset pickers, whose choice arrives in the
     * selected extra and is saved under its key.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("onactivityresult reqcode=" + requestCode + ", result=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Any result while in autoopen mode marks the setup as done for onResume.
        setupResultReceived = finishAfterSetup;

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
            	handleBackgroundResult(data);
            } else {
            	// need to disable the preference
            	final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keycustombackground");
            	cbp.setChecked(false);
            	
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
            	handleBackgroundResult(data);
            } else {
            	// need to disable the preference
            	final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keycustombackground");
            	cbp.setChecked(false);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
	        	handleFlagResult(data, true);
            } else {
            	final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keyflagcustom");
            	cbp.setChecked(false);
	        	}
        } else if (requestCode == 200 || requestCode == 300) {
        	
    		// A non-empty saved song name turns music on.
    		if (requestCode == 300) {
    			String songName = Settings.readMusicName(this);
    			if (songName != null && songName.length() > 0) {
	            	final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keymusicon");
	            	cbp.setChecked(true);
    			}
        		if (finishAfterSetup) {
        			logDebug("FINISH this Setting called");
        			finish();
        		}
        	}
        } else if (requestCode == 5001) {
        	selectedBackground = data.getStringExtra("selected");
        	Editor editor = findPreference("keybackgroundoption4").getEditor();
        	editor.putString("keybackgroundoption4", selectedBackground);
        	editor.commit();
        	logDebug("background selected=" + selectedBackground);
        } else if (requestCode == 5002) {
        	textureType = data.getStringExtra("selected");
        	Editor editor = findPreference("keyflagtexturetype2").getEditor();
            editor.putString("keyflagtexturetype2", textureType);
            editor.commit();
        } else if (requestCode == 5003) {
        	textureAddon = data.getStringExtra("selected");
        	Editor editor = findPreference("keyflagtextureaddon2").getEditor();
            editor.putString("keyflagtextureaddon2", textureAddon);
            editor.commit();
        	logDebug("Flag texture addon: " + textureAddon);
        } else if (requestCode == 5004) {
        	effectName = data.getStringExtra("selected");
        	Editor editor = findPreference("keybackgroundeffect4").getEditor();
            editor.putString("keybackgroundeffect4", effectName);
            editor.commit();
        	logDebug("bg effect selected: " + effectName);
        }
    }

	public static void copyUriToFile(Context context, Uri uri, String filename) throws Exception {
		File outFile = new File(context.getFilesDir(), filename);
		int len = 0;
		outFile.delete();
		// Copies in 1 KB chunks until end of stream. Any existing file is deleted first. Both
		// streams are closed, also on an error.
		try (InputStream is = context.getContentResolver().openInputStream(uri);
				FileOutputStream fos = new FileOutputStream(outFile)) {
			byte[] bfr = new byte[1024];
			while ((len = is.read(bfr)) > 0) {
				fos .write(bfr, 0, len);
			}
		}
	}
	
	/**
	 * Renders 1024 wide with the height kept in proportion, so a 300 x 200 document gives 1024 x
	 * 683. Without a usable size the viewBox is used, and failing that 100 x 50, which gives 1024
	 * x 512.
	 */
	public static Bitmap renderSvgToBitmap(SVG doc) {		
		float docW = doc.getDocumentWidth();
		float docH = doc.getDocumentHeight();
		logDebug("SVG doc w*h="+docW+"x"+docH);
		if (docW <= 0 || docH <= 0) {
			RectF docSize = doc.getDocumentViewBox();
			if (docSize != null && docSize.width()>0 && docSize.height()>0) {
				docW = docSize.width();
				docH = docSize.height();
			} else {
				docW = 100;
				docH = 50;
			}
		}
		logDebug("SVG doc w*h="+docW+"x"+docH);

		float ratioW = 1024.0f/docW;
		int texW = Math.round(docW*ratioW);
		int texH = Math.round(docH*ratioW);
		Bitmap bitmap = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888); 
		Canvas canvas = new Canvas(bitmap);
		RectF texSize = new RectF(0,0,texW,texH);
		doc.renderToCanvas(canvas, texSize);
		
		return bitmap;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (subtitleView != null) {
			handler.postDelayed(subtitleRotator, 100);
		}
		// The drawn-flag option is unchecked whenever its file is missing.
		if (!new File(drawFlagPath).exists()) {
			final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keyflagdraw");
			cbp.setChecked(false);
		}
		if (bannerAd != null) {
			bannerAd.resume();
		}
		// In autoopen mode the screen closes on the resume that follows the picker's result.
		if (finishAfterSetup) {
			if (setupResultReceived) finish();
		} else {
			// Outside autoopen mode the credits dialog only appears when this version's text was
			// just copied from the assets.
			showCreditsAndVersion(true);
		}
	}

	/**
	 * Reads the credits for the current version name from a .txt file of that name in the files
	 * dir. When it is missing, the asset of the same name is copied there and the text marked
	 * updated, so the dialog shows once per new version on resume and every time it is asked for
	 * from the version entry. An empty text shows nothing and loads no banner.
	 */
	private void showCreditsAndVersion(boolean isOnResume) {
		String s = "";
		final AssetManager mgr = getAssets();
		String versionName = null;
		InputStream fs = null;
		FileOutputStream fout = null;
		byte[] bfr = new byte[2056];
		int len = 0;
		try {
			final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception ex) {}

		boolean updated = false;
		try {
			// first check the local file
			fs = openFileInput(versionName + ".txt");
			// Read as characters, so a character split between two reads decodes whole.
			InputStreamReader reader = new InputStreamReader(fs);
			char[] chars = new char[bfr.length];
			while ((len = reader.read(chars)) > 0) {
				s += new String(chars, 0, len);
			}
			fs.close();
		} catch (Exception ex) {
			// fallback to asset, then write to file again
			try {
				fs = mgr.open(versionName + ".txt");
				fout = openFileOutput(versionName + ".txt", Context.MODE_PRIVATE);
				ByteArrayOutputStream credits = new ByteArrayOutputStream();
				while ((len = fs.read(bfr)) > 0) {
					fout.write(bfr, 0, len);
					credits.write(bfr, 0, len);
					
				}
				// Decoded once it is all read, so no character is split between two reads.
				s += credits.toString();
				fs.close();
				fout.close();
			} catch (Exception ex2) {
			} finally {
				try {
					fs.close();
				} catch (Exception ex3) {}
				try {
					fout.close();
				} catch (Exception ex3) {}
			}
			updated = true;
		}

		if (s.length() > 0) {
			s += "Source of photos of countries, flag image and flag music are from:\n" +
					WikiLinks.wikiUrl +
					"\n" + WikiLinks.flagUrl + "\n" + WikiLinks.anthemUrl + "\n" +
					"https://en.wikipedia.org/wiki/List_of_national_anthems\n" +
					"https://www.navyband.navy.mil/media/ceremonial\n" +
					"For more info, read here https://www.app.example/attributions/";
			
			// && binds first: the dialog shows when asked for directly, or on resume right after
			// the copy.
			if (updated && isOnResume || !isOnResume) {
				// show a dialog to inform the attribution of contents and the updates
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(getString(StringIds.app_name));
				TextView tv = new TextView(this);
				final SpannableString ss = new SpannableString(s);

				Linkify.addLinks(ss, Linkify.ALL);
				tv.setText(ss);
				// The second movement method replaces the first, so links are clickable and the
				// ScrollView handles scrolling.
				tv.setMovementMethod(ScrollingMovementMethod.getInstance());
				tv.setMovementMethod(LinkMovementMethod.getInstance());
				tv.setPadding(20, 20, 20, 20);
				tv.setVerticalScrollBarEnabled(true);
				ScrollView sv = new ScrollView(this);
				sv.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT));
				alertDialog.setView(sv);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// The banner loads once the dialog is closed, or right away when
								// no dialog is needed.
								if (bannerAd == null) {
									bannerAd = adManager.loadAdaptiveBanner((FrameLayout) findViewById(ViewIds.ad_container),
											Settings.this, AdManager.shouldShowNow() ? 1 : 0);
								}
							}
						});                                        

				WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
				params.gravity = Gravity.BOTTOM;
				alertDialog.getWindow().setAttributes(params);
				alertDialog.show();
				int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.99);
				int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.70);
				alertDialog.getWindow().setLayout(dialogWidth, dialogHeight);
			} else if (bannerAd == null) {
				bannerAd = adManager.loadAdaptiveBanner((FrameLayout) findViewById(ViewIds.ad_container), this,
						AdManager.shouldShowNow() ? 1 : 0);
			}
		}
	}

	/**
	 * Unchecks and disables finger, shake and blow together, or re-enables them without checking
	 * them; a missing preference throws and ends the step silently.
	 */
	private void setSensorPrefsDisabled(boolean disabled) {
		try {
			if (disabled) {
				CheckBoxPreference fingeroption = (CheckBoxPreference) findPreference("keyfingeroption");
				fingeroption.setChecked(false);
				fingeroption.setEnabled(false);
				CheckBoxPreference shakeoption = (CheckBoxPreference) findPreference("keyshakeoption");
				shakeoption.setChecked(false);
				shakeoption.setEnabled(false);
				CheckBoxPreference blowoption = (CheckBoxPreference) findPreference("keyblowoption");
				blowoption.setChecked(false);
				blowoption.setEnabled(false);
			} else {
				CheckBoxPreference fingeroption = (CheckBoxPreference) findPreference("keyfingeroption");
				fingeroption.setEnabled(true);
				CheckBoxPreference shakeoption = (CheckBoxPreference) findPreference("keyshakeoption");
				shakeoption.setEnabled(true);
				CheckBoxPreference blowoption = (CheckBoxPreference) findPreference("keyblowoption");
				blowoption.setEnabled(true);
			}
		} catch (Exception ex) {}

	}
	
	/**
	 * Force right and up follow enabled, and so does the windy slider; errors are swallowed.
	 */
	private void setWindPrefsEnabled(boolean enabled) {
		try {
		if (!enabled) {
			Preference forceRightPref = findPreference("keyforceright");
			forceRightPref.setEnabled(false);
			Preference forceUpPref = findPreference("keyforceup");
			forceUpPref.setEnabled(false);
		} else {
			Preference forceRightPref = findPreference("keyforceright");
			forceRightPref.setEnabled(true);
			Preference forceUpPref = findPreference("keyforceup");
			forceUpPref.setEnabled(true);
		}
		Preference windyPref = findPreference("keywindyoption");
		windyPref.setEnabled(enabled); 
		} catch (Exception ex) {}
	}

	/**
	 * Clears every value in the preferences file and runs a full reload, so the statics return to
	 * their defaults and the default text is written again.
	 */
	private void confirmReset() {
		new AlertDialog.Builder(this).setMessage(StringIds.reset_confirm)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// clear default preference data
				SharedPreferences pref = getSharedPreferences(
						"alwp_flag3d.450", Context.MODE_PRIVATE);
				Editor editor = pref.edit();
				editor.clear();
				editor.apply();
				Settings.loadPreferences(pref, Settings.this, null);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// User cancelled the dialog
			}
		}).create().show(); 
	}
	
	/**
	 * Pauses the banner and stops the subtitle loop before the activity pauses.
	 */
	@Override
	protected void onPause() {
		if (bannerAd != null) {
			bannerAd.pause();
		}
		if (subtitleView != null) {
			handler.removeCallbacks(subtitleRotator);
		}
		super.onPause();
	}
	
	/**
	 * Unregisters the listener added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (bannerAd != null) {
			bannerAd.destroy();
		}
		getPreferenceManager()
		.getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}


	/**
	 * OK goes on to the microphone permission request; Cancel unchecks the blow option.
	 */
	public void showBlowDialog(final Context context, String title, int blowWarningTitle, String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setMessage(msg);
		alertDialog.setTitle(title);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.ok),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					requestRecordPermission();					
				}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final CheckBoxPreference cbp = (CheckBoxPreference) findPreference("keyblowoption");
				cbp.setChecked(false);
			}
		});
		alertDialog.show();
	}

	/**
	 * Battery on, when isPremium is false, unchecks and disables the motion options and disables
	 * the wind sliders; finger, shake or blow disable the sliders while any of them is on. Keys
	 * that change the flag texture, background or text set LWPService2.prefsChanged.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		logDebug("Settings:onrefchanged, key="+key);
		if ("keybatteryoption".equals(key)) {
			boolean doDisable = sharedPreferences.getBoolean("keybatteryoption", false);
			if (!LiveBraveTo.isPremium(this)) {
				setSensorPrefsDisabled(doDisable);
				setWindPrefsEnabled(!doDisable);
			}
		} else if ("keyfingeroption".equals(key) || "keyshakeoption".equals(key) || "keyblowoption".equals(key)) {
			boolean doDisable = sharedPreferences.getBoolean("keyfingeroption", false) || 
					sharedPreferences.getBoolean("keyshakeoption", false) ||
					sharedPreferences.getBoolean("keyblowoption", false);
			setWindPrefsEnabled(!doDisable);
		} else if ("keyflagtexturetype2".equals(key) || "keyopacitylevel3".equals(key) || "keyflagtorn".equals(key) ||
				"keycustombackground".equals(key) || "keyflagcustom".equals(key) || "keyflagdraw".equals(key) || "keyflagratio".equals(key) ||
				"keyflagcustomratio2".equals(key) || "keyflagflip".equals(key) || "keytextsize".equals(key) || "keytextcolor".equals(key) ||
				"keytextbordercolor".equals(key) || "keytextshadowcolor".equals(key) || "keytextcontent".equals(key)) {
			LWPService2.prefsChanged = true;
		}
	}

}
