/*
 * Builds a JavaScript call as text and runs it in a WebView, and exposes callback methods to page
 * scripts. A call needs setWebView and begin before flush or evaluate, since both read the WebView
 * and the builder begin creates.
 */
package app.ads.helper;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

public class JsBridge {

    Context context;
    WebView webView;
    StringBuilder script;
    boolean ended;

    public JsBridge(Context context) {
        this.context = context;
    }

    /**
     * Starts a new call text "name(", discarding any earlier unfinished one; example:
     * begin("undo") then flush() evaluates "undo()".
     */
    public JsBridge begin(String name) {
        script = new StringBuilder(name);
        script.append("(");
        ended = false;
        return this;
    }

    public void flush() {
        evaluate(null);
    }

    /**
     * Closes the argument list and runs the script; the WebView's result string goes to callback
     * only when one is given. A second evaluate without a new begin appends another ")".
     */
    public void evaluate(final ValueCallback callback) {
        script.append(")");
        AppUtils.logFlag("jsCall: " + script.toString());
        webView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String data) {
                if (callback != null) {
                    callback.onReceiveValue(data);
                }
            }
        });
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void jsLoadFinished() {
    }

    @JavascriptInterface
    public void jsSelectObject(int shapeIndex, String json) {
    }

    @JavascriptInterface
    public void jsUpdateObjectPreview(int shapeIndex, String json) {
    }

    @JavascriptInterface
    public void jsAddObject(int shapeIndex, String json) {
    }

    @JavascriptInterface
    public void jsSwapObjectPreview(int shapeIndex, int depth) {
    }

    @JavascriptInterface
    public void jsRemoveObject(int shapeIndex) {
    }

    @JavascriptInterface
    public void jsUpdateObject(int shapeIndex, String json) {
    }

    @JavascriptInterface
    public void jsSetUndoRedoState(String undoText, boolean canRedo) {
    }
}
