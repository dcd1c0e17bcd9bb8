/*
 * Starts FlagStart as the launcher does and checks the menu: visible buttons, a "100%" text, the
 * notes dialog at start, and the intent each button starts. collectTexts walks the visible view
 * tree and gathers TextView texts, which the test also prints. click presses a view and names the
 * next started activity by class or by action. The second test shows that once the notes are
 * confirmed, a new start builds no new dialog, and that the notes link reopens the same text.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.braveto.R;

/** The main menu, started as the launcher starts it. Running it also prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class FlagStartTest {

    private static void collectTexts(View view, List<String> out) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so their labels are gathered too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), out);
    }

    private static String click(FlagStart activity, int id) {
        activity.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing started, the class name for an explicit intent, and the action
        // for an implicit one such as ACTION_VIEW.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void menuShowsButtonsNotesAndOpensEachScreen() {
        FlagStart activity = Robolectric.buildActivity(FlagStart.class).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("FlagStart shows: " + texts);
        System.out.println("Notes dialog: " + shadowOf(notes).getTitle() + " / "
                + ((TextView) ((ViewGroup) shadowOf(notes).getView()).getChildAt(0)).getText());

        for (int id : new int[]{R.id.colorbutton, R.id.btn3D, R.id.btnSelectOwn, R.id.btnFlagAnimation, R.id.btnStartWp, R.id.btnSettings})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertTrue(texts.contains("100%"));
        assertTrue(notes.isShowing());

        // Each click consumes one started intent, so each button is matched with its own intent.
        assertEquals(FlagColor.class.getName(), click(activity, R.id.colorbutton));
        assertEquals(Flag3D.class.getName(), click(activity, R.id.btn3D));
        assertEquals(Settings.class.getName(), click(activity, R.id.btnSettings));

        activity.findViewById(R.id.btnFlagAnimation).performClick();
        Intent waver = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlagWaverActivity.class.getName(), waver.getComponent().getClassName());
        // The animation screen is started with a "session" extra.
        assertEquals("flag_lwp", waver.getStringExtra("session"));

        activity.findViewById(R.id.btnStartWp).performClick();
        Intent wallpaper = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, wallpaper.getAction());
        // The change-wallpaper intent names LWPService2 in this package as the live wallpaper to
        // offer.
        assertEquals(new ComponentName(activity.getPackageName(), LWPService2.class.getName()),
                wallpaper.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // The privacy link starts an implicit view intent, so click returns its action.
        assertEquals(Intent.ACTION_VIEW, click(activity, R.id.linkPrivacy));
    }

    @Test
    public void notesShowOnceAVersionAndAgainOnDemand() {
        ActivityController<FlagStart> first = Robolectric.buildActivity(FlagStart.class).setup();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notes);
        String text = ((TextView) ((ViewGroup) shadowOf(notes).getView()).getChildAt(0)).getText().toString();
        assertFalse(text.isEmpty());
        // Confirming the notes is what keeps the next start from showing them again.
        notes.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        first.pause().stop().destroy();

        FlagStart second = Robolectric.buildActivity(FlagStart.class).setup().get();
        // The latest dialog is still the first one, so the second start built no notes dialog.
        assertSame(notes, ShadowAlertDialog.getLatestAlertDialog());

        second.findViewById(R.id.linknotes).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        // The notes link shows the same text as the first start.
        assertEquals(text, ((TextView) ((ViewGroup) shadowOf(again).getView()).getChildAt(0)).getText().toString());
    }
}
