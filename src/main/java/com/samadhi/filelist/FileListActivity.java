/*
 * Lets the user pick a font file, one folder at a time. fill() lists a folder: hidden entries are
 * skipped, folders show their child counts and files their sizes. Each group is sorted by
 * FileItem's own ordering, and a ".." row is added below the root. A tap on a row with the folder
 * icon name calls fill again. A .ttf or .otf name adds the path to the font list and closes; any
 * other file shows a toast.
 */
package com.samadhi.filelist;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.braveto.R;
import app.filebrowser.FileItem;
import app.filebrowser.FileListAdapter;

import com.pelrolix.iran_free.FontSelectActivity;
import com.pelrolix.iran_free.Settings;

/**
 * Browses the folders of external storage, folders first and then files, each newest first.
 * Choosing a .ttf or .otf file appends its absolute path to FontSelectActivity.fontListFile,
 * which FontSelectActivity lists when it resumes.
 */
public class FileListActivity extends ListActivity {

	private File rootDir;
	private FileListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootDir = Environment.getExternalStorageDirectory();
		fill(rootDir);
	}

	void fill(File dir) {
		setTitle(dir.getAbsolutePath());
		List<FileItem> folders = new ArrayList<>();
		List<FileItem> files = new ArrayList<>();
		// Null for an unreadable folder; the list is then empty apart from the ".." row.
		File[] entries = dir.listFiles();
		if (entries != null) {
			for (File f : entries) {
				if (f.isHidden()) continue;
				if (f.isDirectory()) {
					// Counts all children, hidden ones included; an unreadable folder counts as 0.
					File[] inner = f.listFiles();
					folders.add(new FileItem(f.getName(), getString(R.string.filelist_items, inner == null ? 0 : inner.length),
							f.lastModified(), f.getAbsolutePath(), "directory_icon", R.drawable.filelist_folder));
				} else {
					files.add(new FileItem(f.getName(), getString(R.string.filelist_bytes, f.length()),
							f.lastModified(), f.getAbsolutePath(), "file_icon", R.drawable.filelist_file));
				}
			}
		}
		Collections.sort(folders);
		Collections.sort(files);
		// Folders first, then files, in one list.
		folders.addAll(files);
		// No ".." row at the root; since browsing starts there and only goes down or back up, it
		// never leaves the root.
		if (!dir.equals(rootDir) && dir.getParentFile() != null) {
			// Given the folder icon name, so a tap on it takes the folder branch and refills with
			// the parent. Date 0.
			folders.add(0, new FileItem("..", "[" + getString(R.string.filelist_parent) + "]", 0,
					dir.getParent(), "directory_icon", R.drawable.filelist_folder));
		}
		adapter = new FileListAdapter(this, R.layout.file_row, folders);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getFontPath holds the absolute path for every row, folders and the ".." row included.
		FileItem item = adapter.getItem(position);
		String path = item.getFontPath();
		// Lowercased so that .TTF and .OTF match too.
		String name = item.getName().toLowerCase();
		if ("directory_icon".equals(item.getIconName())) {
			fill(new File(path));
		} else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
			addFont(path);
			finish();
		} else {
			Toast.makeText(this, R.string.filelist_fonts_only, Toast.LENGTH_SHORT).show();
		}
	}

	/** Appends the path to the user's font list unless it is listed already. */
	private void addFont(String path) {
		try {
			// A missing list file throws here; the exception is caught, and the append below
			// creates the file.
			BufferedReader in = new BufferedReader(new InputStreamReader(openFileInput(FontSelectActivity.fontListFile)));
			String line;
			while ((line = in.readLine()) != null) {
				// Exact string match, so the same file reached by a different path form is added
				// again.
				if (line.equals(path)) {
					in.close();
					return;
				}
			}
			in.close();
		} catch (Exception ex) {
		}
		try {
			// MODE_APPEND creates the file when absent; each path is one line.
			FileOutputStream fout = openFileOutput(FontSelectActivity.fontListFile, MODE_APPEND);
			fout.write((path + "\n").getBytes("UTF-8"));
			fout.close();
		} catch (Exception ex) {
			Settings.logDebug("font list write exp=" + ex.toString());
		}
	}
}
