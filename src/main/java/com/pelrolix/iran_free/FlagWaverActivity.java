/*
 * Shows the flag animation that a FlagWaver renderer draws into a WebView, and turns a recording
 * into a saved video the user can review. The renderer is built in onResume via startRenderer and
 * is paused or resumed with the activity. openRecordDialog and onDestroy use it without a null
 * check, so they rely on onResume having run. In the recording path, startSaveVideo asks for a
 * target document with request 1002, onActivityResult opens it, and exportVideo copies the video
 * there on a pool thread behind the wait dialog. PlayAfterExport then calls dismissWait and
 * playVideo, and settings return as request 1001, which reloads the renderer.
 */
package com.pelrolix.iran_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import app.ads.helper.BannerLoader;
import app.ads.helper.ResultCallback;

import app.braveto.LayoutIds;
import app.braveto.StringIds;
import app.braveto.StyleIds;
import app.braveto.ViewIds;

//////////
//// waver activity showing the flag animation in a web view
//////////

public class FlagWaverActivity extends BaseActivity {


    /**
     * Taken from the "session" extra in onCreate and handed to both the renderer and the recording
     * dialog.
     */
    String sessionId;
    /**
     * Null until the first startRenderer call; after that the same instance is kept for the life
     * of the activity.
     */
    FlagWaver renderer;
    View  bannerView;             // banner Ad view
    WebView webView;
    /**
     * Built once in onCreate and reused: exportVideo shows it and dismissWait hides it, so
     * onCreate must run before either.
     */
    AlertDialog waitDialog;


    // dismisses the wait dialog when called
    ResultCallback resultListener = new ResultCallback() {
        @Override
        public void onResult(int code, String data) {
            dismissWait();
        }
    };

    // dismiss the wait dialog
    void dismissWait() {
        waitDialog.dismiss();
    }


    /**
     * Used as the completion listener, so review playback starts again each time it reaches the
     * end.
     */
    private static void startVideo(final VideoView videoView, MediaPlayer mp) {

        videoView.start();

    }

    /**
     * Positive button of the review dialog: stops playback so the video does not keep running
     * behind the share flow, then passes the exported document's uri to AppUtils.shareApp.
     */
    private void saveVideo(VideoView videoView, Uri uri, DialogInterface dlg, int id) {

        videoView.stopPlayback();
        app.ads.helper.AppUtils.shareApp(this, uri);

    }

    private static void stopVideo(VideoView videoView, DialogInterface dlg, int id) {

        videoView.stopPlayback();

    }

    // ask the user where to save the recorded video

    private void startSaveVideo() {

        // The timestamp makes each suggested title flag_<timestamp>.mp4, so repeated exports
        // suggest distinct names; the user can still change it in the document picker.
        String filename = app.ads.helper.AppUtils.formatDate("yyyyMMdd.HHmmss");
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        intent.setType("video/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_TITLE, "flag_" + filename + ".mp4");

        // Request code 1002 routes the picked document to the export branch of onActivityResult.
        startActivityForResult(intent, 1002);

    }

    /**
     * The wait dialog goes up before the task starts and stays until PlayAfterExport dismisses it
     * after the copy finishes.
     */
    private void exportVideo(OutputStream os, Uri uri) {

        showWaitDialog(-805306368);

        app.ads.helper.AsyncTextTask.TextCallback callback = new ExportCallback(this, os, uri);

        app.ads.helper.AsyncTextTask task = new app.ads.helper.AsyncTextTask(callback);
        // THREAD_POOL_EXECUTOR runs the copy in parallel rather than queued behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void showHelpDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.helpTitle).setMessage(StringIds.helpMessage);

        AlertDialog dialog = builder.create();

        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    private void showWaitDialog(int gravity) {

        waitDialog.show();

    }

    // prepare view and play video for review

    final void playVideo(String sourceUri) {

        // Called on the UI thread by PlayAfterExport with the exported document's uri; playback
        // starts before the dialog is shown, and both dialog buttons stop it.
        VideoView videoView = new VideoView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        videoView.setLayoutParams(params);

        final Uri uri = Uri.parse(sourceUri);
        videoView.setVideoURI(uri);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnCompletionListener(mp -> FlagWaverActivity.startVideo(videoView, mp));
        videoView.start();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(videoView)
                .setPositiveButton(StringIds.okLabel, (dlg, id) -> saveVideo(videoView, uri, dlg, id))
                .setNegativeButton(StringIds.cancelLabel, (dlg, id) -> stopVideo(videoView, dlg, id));

        AlertDialog dialog = builder.create();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

    }

    private void startRenderer() {

        // Every onResume reaches here, so the guard keeps a single renderer instead of loading a
        // second one into the same WebView.
        if (renderer != null) return;

        renderer = new FlagWaver(this, sessionId);
        renderer.setListener(new FlagWaver.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                Runnable r = new Runnable() {
                    public void run() {
                    }
                };

                runOnUiThread(r);

            }
        });

        renderer.prepare();
        renderer.load(webView, Settings.flagCacheUri(), Settings.backgroundUri());

        // Each finger lift calls renderer.release(); returning false leaves the touch for the
        // WebView itself to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    renderer.release();
                }

                return false;
            }
        });
    }

    // show the recording dialog

    public void openRecordDialog() {

        // The animation stays paused while the dialog is open; the callback resumes it for any
        // result, and only a result of 1 starts the save flow first.
        renderer.pause(webView);
        RecordingDialogFragment dialog = RecordingDialogFragment.newInstance(sessionId);
        dialog.setResultListener(new ResultCallback() {
            @Override
            public void onResult(int value, String data) {
                if (value == 1) startSaveVideo();
                renderer.resume(webView);
            }
        });

        dialog.show(getFragmentManager(), "recordDialog");

    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        app.ads.helper.AppUtils.logFlag("activity result = " + resultCode);

        // Any cancelled or failed result, for either request code, is dropped here.
        if (resultCode != RESULT_OK) return;

        // Settings came back: re-prepare and reload so the renderer picks up the flag and
        // background that Settings now reports; skipped when no renderer exists yet.
        if (requestCode == 1001 && renderer != null) {
            renderer.prepare();
            app.ads.helper.AppUtils.logFlag("bg=" + Settings.backgroundUri());
            renderer.load(webView, Settings.flagCacheUri(), Settings.backgroundUri());
        } else if (requestCode == 1002) {
            // If the document cannot be opened for writing, the method returns before exportVideo,
            // so no wait dialog is shown.
            final Uri uri = data.getData();
            OutputStream os = null;

            try {
                os = getContentResolver().openOutputStream(uri);
            } catch (FileNotFoundException e) {
                return;
            }

            exportVideo(os, uri);
        }

    }

    public void onBackPressed() {
        adManager.allowInterstitial();
        finish();
    }

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.flagWaver);

        // With readAgain false, defaults from the preferences XML are written only the first time,
        // leaving values the user changed intact; Settings is then filled from that same file.
        PreferenceManager.setDefaultValues(this, "alwp_flag3d.450", Context.MODE_PRIVATE, StyleIds.preferences, false);
        SharedPreferences pref = getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);
        Settings.loadPreferences(pref, this, null);

        bannerView = BannerLoader.create(this);

        Intent intent = getIntent();
        sessionId = intent.getStringExtra("session");
        webView = (WebView) findViewById(ViewIds.webView);

        ImageView settingsButton = (ImageView) findViewById(ViewIds.settingsButton);
        settingsButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button) {
                Intent settingsIntent = new Intent(FlagWaverActivity.this, WaverSettings.class);
                settingsIntent.putExtra("session", FlagWaverActivity.defaultSession);
                startActivityForResult(settingsIntent, 1001);
            }
        });

        ImageView recordButton = (ImageView) findViewById(ViewIds.recordButton);
        recordButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button) {
                openRecordDialog();
            }
        });

        ImageView helpButton = (ImageView) findViewById(ViewIds.helpButton);
        helpButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View button) {
                showHelpDialog();
            }
        });

        // Not cancelable, so back cannot close it mid-export; only dismissWait does.
        waitDialog = new AlertDialog.Builder(this)
            .setMessage(StringIds.waitMessage)
            .setCancelable(false)
            .create();

    }

    public void onDestroy() {
        renderer.release();
        super.onDestroy();
    }


    public void onPause() {
        if (renderer != null) renderer.pause(webView);
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        // startRenderer builds and loads only on the first resume; later resumes just resume the
        // existing renderer.
        startRenderer();
        if (renderer != null) renderer.resume(webView);
    }

    public static String defaultSession = "flag_lwp";


}
