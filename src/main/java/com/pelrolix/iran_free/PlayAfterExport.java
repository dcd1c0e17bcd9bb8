package com.pelrolix.iran_free;

// internal class, play video after export is complete

class PlayAfterExport implements Runnable {
    final ExportCallback exportCallback;

    public void run() {
        // Dismissed first, so the wait dialog never stays behind the preview dialog.
        exportCallback.activity.dismissWait();
        exportCallback.activity.playVideo(exportCallback.uri.toString());
    }

    PlayAfterExport(ExportCallback ec) {
        this.exportCallback = ec;
    }
}
