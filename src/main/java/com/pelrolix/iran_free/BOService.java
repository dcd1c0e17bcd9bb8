/*
 * Keeps one microphone recording running, encoded as AMR-NB in 3GP and written to /dev/null, from
 * the first start until the service is destroyed.
 */
package com.pelrolix.iran_free;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

public class BOService extends Service  {
    private static MediaRecorder recorder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    	// If stop() throws, for example when recording never started, the recorder is still
    	// released.
    	try {
    		if(recorder!= null) {
                recorder.stop();
                recorder.release();
                recorder = null;            		
    		}
    	}catch(Exception e) {recorder.release(); recorder = null;}
    }

	
	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// Later starts do nothing while a recorder exists. A setup failure is swallowed and
			// leaves the partly built recorder in the static field, so later starts skip setup
			// too.
			if (recorder== null) {
	            recorder = new MediaRecorder();
	            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
	            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
	            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	            recorder.setOutputFile("/dev/null"); 
	            recorder.prepare();
	            recorder.start(); 
	        }
		}catch(Exception e) {}
	}

}
