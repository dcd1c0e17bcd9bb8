/*
 * Runs the app's main menu screen. onCreate sets a fullscreen window, may switch the resources to
 * an English locale, loads stored preferences through Settings, inflates the menu and wires its
 * click handlers. It then calls openMenu, which reveals the buttons with staggered animations and
 * shows the current notes once per app version before the ad banner is created. Choosing an own
 * flag works through static paths in Settings: the select button fills them in, showPreviewDialog
 * checks them, and the gallery picker returns with request code 100. The picked image is then
 * copied to Settings.ownFlagName, and Flag3D is started with the custom-flag preference set.
 */
package com.pelrolix.iran_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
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

import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import imagepicker.ImageCropper;
import app.braveto.R;

public class FlagStart extends BaseActivity {


    /**
     * Set to true at the end of animateMenuButtons so the buttons animate only once per instance;
     * onCreate resets it to false before openMenu runs.
     */
    boolean animationsPlayed;

    /**
     * Container of the menu buttons, made visible by animateMenuButtons; found in onCreate before
     * openMenu needs it.
     */
    LinearLayout menuLayout;

    /**
     * Start container that animateMenuButtons hides once the menu appears.
     */
    LinearLayout startLayout;

    /**
     * Picks one of two dialogs depending on whether a flag image already exists at
     * Settings.ownFlagPath, so the btnSelectOwn handler must set that path first. With an image,
     * the user either keeps it, which starts Flag3D in custom mode, or opens the gallery picker;
     * without one, a warning leads to the picker.
     */
    private void showPreviewDialog() {

        final Dialog dialog;
        File ownFlag=new File(Settings.ownFlagPath);
        if(ownFlag.exists()) {

            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.flagselectdialog);
            ImageView ownFlagIv=(ImageView)dialog.findViewById(R.id.ownflagimageview);

            // Scaled with the same half-to-full pair of sizes that handleCropResult uses when
            // saving, so the preview keeps the stored image's proportions.
            Bitmap flagBm=BitmapFactory.decodeFile(Settings.ownFlagPath);
            flagBm=Settings.scaleBitmap(flagBm,128,256);
            ownFlagIv.setImageBitmap(flagBm);


            Button cancel=(Button)dialog.findViewById(R.id.cancelbutton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Keeps the existing image: Flag3D is started with the custom-flag preference
                    // written as true.
                    startFlag3D(true);
                }
            });

            Button selectNew=(Button)dialog.findViewById(R.id.selectbutton);
            selectNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    pickImage();
                }
            });


            // Back and outside touches do nothing, so the dialog closes only through one of its
            // two buttons.
            dialog.setCancelable(false);

        }
        else {
            // No stored image: an AlertDialog stays cancelable by default, so backing out skips
            // the picker and nothing else happens.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            dialog = alertDialog;
            alertDialog.setMessage(getString(R.string.userflagnotfoundselectimage));
            alertDialog.setTitle(getString(R.string.warning));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    pickImage();

                }
            });
        }
        // Both branches assign dialog, which lets the final local be shown here.
        dialog.show();


    }

    /**
     * getRealSize gives the full pixel size of the default display in its current orientation,
     * including areas covered by system bars.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        return screenSize;
    }


    public static boolean isLargeScreen(Context context)
    {
        Point screenSize = getScreenSize(context);
        return isLargeDisplay(screenSize);
    }

    /**
     * Strict test on either side: 1080 by 1920 is large because 1920 exceeds 1024, while 600 by
     * 1024 is not.
     */
    public static boolean isLargeDisplay(Point screenSize) {
        return screenSize.x > 1024 || screenSize.y > 1024;
    }


    /**
     * With true, stores keyflagcustom as true in the same preferences file that onCreate loads;
     * with false, the stored value is left as it was. Flag3D is started in both cases.
     */
    private void startFlag3D(boolean ownFlag)
    {
        if (ownFlag)
        {
            SharedPreferences pref=getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=pref.edit();
            editor.putBoolean("keyflagcustom", ownFlag);
            // commit writes synchronously, so the value is on disk before Flag3D is launched.
            editor.commit();

        }

        Intent intent=new Intent(this,Flag3D.class);

        startActivity(intent);

    }


    /**
     * Request code 100 sends the result to handlePickedImage through onActivityResult. Also called
     * after permission request 1002 is granted.
     */
    private void pickImage()
    {
        startActivityForResult(ImageCropper
                .with(this)
                .galleryOnly()
                .crop()
                .compress()
                .createIntent(), 100);
    }

    /**
     * Durations, not delays, are staggered, so later buttons finish appearing later. With flag.svg
     * present: color 500 ms, 3D 600, own flag 700, wave 800, wallpaper 900, settings 1000; without
     * it the color button is hidden and the rest run 500 to 900.
     */
    private void animateMenuButtons() {


        if (animationsPlayed)
            return;
        menuLayout.setVisibility(View.VISIBLE);
        startLayout.setVisibility(View.GONE);

        int nextDelay=500;
        // The color button is offered only when the flag.svg asset exists; otherwise it is removed
        // from the layout.
        if (Settings.assetExists(this,"flag.svg")) {
            Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
            loadAnimation.setDuration(nextDelay);
            Button btnColor=(Button)findViewById(R.id.colorbutton);
            btnColor.setVisibility(View.VISIBLE);
            btnColor.startAnimation(loadAnimation);
            nextDelay+=100;
        }
        else
        {
            Button btnColor=(Button)findViewById(R.id.colorbutton);
            btnColor.setVisibility(View.GONE);

        }

        Animation loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        loadAnimation.setDuration(nextDelay);
        Button btn3D=(Button)findViewById(R.id.btn3D);
        btn3D.setVisibility(View.VISIBLE);
        btn3D.startAnimation(loadAnimation);

        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        loadAnimation.setDuration(nextDelay+100);
        Button btnSelectOwn=(Button)findViewById(R.id.btnSelectOwn);
        btnSelectOwn.setVisibility(View.VISIBLE);
        btnSelectOwn.startAnimation(loadAnimation);


        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        loadAnimation.setDuration(nextDelay+200);
        Button btnFlagWave=(Button)findViewById(R.id.btnFlagAnimation);
        btnFlagWave.setVisibility(View.VISIBLE);
        btnFlagWave.startAnimation(loadAnimation);


        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        loadAnimation.setDuration(nextDelay+300);
        Button btnStartWallpaper=(Button)findViewById(R.id.btnStartWp);
        btnStartWallpaper.setVisibility(View.VISIBLE);
        btnStartWallpaper.startAnimation(loadAnimation);

        loadAnimation = AnimationUtils.loadAnimation(this, R.anim.appear);
        loadAnimation.setDuration(nextDelay+400);
        Button btnSettings=(Button)findViewById(R.id.btnSettings);
        btnSettings.setVisibility(View.VISIBLE);
        btnSettings.startAnimation(loadAnimation);


        // Set only after all buttons are started, so an early return above never leaves the flag
        // set with the menu hidden.
        animationsPlayed=true;
    }

    // Shows the notes of the current version. The stored copy is used if present,
    // otherwise the notes are copied from the assets and count as new.
    private void showNotes(boolean onlyIfNew)
    {
        // Collects the notes text from either source; an empty result means no dialog.
        String str="";
        AssetManager am=getAssets();
        // Asset notes are read through this 2056-byte buffer, stored notes in chunks of as many
        // characters.
        byte [] data=new byte[2056];
        FileOutputStream fop=null;
        FileInputStream fip=null;

        // True only when the stored copy could not be read, which is how a first start of a
        // version is recognised.
        boolean showAlert=false;
        try {
            String version = "";
            String tmpStr = "";
            // Stays false when the version is unknown, so the asset path is then tried with the
            // bare file name.
            boolean storedRead = false;
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                try {
                    fip=openFileInput(version+".tou.txt");
                    // Read as characters, so a character split between two reads decodes whole.
                    InputStreamReader reader=new InputStreamReader(fip);
                    char[] chars=new char[data.length];
                    int len=0;
                    while ((len=reader.read(chars))>0)
                    {
                        str+=new String(chars,0,len);
                    }
                    // Closed again in finally; the second close failing is swallowed there.
                    fip.close();
                    storedRead = true;

                } catch (Exception ex) {
                    // Keeps any text read before the failure; the asset text is then appended
                    // after it.
                    tmpStr = str;
                }
            } catch (Exception ex) {
                // version unknown: the unversioned notes file is used
            }
            if (!storedRead) {
                try {
                    InputStream assetStream = am.open(version+".tou.txt");
                    // Opened only after the asset opened, so the stored copy that later calls read
                    // exists only when an asset was found.
                    fop = openFileOutput(version+".tou.txt", MODE_PRIVATE);

                    int len = 0;
                    ByteArrayOutputStream notes = new ByteArrayOutputStream();

                    while ((len = assetStream.read(data)) > 0) {
                        fop.write(data, 0, len);
                        notes.write(data, 0, len);
                    }
                    // Decoded once it is all read, so no character is split between two reads.
                    tmpStr+=notes.toString();
                    assetStream.close();
                    fop.close();
                } catch (Exception ex) {

                }
                str = tmpStr;
                // The notes count as new even when the asset copy failed. With no text, however,
                // no dialog is shown.
                showAlert=true;
            }
        }finally{
            // fip or fop may still be null here; the resulting exception is caught and ignored.
            try{fip.close();}catch(Exception ex){}
            try{fop.close();}catch(Exception ex){}
        }
        if (str.length()>0) {
            // Example: on the second start of a version the stored copy is read, showAlert stays
            // false, and openMenu's call only creates the banner. A click on the notes link passes
            // false and always shows the dialog.
            if (!showAlert && onlyIfNew)
            {
                // The null check keeps a single banner however often this runs.
                if (adView==null)
                    adView=adBanner.createBanner((FrameLayout) findViewById(R.id.main_lay),this);

                return;
            }
            final AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle(getString(R.string.notes));
            TextView tvInfo=new TextView(this);
            tvInfo.setText(Html.fromHtml(str));
            tvInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
            // Replaces the scrolling method just set; LinkMovementMethod extends
            // ScrollingMovementMethod, so the text both scrolls and has clickable links.
            tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

            int margin=20;
            tvInfo.setPadding(margin,margin,margin,margin);
            tvInfo.setVerticalScrollBarEnabled(true);

            // Long notes scroll inside this view, which fills the dialog.
            ScrollView sv=new ScrollView(this);
            sv.addView(tvInfo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            alert.setView(sv);

            alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                    // After the automatic notes, the banner appears only once the user confirms
                    // them.
                    if (adView==null)
                        adView=adBanner.createBanner((FrameLayout) findViewById(R.id.main_lay),FlagStart.this);

                }
            });

            // The dialog sits at the bottom edge of the screen.
            WindowManager.LayoutParams params=alert.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM;
            alert.getWindow().setAttributes(params);


            alert.show();
            double percentWidth = 0.99;
            double percentHeight = 0.7;
            // Example: a 1080 by 1920 display gives a dialog of 1069 by 1344 pixels.
            int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * percentWidth);
            int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * percentHeight);

            // the size is set once the dialog is shown
            alert.getWindow().setLayout(dialogWidth, dialogHeight);
        } else if (adView==null) {
            // no notes to show: the banner is created directly
            adView=adBanner.createBanner((FrameLayout) findViewById(R.id.main_lay),this);
        }
    }

    public void setupListeners()
    {

        ((Button)findViewById(R.id.btnFlagAnimation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always opens the waving flag with FlagWaverActivity's default session.
                Intent intent = new Intent(FlagStart.this, FlagWaverActivity.class);
                intent.putExtra("session", FlagWaverActivity.defaultSession);
                startActivity(intent);

            }
        });


        ((Button)findViewById(R.id.btnStartWp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The live wallpaper component is the application's package with the
                    // LWPService2 class itself, so it follows any rename or package move.
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    String pkg = getPackageName();
                    String cls = LWPService2.class.getCanonicalName();
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(pkg, cls));
                    startActivity(intent);

                    // Reported only when the wallpaper preview started without an exception.
                    adBanner.onWallpaperStart();

                } catch (Exception ex) {

                    try {
                        // fall back to the live wallpaper chooser with instructions
                        String htmlPage = getString(R.string.instruction_step1)+" "+getString(R.string.instruction_step3);

                        // Reached when the direct wallpaper intent throws, for example when no
                        // activity handles it; the instruction text comes with the general chooser
                        // intent.
                        Settings.showAlertWithIntent(FlagStart.this,htmlPage, new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), true,true);
                    } catch (Exception ex2) {
                        // Last resort when even the fallback throws: a plain message with no
                        // intent.
                        Settings.showAlertWithIntent(FlagStart.this,getString(R.string.app_cannotstart), null, false,false);

                    }
                }

            }
        });

        ((Button)findViewById(R.id.colorbutton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FlagStart.this,FlagColor.class);
                startActivity(intent);
            }
        });

        ((Button)findViewById(R.id.btn3D)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default flag: the custom-flag preference is not touched.
                startFlag3D(false);
            }
        });

        ((Button)findViewById(R.id.btnSelectOwn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openFileOutput writes into getFilesDir(), so these paths point at the file
                // handleCropResult saves under Settings.ownFlagName.
                File filesDir=getFilesDir();
                File imageTmpFile=new File(filesDir,Settings.ownFlagTmpName);
                File imageFile=new File(filesDir,Settings.ownFlagName);

                Settings.ownFlagTmpPath=imageTmpFile.getAbsolutePath();
                Settings.ownFlagPath=imageFile.getAbsolutePath();

                showPreviewDialog();

            }
        });

        ((Button)findViewById(R.id.btnSettings)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(FlagStart.this,Settings.class);
                startActivity(intent);
            }
        });

        ((TextView)findViewById(R.id.scrolling_text)).setSelected(true);

        TextView tvNotes=(TextView)findViewById(R.id.linknotes);
        String linkNotesText="<u>"+getString(R.string.notes)+"</u>";
        tvNotes.setText(Html.fromHtml(linkNotesText));
        tvNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false forces the dialog even when the notes were already seen.
                showNotes(false);
            }
        });


        tvNotes=(TextView)findViewById(R.id.linkPrivacy);
        linkNotesText="<u>"+getString(R.string.privacypolicy)+"</u>";
        tvNotes.setText(Html.fromHtml(linkNotesText));
        tvNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy page in whatever app handles web links.
                Intent privacyIntent=new Intent(Intent.ACTION_VIEW, Uri.parse("https://flag-app.example/privacy-policy/"));
                startActivity(privacyIntent);
            }
        });

    }

    /**
     * Called from onCreate after the layouts are looked up; the progress text is set to a fixed
     * 100%.
     */
    public void openMenu() {
        Log.i("alwp_flag3d","openMenu() called.");
        int percentComplete=100;
        TextView tvPercent=(TextView)findViewById(R.id.txtPercent);
        tvPercent.setText(Integer.toString(percentComplete)+"%");

        animateMenuButtons();
        // Runs after the buttons are revealed; true means the dialog appears only for a new
        // version.
        showNotes(true);

    }

    /**
     * Called for results with request code 101. It decodes the UCrop output, scales it and saves
     * it as JPEG at quality 95 under Settings.ownFlagName. Returns true when a file exists at
     * Settings.ownFlagPath afterwards, which is also the case when one was saved before.
     */
    public boolean handleCropResult(Intent data)
    {
        Uri output = UCrop.getOutput(data);
        if (output!=null)
        {
            // decode image and resave
            try
            {
                Bitmap cropped=BitmapFactory.decodeFile(output.getPath());
                if (cropped!=null)
                {
                    // Example: a 1200-pixel-wide crop on a 1080 by 1920 screen uses 1024; the same
                    // crop on a 600 by 1024 screen, or any crop narrower than 1024, uses 512.
                    int newSize=512;
                    if (cropped.getWidth()>=1024) {
                        if (isLargeScreen(this))
                            newSize=1024;
                    }

                    Settings.logDebug("temp texture resolution: "+cropped.getWidth()+"x"+cropped.getHeight()+", size="+newSize);
                    Bitmap scaled=Settings.scaleBitmap(cropped,newSize/2, newSize);

                    FileOutputStream fos=openFileOutput(Settings.ownFlagName, MODE_PRIVATE);

                    scaled.compress(Bitmap.CompressFormat.JPEG,95,fos);
                    fos.close();
                    scaled.recycle();

                }
                // When decoding returned null, this call throws and the exception is swallowed
                // below.
                cropped.recycle();
            }
            catch (Exception ex)
            {

            }
            if (new File(Settings.ownFlagPath).exists())
                return true;
        }
        return false;
    }

    /**
     * Copies the picked image into Settings.ownFlagName and only then starts Flag3D in custom
     * mode; a failed copy prints the stack trace and starts nothing. A null intent is ignored.
     */
    public void handlePickedImage(Intent data, boolean useCustomFlag)
    {
        if (data!=null)
        {
            try {
                Settings.copyUriToFile(this,data.getData(), Settings.ownFlagName);
                startFlag3D(true);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();

            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode,resultCode, data);

        // Cancelled or failed results are dropped for every request code, so no handler below sees
        // them.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode==100 ) {
            if (resultCode == Activity.RESULT_OK)
            {
                handlePickedImage(data, true);
            }

        }
        else if (requestCode==101)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if (handleCropResult(data))
                    startFlag3D(true);
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Runs before setContentView, so the layout and strings are taken from the English
        // configuration when this branch applies.
        if (!Settings.englishLanguage) {

            Resources res = getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);

        }

        // With readAgain false, defaults from R.xml.preferences are written only the first time,
        // leaving values the user changed intact.
        PreferenceManager.setDefaultValues(this, "alwp_flag3d.450", MODE_PRIVATE, R.xml.preferences, false);
        SharedPreferences preferences = getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);

        // Loads the stored values into Settings before any view reads them.
        Settings.loadPreferences(preferences, this, null);


        setContentView(R.layout.activity_menu);


        animationsPlayed=false;
        // Needs the views of activity_menu, so it must follow setContentView.
        setupListeners();

        // The layouts must be looked up before openMenu, because animateMenuButtons uses them.
        menuLayout=(LinearLayout)findViewById(R.id.menu_ll);
        startLayout=(LinearLayout)findViewById(R.id.start_ll);

        // openMenu runs every time onCreate runs, so recreating the activity replays the button
        // animation and the notes check.
        openMenu();
        ImageView developerLogo=(ImageView)findViewById(R.id.ivDevLoge);
        developerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                // setPackage restricts the link to the Play Store app.
                i.setPackage("com.android.vending");
                startActivity(i);
            }
        });

    }




    @Override
    public void onResume() {
        super.onResume();
        // Forwarded on every resume, including the first one right after onCreate.
        adBanner.onResume(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1002 is handled. On a grant the gallery picker opens; a denial or an
        // empty result array does nothing.
        switch (requestCode) {
            case 1002:
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;

        }
    }
}
