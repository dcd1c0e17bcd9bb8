package app.ads.helper;

/**
 * Reports the outcome of a task: a result code and its data, which may be null.
 */
public interface ResultCallback {
    /**
     * RecordingDialogFragment passes 1 with the video path, and 0 with null.
     */
    void onResult(int code, String data);
}
