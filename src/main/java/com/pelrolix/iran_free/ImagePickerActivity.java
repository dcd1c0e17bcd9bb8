/*
 * Lets the user page through images in a ViewPager, by swiping or with previous and next arrows,
 * and returns the chosen file name. currentIndex is the shared position: both arrow handlers and
 * the page-change listener update it and set arrow visibility. onBackPressed reads it to send the
 * adapter's file name back as the "selected" extra with RESULT_OK.
 */
package com.pelrolix.iran_free;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.braveto.ImageGalleryAdapter;
import app.braveto.LayoutIds;
import app.braveto.ViewIds;

////
//// activity to pick an image with swipe navigation
////

public class ImagePickerActivity extends BaseActivity {

    ImageGalleryAdapter imageAdapter;
    ViewPager viewPager;
    ImageView nextButton;
    ImageView prevButton;

    int currentIndex;


    /**
     * Back always reports RESULT_OK with the image now showing, so leaving by back never cancels.
     */
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("selected", imageAdapter.getFileName(currentIndex));
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(LayoutIds.imagePicker);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String folderName = intent.getStringExtra("path");
        String selected = intent.getStringExtra("selected");
        boolean showNone = intent.getBooleanExtra("none", false);
        int resIds[] = intent.getIntArrayExtra("res");
        String resNames[] = intent.getStringArrayExtra("item");

        TextView titleView = (TextView) findViewById(ViewIds.titleView);
        titleView.setText(title);
        titleView.setSelected(true);

        viewPager = (ViewPager)findViewById(ViewIds.viewPager);
        prevButton = (ImageView)findViewById(ViewIds.prevButton);
        nextButton = (ImageView)findViewById(ViewIds.nextButton);

        imageAdapter = new ImageGalleryAdapter(this, folderName, showNone, resIds, resNames);
        viewPager.setAdapter(imageAdapter);

        // The adapter maps the caller's selected name to a page index, which opens the pager there
        // and decides the starting arrows.
        currentIndex = imageAdapter.indexOfFile(selected);
        Settings.logDebug("set currect selected: " + currentIndex + "/" + selected);
        viewPager.setCurrentItem(currentIndex);

        // At most one arrow is hidden at start; with a single image only the previous arrow hides,
        // and a tap on next then returns at its guard since 0 is also the last index.
        if (currentIndex == 0) prevButton.setVisibility(View.GONE);
        else if (currentIndex == imageAdapter.getCount() - 1) nextButton.setVisibility(View.GONE);

        prevButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View button) {

                if (currentIndex == 0) return;

                currentIndex -= 1;
                viewPager.setCurrentItem(currentIndex, true);

                if (currentIndex == 0) prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);

            }
        });

        nextButton.setOnClickListener(new ImageView.OnClickListener() {
            public void onClick(View button) {

                if (currentIndex == imageAdapter.getCount() - 1) return;

                currentIndex += 1;
                // setCurrentItem to a new page also triggers onPageSelected, which sets
                // currentIndex to the same value again.
                viewPager.setCurrentItem(currentIndex, true);

                if (currentIndex == imageAdapter.getCount() - 1)
                    nextButton.setVisibility(View.GONE);

                prevButton.setVisibility(View.VISIBLE);

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {}
            public void onPageScrolled(int pos, float posOffset, int posOffsetPxs) {}

            public void onPageSelected(int pos) {
                // Swipes reach only this listener, so it is what keeps currentIndex right when the
                // arrows are not used.
                currentIndex = pos;

                if (currentIndex == 0) {
                    prevButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                } else if (currentIndex == imageAdapter.getCount() - 1) {
                    nextButton.setVisibility(View.GONE);
                    prevButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    prevButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // adManager and bannerAd are not declared here and come from BaseActivity.
        bannerAd = adManager.loadBanner((FrameLayout)findViewById(ViewIds.adContainer), this);

    }

}
