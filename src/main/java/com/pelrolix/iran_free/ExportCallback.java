/*
 * Copies the flag video into an output stream the user picked and then, through PlayAfterExport on
 * the activity's UI thread, dismisses the wait dialog and plays the saved file at uri. fetchText
 * reports the copy as "success" or "fail".
 */
package com.pelrolix.iran_free;

import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

//// internal class to run video export task

class ExportCallback implements app.ads.helper.AsyncTextTask.TextCallback {
    final FlagWaverActivity activity;
    final OutputStream stream;
    final Uri uri;

    @Override
    public String fetchText() {
        try {
            app.ads.helper.WaverFiles.copyFlagVideo(stream);
            return "success";
        } catch (IOException e) {}

        return "fail";
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(new PlayAfterExport(this));
    }

    ExportCallback(FlagWaverActivity activity, OutputStream stream, Uri uri) {
        this.activity = activity;
        this.stream = stream;
        this.uri = uri;
    }
}
