/*
 * Edits one session's four wave values with seek bars. Opening the screen shows the saved values
 * over the defaults, through the same readProperties that FlagWaver uses. Save writes all four bar
 * positions, so every key is stored even if it is unchanged. Reset deletes the session's saved
 * values, so readProperties falls back to DEFAULTS. Both buttons close the screen; only a failed
 * save leaves the result at RESULT_CANCELED.
 */
package com.pelrolix.iran_free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.Properties;

import app.ads.helper.WaverFiles;
import app.braveto.R;

//////////
//// edits the session's wave properties (FlagWaver.KEYS) that waver/index.html reads
//////////

public class WaverSettings extends Activity {

    /**
     * Index-matched with FlagWaver.KEYS, like DEFAULTS.
     */
    static final int[] BAR_IDS = {R.id.waver_amplitude, R.id.waver_wavelength, R.id.waver_speed, R.id.waver_shade};

    String session;

    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.waver_settings);
        session = getIntent().getStringExtra("session");

        Properties properties = FlagWaver.readProperties(session);
        for (int i = 0; i < BAR_IDS.length; i++) {
            // The stored values are the whole numbers the bars wrote; a missing key reads as its
            // default.
            bar(i).setProgress(Integer.parseInt(properties.getProperty(FlagWaver.KEYS[i])));
        }

        findViewById(R.id.waver_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Properties edited = new Properties();
                for (int i = 0; i < BAR_IDS.length; i++) {
                    edited.setProperty(FlagWaver.KEYS[i], String.valueOf(bar(i).getProgress()));
                }
                try {
                    WaverFiles.saveWaverProperties(session, edited);
                    setResult(RESULT_OK);
                } catch (IOException e) {}
                finish();
            }
        });

        findViewById(R.id.waver_reset).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After deletion, readProperties returns the defaults alone.
                WaverFiles.deleteWaver(session);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    SeekBar bar(int i) {
        return (SeekBar) findViewById(BAR_IDS[i]);
    }
}
