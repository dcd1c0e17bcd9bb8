package com.pelrolix.iran_free;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import java.io.FileOutputStream;

/**
 * Asks the system for an audio file, copies it into the files dir and names it in
 * Settings.musicFileName, where Settings.readMusicName and Settings.getSongPath find it.
 * Returns RESULT_OK when a song was stored, RESULT_CANCELED otherwise.
 */
public class SetMusic extends Activity {

	static final int PICK_AUDIO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation. After recreation the picker's result still arrives, so the
		// picker is not opened twice.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("audio/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, PICK_AUDIO);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Another request code, no data, or any failure below leaves RESULT_CANCELED.
		int result = RESULT_CANCELED;
		if (requestCode == PICK_AUDIO && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				String name = songName(data.getData());
				// The song is copied before its name is written, so a failed copy leaves the name
				// file unchanged.
				Settings.copyUriToFile(this, data.getData(), name);
				// MODE_PRIVATE overwrites the file, so the name file holds only the latest song
				// name.
				FileOutputStream fout = openFileOutput(Settings.musicFileName, MODE_PRIVATE);
				fout.write(name.getBytes("UTF-8"));
				fout.close();
				result = RESULT_OK;
			} catch (Exception ex) {
				Settings.logDebug("SetMusic exp=" + ex.toString());
			}
		}
		setResult(result);
		finish();
	}

	/** The picked file's display name, or its last path segment, kept to a plain file name. */
	private String songName(Uri uri) {
		String name = null;
		Cursor c = null;
		try {
			c = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null && c.moveToFirst()) {
				name = c.getString(0);
			}
		} catch (Exception ex) {
		} finally {
			if (c != null) c.close();
		}
		if (name == null || name.length() == 0) {
			name = uri.getLastPathSegment();
		}
		if (name == null || name.length() == 0) {
			name = "song";
		}
		// The name must not collide with the name file itself.
		name = "song_" + name.substring(name.lastIndexOf('/') + 1);
		return name;
	}
}
