/*
 * Records the flag page into a video through a MediaRecorder fed from a Surface. The dialog loads
 * a FlagWaver into its own web view. The start button prepares the recorder, starts a main-thread
 * loop that paints the web view onto the recorder's surface, and starts the waver's timer. When
 * the timer fires, finish(1) runs. The recorder field is the shared state: it is non-null exactly
 * while a recording runs. The frame loop and the timer listener both stop acting once finish has
 * cleared it. finish is the one place that reports to the listener and closes the dialog.
 */
package com.pelrolix.iran_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;

import app.ads.helper.ResultCallback;
import app.ads.helper.WaverFiles;
import app.braveto.R;

//////////
//// records the session's waving flag, drawn from its own web view, into flag_waver.mp4;
//// reports onResult(1, path) when the timed run ends, onResult(0, null) on cancel
//////////

public class RecordingDialogFragment extends DialogFragment {

    /**
     * At one frame every FRAME_MILLIS, 6000 ms gives about 150 frames.
     */
    static final long RECORD_MILLIS = 6000;
    /**
     * Also sets the declared rate: 1000 / 40 = 25 frames a second.
     */
    static final int FRAME_MILLIS = 40;

    final Handler handler = new Handler(Looper.getMainLooper());
    ResultCallback resultListener;
    FlagWaver waver;
    WebView webView;
    View recordButton;
    MediaRecorder recorder;
    Surface surface;
    File videoFile;
    /**
     * Fixed when recording starts; drawFrame scales the view to this size.
     */
    int videoWidth, videoHeight;

    public static RecordingDialogFragment newInstance(String session) {
        RecordingDialogFragment fragment = new RecordingDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments, so the session survives the fragment being recreated.
        args.putString("session", session);
        fragment.setArguments(args);
        return fragment;
    }

    public void setResultListener(ResultCallback listener) {
        resultListener = listener;
    }

    public Dialog onCreateDialog(Bundle savedState) {
        // Back presses and outside taps do not close it; the buttons and the timed run end it
        // through finish.
        setCancelable(false);
        View view = getActivity().getLayoutInflater().inflate(R.layout.waver_recording, null);
        webView = (WebView) view.findViewById(R.id.waver_record_view);
        // drawn in software so that it can be drawn into the recorder's canvas
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        waver = new FlagWaver(getActivity(), getArguments().getString("session"));
        waver.setListener(new FlagWaver.AnimationListener() {
            public void onAnimationEnd() {
                // A null recorder means finish has already run, for example after a cancel or a
                // failed prepare, so the late timer does not report or dismiss a second time.
                if (recorder != null) finish(1);
            }
        });
        waver.prepare();
        // prepare() comes first, because load fills the page from the properties it reads.
        waver.load(webView, Settings.flagCacheUri(), Settings.backgroundUri());

        recordButton = view.findViewById(R.id.waver_record_start);
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startRecording();
            }
        });
        view.findViewById(R.id.waver_record_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish(0);
            }
        });

        return new AlertDialog.Builder(getActivity()).setTitle(R.string.waver_record_title).setView(view).create();
    }

    void startRecording() {
        // Disabled so a second tap cannot build a second recorder.
        recordButton.setEnabled(false);
        // encoder-friendly size: the view's, in multiples of 16
        videoWidth = webView.getWidth() & ~15;
        videoHeight = webView.getHeight() & ~15;
        // Either side being 0, as with a view not yet laid out, falls back to 640 by 480.
        if (videoWidth == 0 || videoHeight == 0) {
            videoWidth = 640;
            videoHeight = 480;
        }
        videoFile = WaverFiles.getFlagVideo(true);

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: the source before the output format, and the format
        // before the encoder, size, rate and file.
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoFrameRate(1000 / FRAME_MILLIS);
        recorder.setVideoEncodingBitRate(4000000);
        recorder.setOutputFile(videoFile.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            // Released and cleared before finish, so finish skips stop() and reports 0.
            recorder.release();
            recorder = null;
            finish(0);
            return;
        }
        // The input surface exists only after prepare(); frames drawn on it become the video.
        surface = recorder.getSurface();
        recorder.start();
        // The first frame is drawn at once, and the timed run starts only after the recorder is
        // running.
        handler.post(drawFrame);
        waver.runFor(RECORD_MILLIS);
    }

    final Runnable drawFrame = new Runnable() {
        public void run() {
            // Ends the loop once finish has cleared the recorder.
            if (recorder == null) return;
            Canvas canvas = surface.lockCanvas(null);
            if (webView.getWidth() > 0 && webView.getHeight() > 0) {
                // Maps the view onto the video size. For a 1080 by 719 view recorded at 1072 by
                // 704, the scale is about 0.993 by 0.979. With a zero-sized view there is no
                // scaling.
                canvas.scale(videoWidth / (float) webView.getWidth(), videoHeight / (float) webView.getHeight());
            }
            webView.draw(canvas);
            surface.unlockCanvasAndPost(canvas);
            // Scheduled after drawing, so frames come 40 ms plus the drawing time apart.
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    // stops a running recording, reports the result and closes
    void finish(int code) {
        if (recorder != null) {
            // The loop is removed before stop, so no frame locks the surface of a stopped
            // recorder.
            handler.removeCallbacks(drawFrame);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                code = 0;       // no frame reached the file
            }
            recorder.release();
            recorder = null;
        }
        // A path is given only with code 1; a cancel before recording reports 0 with null, and
        // videoFile is not read then.
        if (resultListener != null) resultListener.onResult(code, code == 1 ? videoFile.getAbsolutePath() : null);
        dismiss();
    }
}
