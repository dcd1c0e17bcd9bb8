/*
 * Tests the image picker. ImagePickerActivity pages through the images of an asset folder with
 * arrow buttons or direct page changes and returns the current file on back. ImageGalleryAdapter
 * adds a leading empty slot when asked and derives page titles from file names.
 */
package com.pelrolix.iran_free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.braveto.ImageGalleryAdapter;
import app.braveto.R;
import app.braveto.StringIds;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    @Test
    public void arrowsAndSwipesMoveAndBackReturnsThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String[] images = app.getAssets().list("bgimage");
        // With none set and a path given, the pager holds a leading empty slot plus one page per
        // asset, which the count below checks.
        Intent start = new Intent(app, ImagePickerActivity.class).putExtra("path", "bgimage")
                .putExtra("selected", "").putExtra("none", true).putExtra("title", "Background");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
        View prev = picker.findViewById(R.id.prevButton), next = picker.findViewById(R.id.nextButton);
        ViewPager pager = picker.findViewById(R.id.viewPager);
        assertEquals(images.length + 1, pager.getAdapter().getCount());
        assertEquals(View.GONE, prev.getVisibility());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());
        // With a single image, page 1 is also the last page, so the next arrow hides.
        assertEquals(images.length == 1 ? View.GONE : View.VISIBLE, next.getVisibility());
        // Setting the page directly, as a swipe does, must update the arrows as well.
        pager.setCurrentItem(0);
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();

        // Back returns the current page's file. Page 1 holds images[0] because page 0 is the empty
        // slot.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(images[0], shadowOf(picker).getResultIntent().getStringExtra("selected"));
    }

    @Test
    public void titlesAndPlaceholderSlot() {
        Context app = RuntimeEnvironment.getApplication();
        int[] ids = {R.string.app_name, R.string.app_name};
        String[] files = {"2_red_star.png", "blue_sky.jpg"};
        ImageGalleryAdapter withSlot = new ImageGalleryAdapter(app, "bgeffect", true, ids, files);
        assertEquals(3, withSlot.getCount());
        // The slot at 0 has an empty file name and the none label as its title.
        assertEquals("", withSlot.getFileName(0));
        assertEquals(app.getString(StringIds.noneLabel), withSlot.getTitle(0));
        // Titles come from the file names: 2_red_star.png loses its numeric prefix and its
        // extension, and its underscore becomes a space, giving red star.
        assertEquals("red star", withSlot.getTitle(1));
        assertEquals("blue sky", withSlot.getTitle(2));
        // no slot without a path, nor when none is asked for
        assertEquals(2, new ImageGalleryAdapter(app, "", true, ids, files).getCount());
        assertEquals("2_red_star.png", new ImageGalleryAdapter(app, "bgeffect", false, ids, files).getFileName(0));
    }
}
