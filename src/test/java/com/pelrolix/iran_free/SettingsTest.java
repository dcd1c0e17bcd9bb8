/*
 * Tests the Settings preference screen and the static state of Settings. Some entries start
 * pickers and store their results, some open pages or dialogs, and the music entry runs through
 * SetMusic. FlagListPref, the value conversions in loadPreferences and the power-save rule are
 * also checked. Settings keeps its values in static fields filled by loadPreferences, so setUp
 * reloads them from the preferences file before each test and then builds a fresh activity. The
 * click and change helpers call a preference's listener directly and return the next started
 * intent, or null when nothing started.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.braveto.StringIds;
import app.braveto.ViewIds;
import braveto.CountryCodes;

/** The settings screen through its entries, SetMusic, FlagListPref, and the rules of loadPreferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;
    private SharedPreferences prefs;
    private ActivityController<Settings> controller;
    private Settings settings;

    @Before
    public void setUp() {
        com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true; // for LWPService2
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("alwp_flag3d.450", 0);
        // Loading with a null key reads every setting and replaces static values an earlier test
        // may have left.
        Settings.loadPreferences(prefs, app, null);
        controller = Robolectric.buildActivity(Settings.class).setup();
        settings = controller.get();
    }

    /**
     * Calls the click listener directly instead of clicking a list row, then returns the next
     * started intent, or null if none.
     */
    private Intent click(String key) {
        Preference p = settings.findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Passes true as the new value, requires the listener to accept it and returns any started
     * intent.
     */
    private Intent change(String key) {
        Preference p = settings.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, true));
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Idles after the press so work the button posts runs before the caller checks the results.
     */
    private static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the bytes to a cache file and returns its file URI, for result intents to carry as
     * picked content.
     */
    private Uri file(String name, byte[] content) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), content);
        return Uri.fromFile(f);
    }

    @Test
    public void pickersStoreTheirResults() {
        // Each pair is a preference key and the asset folder its picker opens. Only the fgeffect
        // picker is expected without the none slot.
        String[][] cases = {{"keybackgroundoption4", "bgimage"}, {"keyflagtexturetype2", "fgeffect"},
                {"keyflagtextureaddon2", "fgimage"}, {"keybackgroundeffect4", "bgeffect"}};
        for (String[] c : cases) {
            Intent i = click(c[0]);
            assertEquals(ImagePickerActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(c[1], i.getStringExtra("path"));
            assertEquals(!"fgeffect".equals(c[1]), i.getBooleanExtra("none", false));
            // The picker's selected extra must be stored under the key that started it.
            shadowOf(settings).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("selected", "x_" + c[1]));
            assertEquals("x_" + c[1], prefs.getString(c[0], null));
        }
        // Picking a background must also update the static selectedBackground.
        assertEquals("x_bgimage", Settings.selectedBackground);
        for (String key : new String[]{"keylightrgb", "keytextcolor", "keytextshadowcolor"}) {
            // All three colours are preset to opaque red (1, 0, 0, 1), so accepting each dialog
            // unchanged must store 0xffff0000.
            Settings.lightRgb = Settings.textColor = Settings.textShadowColor = new float[]{1, 0, 0, 1};
            click(key);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(key, 0xffff0000, prefs.getInt(key, 0));
        }
        click("keyflagcustomratio2");
        // The ratio dialog's view holds the choices in its first child, and the choice at index 4
        // must store 3:2.
        ViewGroup ratios = (ViewGroup) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        ratios.getChildAt(4).performClick();
        assertEquals("3:2", prefs.getString("keyflagcustomratio2", null));
    }

    @Test
    public void entriesOpenScreensPagesAndDialogs() {
        // The font entry passes its own key to the font screen as PREF_KEY.
        assertEquals("keytextfont", click("keytextfont").getStringExtra("PREF_KEY"));
        assertEquals("https://www.facebook.com/groups/examplegroup", click("keyhomepage").getDataString());
        assertEquals("market://details?id=com.pelrolix.iran_free", click("keyrateapp").getDataString());
        assertEquals("https://www.app.example/privacy-policy/", click("keyprivacy").getDataString());
        assertEquals(FlagDraw.class.getName(), change("keyflagdraw").getComponent().getClassName());
        // The torn option starts nothing and shows a message dialog instead.
        assertEquals(null, change("keyflagtorn"));
        assertEquals(app.getString(StringIds.torn_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // credits: shown on the first resume of this version only, and always from the entry
        int shown = ShadowDialog.getShownDialogs().size();
        // The count includes the credits shown during setup. A later resume must add no dialog,
        // while the version entry must add exactly one.
        assertTrue(shown > 0);
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        click("keyversion");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        prefs.edit().putBoolean("keyshakeoption", true).commit();
        // Turning shake on must disable the force-right entry through the preference listener.
        assertFalse(settings.findPreference("keyforceright").isEnabled());
        // The flag is cleared first, so only the text-content change can set it again.
        LWPService2.prefsChanged = false;
        prefs.edit().putString("keytextcontent", "x").commit();
        assertTrue(LWPService2.prefsChanged);

        prefs.edit().putInt("keyflagsize", 9).commit();
        // Loading flag size 9 moves flagSizeRatio off its default. The reset must then remove the
        // key and bring the ratio back to 0.71.
        Settings.loadPreferences(prefs, app, "keyflagsize");
        click("keyreset");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(prefs.contains("keyflagsize"));
        assertEquals(0.71f, Settings.flagSizeRatio, 1e-6);
    }

    @Test
    public void croppedPicturesBecomeBackgroundAndOwnFlag() throws Exception {
        // The first background asset supplies real image bytes for the cropped-picture results.
        byte[] image = app.getAssets().open("bgimage/" + app.getAssets().list("bgimage")[0]).readAllBytes();
        shadowOf(settings).receiveResult(change("keycustombackground"), Activity.RESULT_OK, new Intent().setData(file("p.png", image)));
        // A custom background result is written as bg.jpg in the files directory.
        assertTrue(new File(app.getFilesDir(), "bg.jpg").exists());

        shadowOf(settings).receiveResult(change("keyflagcustom"), Activity.RESULT_OK, new Intent().setData(file("p.png", image)));
        // The own flag must match the source byte for byte, so it is copied, not re-encoded.
        assertArrayEquals(image, Files.readAllBytes(new File(app.getFilesDir(), "ownflag.jpg").toPath()));
    }

    @Test
    public void ownMusicGoesThroughSetMusicAndDefaultForgetsIt() throws Exception {
        // With audio access granted, the own-music choice goes straight to SetMusic with no
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        click("keyselectmusic");
        press(AlertDialog.BUTTON_POSITIVE);
        Intent toSetMusic = shadowOf(settings).getNextStartedActivity();
        SetMusic setMusic = Robolectric.buildActivity(SetMusic.class, toSetMusic).setup().get();
        Intent ask = shadowOf(setMusic).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ask.getAction());
        assertEquals("audio/*", ask.getType());
        byte[] song = {1, 2, 3, 4};
        shadowOf(setMusic).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(file("anthem.ogg", song)));
        assertTrue(setMusic.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setMusic).getResultCode());
        // SetMusic copies the chosen audio to the song path, and the four bytes must match.
        assertArrayEquals(song, Files.readAllBytes(new File(Settings.getSongPath(app)).toPath()));
        // Reporting OK back to Settings must switch music on.
        shadowOf(settings).receiveResult(toSetMusic, Activity.RESULT_OK, null);
        assertTrue(((CheckBoxPreference) settings.findPreference("keymusicon")).isChecked());

        click("keyselectmusic");
        press(AlertDialog.BUTTON_NEGATIVE);
        // The negative choice goes back to the default music, and the stored music name must then
        // read as empty.
        assertEquals("", Settings.readMusicName(app));

        // A SetMusic started without extras still asks for audio, and cancelling that request must
        // finish it with RESULT_CANCELED.
        SetMusic backedOut = Robolectric.buildActivity(SetMusic.class).setup().get();
        shadowOf(backedOut).receiveResult(shadowOf(backedOut).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(backedOut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
    }

    @Test
    public void musicRationaleAsksForAudioAccess() {
        // With a rationale due, the own-music choice first shows a rationale dialog, and its OK
        // must request READ_MEDIA_AUDIO.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO, true);
        click("keyselectmusic");
        press(AlertDialog.BUTTON_POSITIVE); // own music
        press(AlertDialog.BUTTON_POSITIVE); // the rationale
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void autoOpenClosesOnlyAfterThePickersResult() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        // The autoopen extra makes Settings start SetMusic at once.
        ActivityController<Settings> auto = Robolectric.buildActivity(Settings.class,
                new Intent().putExtra("autoopen", "1")).setup();
        assertFalse(auto.get().isFinishing());
        Intent toSetMusic = shadowOf(auto.get()).getNextStartedActivity();
        assertEquals(SetMusic.class.getName(), toSetMusic.getComponent().getClassName());
        // Settings must stay open until the picker's result arrives. Only the resume after that
        // cancelled result finishes it.
        shadowOf(auto.get()).receiveResult(toSetMusic, Activity.RESULT_CANCELED, null);
        auto.pause().resume();
        assertTrue(auto.get().isFinishing());
    }

    @Test
    public void drawingOverAFlagIsPreviewedWhenADrawingExists() throws Exception {
        // the preview scales the flag and the drawing to 256 by 128 and draws the one over the other
        Bitmap flag = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        // A green flag and one blue pixel at (10, 10) in the drawing let the preview show the
        // drawing's pixel there and the flag at (20, 10).
        flag.eraseColor(0xff00ff00);
        try (FileOutputStream out = app.openFileOutput(Settings.ownFlagName, 0)) {
            flag.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the custom flag on and a drawing at drawFlagPath, the draw entry starts nothing and
        // opens the preview dialog.
        Settings.customFlagEnabled = true;
        Bitmap drawing = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        drawing.setPixel(10, 10, 0xff0000ff);
        try (FileOutputStream out = new FileOutputStream(Settings.drawFlagPath)) {
            drawing.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(null, change("keyflagdraw"));
        Bitmap preview = ((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog()
                .findViewById(ViewIds.preview_image)).getDrawable()).getBitmap();
        // The preview bitmap must still be usable while the dialog is showing.
        assertFalse(preview.isRecycled());
        assertEquals(0xff0000ff, preview.getPixel(10, 10));
        assertEquals(0xff00ff00, preview.getPixel(20, 10));
        // The change button in the preview must go on to FlagDraw.
        ShadowDialog.getLatestDialog().findViewById(ViewIds.button_change).performClick();
        assertEquals(FlagDraw.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreFlagsListsCountriesThatOpenTheirStorePage() {
        Intent more = settings.findPreference("keymoreflags").getIntent();
        FlagListPref list = Robolectric.buildActivity(FlagListPref.class, more).setup().get();
        PreferenceGroup countries = (PreferenceGroup) list.findPreference("flaglistpref");
        // There must be one row per country code. Accepting the first row's dialog opens the store
        // page whose package name is built from that code.
        assertEquals(CountryCodes.codes.length, countries.getPreferenceCount());
        Preference first = countries.getPreference(0);
        first.getOnPreferenceClickListener().onPreferenceClick(first);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.pelrolix." + CountryCodes.codes[0] + "_free",
                shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void loadPreferencesConvertsStoredValues() {
        // Each value exercises one conversion, and the two wind-control switches are set opposite
        // to each other so each must read its own key.
        prefs.edit().putInt("keyscrollamount2", 6).putInt("keydampfactorinv", 40).putInt("keytexttime", 70)
                .putInt("keyheightoption3", 5).putInt("keyflagsize", 99).putInt("keyforceright", 14)
                .putInt("keyforceup", 7).putInt("keyforcein", 7).putInt("keytextcolor", 0x80FF0000)
                .putBoolean("keywindctrloption", false).putBoolean("keywindctrloption2", true).commit();
        Settings.loadPreferences(prefs, app, null);
        float[] got = {Settings.scrollFactor, Settings.dampFactor, Settings.textTime, Settings.heightOffset,
                Settings.flagSizeRatio, Settings.forceRight, Settings.forceUp, Settings.forceIn};
        // The traced mappings are: scroll 6 to 1, damp 40 to 0.1, text time 70 to 3000, height 5
        // to 15, flag size 99 to 1, force right 14 to 1, force up 7 to 0.5 and force in 7 to 40.
        assertArrayEquals(new float[]{1, 0.1f, 3000, 15, 1, 1, 0.5f, 40}, got, 1e-6f);
        // 0x80FF0000 unpacks to red with alpha 128/255.
        assertArrayEquals(new float[]{1, 0, 0, 128 / 255f}, Settings.textColor, 1e-6f);
        assertFalse(Settings.windCtrlEnabled);
        assertTrue(Settings.windCtrlEnabled2);

        // a change reads only its own key; scroll amount 0 turns scrolling off
        prefs.edit().putInt("keyscrollamount2", 0).putInt("keyflagsize", 0).commit();
        Settings.loadPreferences(prefs, app, "keyscrollamount2");
        assertEquals(0f, Settings.scrollFactor, 0);
        // flagSizeRatio keeps the 1 from the earlier load, though flag size was set to 0, so the
        // other key was not read.
        assertEquals(1f, Settings.flagSizeRatio, 1e-6);

        // a missing colour keeps the loaded one, packed with truncation
        Settings.textShadowColor = new float[]{0.8f, 0.5f, 0, 1};
        Settings.loadPreferences(prefs, app, "keytextshadowcolor");
        // Packing truncates each channel: 0.8 times 255 is 204, or 0xCC, and 0.5 times 255 is
        // 127.5, kept as 0x7F. Reloading therefore turns 0.5 into 127/255.
        assertEquals(0xFFCC7F00, Settings.packArgb(0.8f, 0.5f, 0, 1));
        assertArrayEquals(new float[]{0.8f, 127 / 255f, 0, 1}, Settings.textShadowColor, 1e-6f);
    }

    @Test
    public void powerSaveOnlyForEnabledSectionsBelowTheLevelWhenNotCharging() {
        // Power level 20 is compared with the battery ratio, so 0.1 is under the level and 0.2,
        // equal to it, is not.
        Settings.powerLevel = 20;
        Settings.powerBgEnabled = true;
        Settings.powerTextEnabled = Settings.isCharging = false;
        Settings.batteryLevelRatio = 0.1f;
        // With only the background flag enabled, section 0 turns on at 10 percent while section 2
        // stays off.
        assertTrue(Settings.isPowerSaveActive(0));
        assertFalse(Settings.isPowerSaveActive(2));
        Settings.batteryLevelRatio = 0.2f;
        assertFalse(Settings.isPowerSaveActive(0));
        Settings.batteryLevelRatio = 0.1f;
        // Charging must turn power saving off even at a low level.
        Settings.isCharging = true;
        assertFalse(Settings.isPowerSaveActive(0));
    }
}
