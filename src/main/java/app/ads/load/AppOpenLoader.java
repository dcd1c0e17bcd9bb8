/*
 * Wraps one ad load request as a Runnable: run builds an ys object from the captured context, unit
 * ID, request delegate, orientation and callback and calls its a(); an IllegalStateException from
 * that is passed with the tag "AppOpenAd.load" to of0.c(context).a instead of propagating.
 */
package app.ads.load;

import android.content.Context;

import com.google.android.gms.internal.ads.of0;
import com.google.android.gms.internal.ads.ys;

import ads.RequestConfig;

public final class AppOpenLoader implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final RequestConfig request;
    public final int orientation;
    public final OpenAd.LoadCallback loadCallback;

    public AppOpenLoader(Context context, String adUnitId, RequestConfig request, int orientation, OpenAd.LoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.request = request;
        this.orientation = orientation;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        try {
            new ys(context, adUnitId, request.getDelegate(), orientation, loadCallback).a();
        } catch (IllegalStateException e) {
            of0.c(context).a(e, "AppOpenAd.load");
        }
    }
}
