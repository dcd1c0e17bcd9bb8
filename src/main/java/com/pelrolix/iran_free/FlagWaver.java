/*
 * Builds the flag page and drives it through a JavaScript bridge. Callers must call prepare()
 * before load(), because fillPage reads the properties that prepare() loads. load() attaches the
 * bridge as "Android" and fills the page text before loading it. pause, resume and release each
 * send one named call through the same bridge. runFor only starts a main-thread timer, which ends
 * with the listener's onAnimationEnd.
 */
package com.pelrolix.iran_free;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.util.Properties;

import app.ads.helper.JsBridge;
import app.ads.helper.WaverFiles;

//////////
//// loads waver/index.html into a web view, filled with the flag, the background and the
//// session's wave properties, and drives the page through its pause/resume/release functions
//////////

public class FlagWaver {

    public interface AnimationListener {
        void onAnimationEnd();
    }

    // the wave properties index.html reads as ${key}, values 0..100, and their defaults
    public static final String[] KEYS = {"amplitude", "wavelength", "speed", "shade"};
    /**
     * Index-matched with KEYS: readProperties pairs them by position, so both arrays must keep the
     * same length and order.
     */
    static final String[] DEFAULTS = {"30", "50", "40", "50"};

    final String session;
    final JsBridge bridge;
    /**
     * Bound to the main looper, so onAnimationEnd runs on the UI thread whichever thread called
     * runFor.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    AnimationListener listener;
    /**
     * Null until prepare(); fillPage reads it.
     */
    Properties properties;

    public FlagWaver(Activity activity, String session) {
        this.session = session;
        this.bridge = new JsBridge(activity);
    }

    public void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    // the session's saved properties over the defaults
    public static Properties readProperties(String session) {
        Properties defaults = new Properties();
        for (int i = 0; i < KEYS.length; i++) {
            defaults.setProperty(KEYS[i], DEFAULTS[i]);
        }
        // The defaults sit behind the saved values. Both getProperty and stringPropertyNames fall
        // back to them, so all four placeholders are filled even with nothing saved. For example,
        // with only speed=70 saved, the page gets 30, 50, 70 and 50.
        Properties properties = new Properties(defaults);
        Properties saved = WaverFiles.loadWaverProperties(session);
        // putAll writes into the main table, so a saved key overrides its default; a null from
        // loadWaverProperties leaves only the defaults.
        if (saved != null) properties.putAll(saved);
        return properties;
    }

    public void prepare() {
        properties = readProperties(session);
    }

    String fillPage(String html, String flagUri, String backgroundUri) {
        html = html.replace("${flag}", flagUri).replace("${background}", backgroundUri);
        for (String key : properties.stringPropertyNames()) {
            html = html.replace("${" + key + "}", properties.getProperty(key));
        }
        return html;
    }

    public void load(WebView webView, String flagUri, String backgroundUri) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        bridge.setWebView(webView);
        // Registered before the page loads, since an interface added with addJavascriptInterface
        // is seen only by pages loaded after it.
        webView.addJavascriptInterface(bridge, "Android");

        String html;
        try {
            html = WaverFiles.readIndexHtml();
        } catch (IOException e) {
            // A failed read leaves the view empty, with the bridge still attached.
            return;
        }
        // With this base URL, relative paths inside the page resolve to the waver asset folder.
        webView.loadDataWithBaseURL("file:///android_asset/waver/", fillPage(html, flagUri, backgroundUri),
                "text/html", "UTF-8", null);
    }

    public void pause(WebView webView) {
        // The page hears "pause" while the view still runs; resume mirrors this order, waking the
        // view first.
        bridge.begin("pause").flush();
        webView.onPause();
    }

    public void resume(WebView webView) {
        webView.onResume();
        bridge.begin("resume").flush();
    }

    // a fresh gust
    public void release() {
        bridge.begin("release").flush();
    }

    // a timed run: the listener hears onAnimationEnd after the given time
    public void runFor(long millis) {
        // The listener is read when the delay ends, so a listener set or replaced after runFor is
        // the one that hears it.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (listener != null) listener.onAnimationEnd();
            }
        }, millis);
    }
}
