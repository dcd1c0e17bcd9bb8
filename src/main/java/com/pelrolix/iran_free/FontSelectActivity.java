/*
 * Lets the user tick fonts in a list and stores the ticked entries as a string set under the
 * preference key passed in the intent. Each onResume runs loadFonts, which rebuilds three parallel
 * structures indexed alike: fontPaths, fontLabels and checked. Their order is user-added files,
 * then fonts in the "ft" assets folder, then four system variants. Initial ticks come from the
 * stored set, or from Settings.fontFileName when none is stored, and FontListAdapter draws each
 * row in its own typeface. onDestroy runs saveSelection, which writes the ListView's checked
 * positions back as fontPaths entries.
 */
package com.pelrolix.iran_free;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ads.helper.AdManager;

import app.braveto.LayoutIds;
import app.braveto.ViewIds;

import ads.BannerAd;

public class FontSelectActivity extends ListActivity {

    AdManager adManager;
    BannerAd bannerAd;
    /**
     * One flag per row, same index as fontLabels; getView copies it into the ListView so recycled
     * rows show the right tick.
     */
    private boolean checked[];
    /**
     * Holds three kinds of entry: absolute paths of user fonts, bare asset file names under
     * fontDir, and tokens starting with "SYS". These strings, not the labels, are what the
     * preference set stores.
     */
    private List fontPaths;
    private List fontLabels;
    private String fontDir;
    /**
     * Fallback set built from the comma-separated Settings.fontFileName, used only when nothing is
     * stored under prefKey.
     */
    private HashSet savedFonts;
    private String prefKey;

    /**
     * Name of an app-private file holding one font path per line; loadFonts keeps only lines whose
     * file exists.
     */
    public static String fontListFile = "font_extra.txt";


    public class FontListAdapter extends BaseAdapter {

        public int getCount() {
            return fontLabels.size();
        }

        public Object getItem(int pos) {
            return fontLabels.get(pos);
        }

        public long getItemId(int pos) {
            return pos;
        }

        public View getView(int pos, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(android.R.layout.select_dialog_multichoice, parent, false);
            }

            if (rowView != null) {
                CheckedTextView view = (CheckedTextView) rowView.findViewById(android.R.id.text1);
                Typeface font;

                // Entries starting with "SYS" or "/" go to TypefaceCache as they are; anything
                // else is an asset name and gets the folder prefix, so "Old_English.ttf" becomes
                // "ft/Old_English.ttf".
                if (fontPaths.get(pos).toString().startsWith("SYS") || fontPaths.get(pos).toString().startsWith("/")) {
                    font = app.braveto.TypefaceCache.getTypeface(FontSelectActivity.this, fontPaths.get(pos).toString());
                } else {
                    font = app.braveto.TypefaceCache.getTypeface(FontSelectActivity.this, fontDir + "/" + fontPaths.get(pos).toString());
                }

                view.setTypeface(font);
                view.setText(fontLabels.get(pos).toString().replaceAll("_", " "));

                ((ListView) parent).setItemChecked(pos, checked[pos]);
            }

            return rowView;
        }

    }

    /**
     * Rebuilt from scratch on every call, so entries never pile up across resumes; list order
     * fixes the index that checked, the preference lookup and saveSelection all share.
     */
    private void loadFonts() {

        FileInputStream fileStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferReader = null;
        String fontStr = null;

        fontDir = "ft";
        fontPaths = new ArrayList();
        fontLabels = new ArrayList();

        //load font files added by users
        try {
            fileStream = openFileInput(fontListFile);
            streamReader = new InputStreamReader(fileStream);
            bufferReader = new BufferedReader(streamReader);

            while ((fontStr = bufferReader.readLine()) != null) {
                if (new File(fontStr).exists()) {
                    Settings.logDebug("#### font by user: " + fontStr);
                    fontPaths.add(fontStr);
                    // The label is the file name between the last slash and the last dot:
                    // "/x/My_Font.ttf" gives "My_Font". A line with no dot makes substring throw,
                    // which jumps to the catch and skips the remaining lines.
                    fontLabels.add(fontStr.substring(fontStr.lastIndexOf("/") + 1, fontStr.lastIndexOf(".")));
                }
            }
        } catch (Exception ex) {
            // A missing list file, as on first use, lands here and the asset fonts still load
            // below.
            ex.printStackTrace();
        } finally {
            // Each close has its own catch, so a reader left null by a failed open does not keep
            // the others from closing.
            try {
                bufferReader.close();
            } catch (Exception e) {
            }
            try {
                streamReader.close();
            } catch (Exception e) {
            }
            try {
                fileStream.close();
            } catch (Exception e) {
            }
        }

        // load font files from APK assets
        try {
            String[] fonts = getAssets().list(fontDir);
            Settings.logDebug("///////////// apk font number: " + fonts.length);

            for (int i = 0; i < fonts.length; i++) {
                fontPaths.add(fonts[i]);
                // Asset labels stop at the first dot, so "My.Font.ttf" gives "My"; a name without
                // a dot throws and the empty catch drops the rest of the assets.
                fontLabels.add(fonts[i].substring(0, fonts[i].indexOf(".")));
            }
        } catch (Exception ex) {
        }

        // a few system fonts
        fontPaths.add("SYSB_default");
        fontLabels.add("Default");
        fontPaths.add("SYSB_serif");
        fontLabels.add("Serif");
        fontPaths.add("SYSI_default");
        fontLabels.add("Default Italic");
        fontPaths.add("SYSI_serif");
        fontLabels.add("Serif Italic");

        checked = new boolean[fontLabels.size()];

        String fontNames = Settings.fontFileName;
        String fontFiles[];
        savedFonts = new HashSet();

        if (fontNames != null) {
            fontFiles = fontNames.split(",");
            for (int i = 0; i < fontFiles.length; i++)
                savedFonts.add(fontFiles[i]);
        }

        SharedPreferences sharedPref = getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);
        // getStringSet returns savedFonts when prefKey has no stored set. Matching is against
        // fontPaths entries, not labels, so a user file and an asset with the same label are
        // ticked separately.
        Set selectedFonts = sharedPref.getStringSet(prefKey, savedFonts);

        int n = fontLabels.size();
        CharSequence items[] = new CharSequence[n];

        for (int i = 0; i < n; i++) {
            items[i] = (CharSequence) fontLabels.get(i);
            checked[i] = selectedFonts.contains(fontPaths.get(i));
        }

        // Multiple-choice mode makes the ListView track an array of checked positions, which
        // saveSelection reads.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View item, int pos, long id) {

                CheckedTextView view = (CheckedTextView) item;

                // Although the list allows multiple choice, a click clears every other row, so at
                // most one stays checked. A click on the checked row has toggled it off: it is
                // checked again in the list.
                getListView().setItemChecked(pos, true);

                for (int i = 0; i < listView.getCount(); i++) {
                    if (i != pos) {
                        getListView().setItemChecked(i, false);
                        checked[i] = false;
                    } else
                        checked[i] = true;
                }

                Settings.logDebug("fontlist clicked, pos=" + pos + ", val=" + view.isChecked());
            }
        });

        setListAdapter(new FontListAdapter());
        // The list's own checked state, which saveSelection reads, also for rows never shown.
        for (int i = 0; i < n; i++)
            getListView().setItemChecked(i, checked[i]);

    }

    private void saveSelection() {

        SharedPreferences sharedPref = getSharedPreferences("alwp_flag3d.450", Context.MODE_PRIVATE);
        Set selectedFonts = new HashSet();
        // getCheckedItemPositions can hold unchecked positions with a false value, hence the
        // valueAt test; keyAt gives the row index into fontPaths.
        SparseBooleanArray selected = getListView().getCheckedItemPositions();

        for (int i = 0; i < selected.size(); i++) {
            if (selected.valueAt(i)) {
                Settings.logDebug("selected [" + i + "]=" + selected.keyAt(i));
                selectedFonts.add(fontPaths.get(selected.keyAt(i)));
            }
        }

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putStringSet(prefKey, selectedFonts);
        editor.commit();

    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(LayoutIds.fontSelect);
        Button fileListButton = (Button) findViewById(ViewIds.fileListButton);

        // On API levels above 29 the button that opens FileListActivity is hidden.
        if (android.os.Build.VERSION.SDK_INT <= 29) {
            fileListButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View button) {
                    Intent intent = new Intent(FontSelectActivity.this, com.samadhi.filelist.FileListActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            fileListButton.setVisibility(View.GONE);
        }

        TextView title = (TextView)findViewById(ViewIds.titleView);
        title.setSelected(true);

        Intent intent = getIntent();
        // Set here, before onResume, because loadFonts reads it; saveSelection writes under the
        // same key.
        prefKey = intent.getStringExtra("PREF_KEY");

        adManager = AdManager.getInstance(this);
        bannerAd = adManager.loadBanner((FrameLayout)findViewById(ViewIds.adContainer), this);

    }

    @Override
    public void onDestroy() {
        saveSelection();
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up lines added to the font list file while the activity
        // was in the background.
        loadFonts();
    }

}
