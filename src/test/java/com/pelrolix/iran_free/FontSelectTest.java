/*
 * Tests the two steps of choosing a font. In FileListActivity a font file is picked from external
 * storage. FontSelectActivity then lists it and stores a single choice in the shared preferences,
 * under the key passed as PREF_KEY, as the activity is torn down. The first test builds a storage
 * tree in the cache directory and a font list holding an entry whose file does not exist. The
 * second uses a short screen to show that a saved choice survives even when its row is not
 * visible.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.samadhi.filelist.FileListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import app.filebrowser.FileItem;

/** A font chosen in the file list shows up in the font list, which keeps one choice. */
@RunWith(RobolectricTestRunner.class)
public class FontSelectTest {

    @Test
    public void fileListAddsAFontThatFontSelectListsAndSaves() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "sdcard");
        File fonts = new File(root, "fonts");
        fonts.mkdirs();
        File font = new File(fonts, "My_Font.otf");
        // The font file gets real font bytes copied from an asset, unlike the empty text file.
        Files.write(font.toPath(), app.getAssets().open("ft/master_of_break.otf").readAllBytes());
        new File(root, "note.txt").createNewFile();
        // The text file is made a minute newer than the font, yet the directory is still expected
        // in row 0.
        new File(root, "note.txt").setLastModified(font.lastModified() + 60000);
        // Pointing external storage at the cache tree makes the file list start there.
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        // a listed font whose file is gone is skipped
        app.openFileOutput(FontSelectActivity.fontListFile, 0).write("/gone/Old_Font.ttf\n".getBytes());

        FileListActivity files = Robolectric.buildActivity(FileListActivity.class).setup().get();
        ListView list = files.getListView();
        assertEquals("fonts", ((FileItem) list.getAdapter().getItem(0)).getName());
        assertEquals("note.txt", ((FileItem) list.getAdapter().getItem(1)).getName());
        // Opening the directory puts the parent entry in row 0, so the font is row 1, and choosing
        // it must finish the list.
        shadowOf(list).performItemClick(0);
        assertEquals("..", ((FileItem) list.getAdapter().getItem(0)).getName());
        shadowOf(list).performItemClick(1);
        assertTrue(files.isFinishing());

        ActivityController<FontSelectActivity> c = Robolectric.buildActivity(FontSelectActivity.class,
                new Intent().putExtra("PREF_KEY", "keytextfont")).setup();
        ListView fontList = c.get().getListView();
        ListAdapter rows = fontList.getAdapter();
        // Expected rows: the one added font, one per bundled font asset and four more. The entry
        // whose file is gone adds no row.
        assertEquals(1 + app.getAssets().list("ft").length + 4, rows.getCount());
        assertEquals("My_Font", rows.getItem(0));
        assertEquals("Serif Italic", rows.getItem(rows.getCount() - 1));
        // Choosing row 1, then row 0, then row 0 again must leave only the added font saved, so
        // the list keeps one choice and re-clicking the checked row does not clear it.
        fontList.performItemClick(rows.getView(1, null, fontList), 1, 1);
        fontList.performItemClick(rows.getView(0, null, fontList), 0, 0);
        fontList.performItemClick(rows.getView(0, null, fontList), 0, 0); // the checked row again
        // The choice is written as the controller winds the activity down, so the preferences are
        // read only after destroy.
        c.pause().stop().destroy();
        assertEquals(Collections.singleton(font.getAbsolutePath()),
                app.getSharedPreferences("alwp_flag3d.450", 0).getStringSet("keytextfont", null));
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp")
    public void leavingKeepsASavedFontInARowNotShown() {
        // The 200dp-high qualifier gives a screen too short for all rows. The preset value must
        // come back unchanged even though its row is never shown.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("alwp_flag3d.450", 0).edit()
                .putStringSet("keytextfont", Collections.singleton("SYSI_serif")).commit();
        ActivityController<FontSelectActivity> c = Robolectric.buildActivity(FontSelectActivity.class,
                new Intent().putExtra("PREF_KEY", "keytextfont")).setup();
        ListView fontList = c.get().getListView();
        assertTrue(fontList.getLastVisiblePosition() < fontList.getCount() - 1); // "Serif Italic", the last, is not shown
        c.pause().stop().destroy();
        assertEquals(Collections.singleton("SYSI_serif"),
                app.getSharedPreferences("alwp_flag3d.450", 0).getStringSet("keytextfont", null));
    }
}
