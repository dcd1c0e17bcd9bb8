/*
 * Lets the user recolor a flag drawn from an SVG asset and scores the result against the asset's
 * own colors. loadSvg swaps up to eight color attributes for numbered placeholders and keeps their
 * original hex values; restoreColors then fills currentColors with grey versions or with colors
 * saved earlier. Number buttons pick an index, the three sliders edit that entry, and applyColors
 * puts currentColors back into the template so the WebView can show it. The check button turns the
 * per-color differences into a percentage, and onDestroy writes the colors and, if the switch is
 * on, a PNG.
 */
package com.pelrolix.iran_free;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import app.ads.helper.AdManager;
import app.braveto.LayoutIds;
import app.braveto.StringIds;
import app.braveto.ViewIds;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlagColor extends BaseActivity {

    /**
     * Six hex digits with no '#', one per placeholder; its length is fixed by loadSvg and indexes
     * every other per-color array.
     */
    String[] currentColors;  // aktuelle Farben als Hex
    /**
     * Holds Strings of six hex digits in placeholder order, so entry i is the color FCOLi
     * replaced.
     */
    List originalColors;  // Originalfarben als Liste von Hex
    String[] greyColors;
    Button[] colorButtons;  // Buttons, in denen jeweils eine Farbe als Hintergrund gesetzt ist
    /**
     * Starts at 0 as a Java field, so the first button is selected before any click.
     */
    int selectedIndex;  // index of selected color and button
    SeekBar redSeek;
    SeekBar greenSeek;
    SeekBar blueSeek;
    LinearLayout buttonRow;  // Layout mit den bunten Buttons,die für die Farben stehen
    Random random = new Random();  // generator for random colors
    String svgTemplate;  // holds reference to svg before applying colors, parsed and changed in loadSVG
    private WebView webView;

    /**
     * Mean absolute difference of the R, G and B bytes, from 0 to 255; e.g. "ff0000" against
     * "fe0202" gives (1+2+2)/3 = 1 with integer division.
     */
    private int findSimilarity(String colorFound, String colorOrg) {
        int a = Integer.parseInt(colorFound, 16);
        int b = Integer.parseInt(colorOrg, 16);
        return (Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) +
                Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) +
                Math.abs((a & 0xFF) - (b & 0xFF))) / 3;
    }

    private void randomizeColors() {
        for (int i = 0; i < currentColors.length; i++) {
            currentColors[i] = randomColor(); // generate random color as hex
            // The parsed value has no alpha byte, so 0xff000000 is OR-ed in to make the button
            // opaque.
            colorButtons[i].setBackgroundColor(0xff000000 | Integer.parseInt(currentColors[i], 16));  // change color of button
        }
        // Redraws all button borders from the new colors and moves the sliders to the selected
        // one.
        updateSelection(); // highlight button and change sliders according to selected button
    }

    /**
     * Returns the SVG text with color attributes replaced by FCOL0, FCOL1 and so on, or null if
     * reading or parsing fails.
     */
    private String loadSvg() {
        try {
            StringBuilder buf = new StringBuilder();
            InputStream stream = getAssets().open("flag.svg");
            BufferedReader in = new BufferedReader(new InputStreamReader(stream));
            String str;
            while ((str = in.readLine()) != null) {
                // Lines are joined without newlines, so the regexes below work on one long string.
                buf.append(str);
            }
            in.close();
            String s = buf.toString();
            // Only attributes of the form name="#hex" match; colors given by name or inside style
            // attributes are left as they are.
            Pattern regex = Pattern.compile("(fill|stroke|stop-color|flood-color|lighting-color)=\"#[0-9a-fA-F]+\"");
            Matcher matcher = regex.matcher(s);
            StringBuffer sb = new StringBuffer();
            originalColors = new ArrayList();
            int idx = 0;
            while (matcher.find()) {
                String fcol_old = matcher.group();
                int fcol_idx = fcol_old.indexOf("#");
                String fcol_attr = fcol_old.substring(0, fcol_old.indexOf("="));
                String fcol = fcol_old.substring(fcol_idx + 1, fcol_old.indexOf("\"", fcol_idx));
                if (fcol.length() == 3) {  // fill color with triple values
                    // Three-digit shorthand is doubled digit by digit, e.g. "a3c" becomes
                    // "aa33cc", so later code can always read six digits.
                    fcol = fcol.substring(0, 1) + fcol.substring(0, 1) +
                            fcol.substring(1, 2) + fcol.substring(1, 2) +
                            fcol.substring(2, 3) + fcol.substring(2, 3);
                }
                originalColors.add(fcol);
                // The quotes and '#' are dropped here, giving e.g. fill=FCOL0; applyColors adds
                // them back around the hex value.
                String fcol_new = fcol_attr + "=FCOL" + idx;
                matcher.appendReplacement(sb, fcol_new);
                idx++;
                // With at most eight matches the placeholders are FCOL0 to FCOL7, all one digit,
                // so replacing "FCOL1" cannot hit part of a longer placeholder.
                if (idx == 8) {
                    break; // only first 8 colors allowed.
                }
            }
            // Copies the rest of the text after the last replaced match, including any colors past
            // the eighth, unchanged.
            matcher.appendTail(sb);
            currentColors = new String[originalColors.size()];
            greyColors = new String[originalColors.size()];
            Log.d("SVG", "TOTAL LAYER=" + currentColors.length);

            // get width and height from svg if not present and set it
            String svg = sb.toString();
            Pattern regexWH = Pattern.compile("(width|height)=\"[0-9]+\"");
            Matcher matcherWH = regexWH.matcher(svg);
            int width = 0;
            int height = 0;
            // Stops once both a width and a height above zero are read; a value missing stays 0.
            while (matcherWH.find()) {
                String size = matcherWH.group();
                Log.d("SVG", "find WH: " + size);
                // substring(7, ...) skips width=" and drops the closing quote; height uses 8 for
                // the same reason.
                if (size.startsWith("width")) width = Integer.parseInt(size.substring(7, size.length() - 1));
                if (size.startsWith("height")) height = Integer.parseInt(size.substring(8, size.length() - 1));
                if (width > 0 && height > 0) break;
            }
            // replace height or/and witdh
            svg = svg.replaceFirst("width=\".*?\"", "width=\"100%\"");
            // If there is no viewBox, the first height attribute is swapped for one built from the
            // read size, e.g. width 900 and height 600 give viewBox="0 0 900 600"; otherwise that
            // height is removed.
            svg = svg.replaceFirst("height=\".*?\"", svg.indexOf("viewBox") < 0 ? "viewBox=\"0 0 " + width + " " + height + "\"" : "");
            return svg;
        } catch (Exception e) {
            Log.d("SVG", e.toString());
            return null;
        }
    }

    private String randomColor() {
        // nextInt(0x1000000) gives 0 to 0xffffff, and %06x pads to six lowercase digits, e.g. 255
        // becomes "0000ff".
        return String.format("%06x", random.nextInt(0xffffff + 1));
    }

    // start with grey versions of the original colors, then load saved colors
    private void restoreColors() {
        for (int i = 0; i < currentColors.length; i++) {
            greyColors[i] = currentColors[i] = toGreyHex((String) originalColors.get(i)); // color as hex
        }

        // laod saved values
        File dir = getFilesDir();
        File save = new File(dir, Settings.colorValueName);  // speicher colors array
        if (save.exists()) {
            try {
                FileReader inpRaw = new FileReader(save);
                BufferedReader inpBuf = new BufferedReader(inpRaw);
                // The saved file is one comma-separated line of hex colors; it is only used when
                // its count matches the current svg, otherwise (or when it is empty) the grey
                // defaults stay.
                String line = inpBuf.readLine();
                String[] saved = line == null ? null : line.split(",");
                if (saved != null && saved.length == currentColors.length) {
                    for (int i = 0; i < currentColors.length; i++) {
                        greyColors[i] = currentColors[i] = saved[i];
                    }
                }
                inpBuf.close();
                inpRaw.close();
            } catch (IOException e) {
            }
        }
    }

    // create number buttons with background colors
    private void buildButtons() {
        // Clearing first keeps the row from gaining a second set of buttons if this runs again.
        buttonRow.removeAllViews();
        colorButtons = new Button[originalColors.size()];
        for (int i = 0; i < originalColors.size(); i++) {
            colorButtons[i] = new Button(this);
            // The label is the one-based index, and the click handler parses it back, so the text
            // must stay a plain number.
            colorButtons[i].setText("" + (i + 1));
            colorButtons[i].setShadowLayer(5, 0, 0, Color.WHITE);  // set white to make border visible
            colorButtons[i].setTextColor(Color.BLACK);
            colorButtons[i].setOnClickListener(new View.OnClickListener() {
                // select button
                @Override
                public void onClick(View v) {
                    Button myButton = (Button) v;
                    String s = myButton.getText().toString();
                    selectedIndex = Integer.parseInt(s) - 1; // start with 1 instead null

                    updateSelection();
                }
            });

            // configure number buttons
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 5, 0);
            buttonRow.addView(colorButtons[i], params);
        }
    }

    // update display after user select on a number button
    private void updateSelection() {
        int idx = selectedIndex;  // speicher old selectedIndex
        for (int i = 0; i < currentColors.length; i++) {
            GradientDrawable border = new GradientDrawable();
            border.setShape(GradientDrawable.RECTANGLE);
            border.setColor(0xff000000 | Integer.parseInt(currentColors[i], 16));
            if (i == idx) {
                // Only the selected button gets a 5 px dashed yellow border; the rest get a
                // zero-width stroke.
                border.setStroke(5, Color.YELLOW, 5, 5);
            } else {
                border.setStroke(0, Color.WHITE, 5, 5);
            }
            colorButtons[i].setBackground(border);
        }
        int color = Integer.parseInt(currentColors[idx], 16);
        // Setting progress from code reports fromUser as false, so the slider listeners do not
        // write back to the color here.
        redSeek.setProgress((color >> 16) & 0xff);
        greenSeek.setProgress((color >> 8) & 0xff);
        blueSeek.setProgress(color & 0xff);
    }

    // insert colors in svg code
    private String applyColors(String svg) {
        for (int i = 0; i < currentColors.length; i++) {
            String value = "\"#" + currentColors[i] + "\"";
            String placeholder = "FCOL" + i;
            svg = svg.replaceFirst(placeholder, value);
        }
        return svg;
    }

    // create grey color and return it as hex
    private String toGreyHex(String color) {
        int c = Integer.parseInt(color, 16);
        int red = (int) (((c >> 16) & 0xFF) * 0.299f);
        int green = (int) (((c >> 8) & 0xFF) * 0.589f);
        int blue = (int) ((c & 0xFF) * 0.114f);
        String s = Integer.toHexString(red + green + blue);
        // Pads single-digit values, e.g. 9 becomes "09", so the result is always six digits such
        // as "090909".
        if (s.length() < 2) s = "0" + s;
        return s + s + s;
    }

    /**
     * Writes the three slider values into the selected color, repaints only that button, shows the
     * flag again and returns the filled SVG, which onDestroy renders.
     */
    private String updateColorFromSliders() {
        int idx = selectedIndex;
        int red = redSeek.getProgress();
        int green = greenSeek.getProgress();
        int blue = blueSeek.getProgress();
        // Each slider value is one byte, e.g. 255, 128, 0 gives 0xff8000 and the stored string
        // "ff8000".
        int color = (red << 16) | (green << 8) | blue;
        currentColors[idx] = String.format("%06x", color);

        // change button color
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setColor(0xff000000 | Integer.parseInt(currentColors[idx], 16));
        border.setStroke(5, Color.YELLOW, 5, 5);
        colorButtons[idx].setBackground(border);

        String svg = applyColors(svgTemplate);
        showSvg(svg);
        Settings.logDebug("SVG="+svg);
        return svg;
    }

    private void showSvg(String code) {
        String data = "<html><body>" + code + "</body></html>";
        // Loading about:blank first clears the previous page before new content is loaded.
        webView.loadUrl("about:blank");
        try {
            // Base64 keeps characters such as '#' in the color values from being read as URL
            // syntax by loadData.
            String base64 = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            webView.loadData(base64, "text/html; charset=utf-8", "base64");
        } catch (Exception e) {}
    }

    @Override
    public void onBackPressed() {
        AdBanner.close();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // show view
        setContentView(LayoutIds.flagColor);

        buttonRow = findViewById(ViewIds.buttonRow);

        // show svg as webview
        webView = (WebView) findViewById(ViewIds.flagView);
        webView.getSettings().setBuiltInZoomControls(true);

        redSeek = findViewById(ViewIds.redSeek);
        greenSeek = findViewById(ViewIds.greenSeek);
        blueSeek = findViewById(ViewIds.blueSeek);
        redSeek.getProgressDrawable().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_IN);  // set red color
        redSeek.getThumb().setColorFilter(0xffff0000, PorterDuff.Mode.SRC_IN);
        greenSeek.getProgressDrawable().setColorFilter(0xff00ff00, PorterDuff.Mode.SRC_IN);  // set green color
        greenSeek.getThumb().setColorFilter(0xff00ff00, PorterDuff.Mode.SRC_IN);
        blueSeek.getProgressDrawable().setColorFilter(0xff0000ff, PorterDuff.Mode.SRC_IN);  // set blue color
        blueSeek.getThumb().setColorFilter(0xff0000ff, PorterDuff.Mode.SRC_IN);

        redSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the color, which keeps updateSelection from
                // triggering redraws when it moves the sliders.
                if (fromUser) {
                    updateColorFromSliders();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        greenSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateColorFromSliders();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateColorFromSliders();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The order matters: the template sets up originalColors and the array sizes,
        // restoreColors fills them, the buttons must exist before updateSelection styles them, and
        // only then is the flag shown.
        svgTemplate = loadSvg();
        restoreColors();
        buildButtons();
        updateSelection();  // markiere Button 1 als selektiert
        showSvg(applyColors(svgTemplate));

        Button btnRandom = (Button) findViewById(ViewIds.randomButton);
        btnRandom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                randomizeColors();
                String svg = applyColors(svgTemplate);
                showSvg(svg);
            }
        });

        Button btnCheck = (Button) findViewById(ViewIds.checkButton);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds up the per-color averages of 0 to 255 each.
                int diff = 0;
                for (int i = 0; i < currentColors.length; i++) {
                    int colorDiff = findSimilarity(currentColors[i], (String) originalColors.get(i));
                    Log.d("SVG", "new: " + Integer.parseInt(currentColors[i], 16) + ", org: " + Integer.parseInt((String) originalColors.get(i), 16) + ", diff: " + colorDiff);
                    diff += colorDiff;
                }
                // Every 4 points of total difference cost one percent, e.g. per-color differences
                // of 20 and 40 give 100 - 60/4 = 85%; large totals would go negative, so the
                // result is clamped at 0.
                int percent = 100 - diff / 4;
                if (percent < 0) percent = 0;
                String msg = getString(StringIds.similarity) + ": " + percent + "%";
                Settings.showAlertWithIntent(FlagColor.this, msg, null, true, false);
            }
        });

        // set flag switch
        File dir = getFilesDir();
        File save = new File(dir, Settings.colorFlagName);  // speicher flag.png
        ((Switch)findViewById(ViewIds.saveSwitch)).setChecked(save.exists());

        adBanner = AdBanner.create((FrameLayout) findViewById(ViewIds.adFrame), this, AdManager.shouldShowNow() ? 1 : 0);
    }

    // save png and colors before destroy
    @Override
    public void onDestroy() {
        // save png
        File dir = getFilesDir();
        File png = new File(dir,Settings.colorFlagName);
        // Removing the old PNG first means that with the switch off no image is left behind.
        png.delete();

        boolean saveFlag = ((Switch) findViewById(ViewIds.saveSwitch)).isChecked();
        String err = null;
        if (saveFlag) {
            try {
                // render svg to bitmap first
                Bitmap bitmap = Settings.renderSvgToBitmap(SVG.getFromString(updateColorFromSliders()));
                // create a new file, to save the image.
                FileOutputStream fos = new FileOutputStream(png);
                bitmap.compress(Bitmap.CompressFormat.PNG, 95 /*ignored for PNG*/, fos);
                fos.close();
                Settings.logDebug("svg2png: use svg");
            } catch (SVGParseException | IOException e) {
                err="unable to save svg2png: "+e.toString();
            }
        } else err="svg2png: remove svg";
        if (err != null) Settings.logDebug(err);

        // save colors
        File file = new File(dir, Settings.colorValueName);  // speicher colors array
        file.delete();
        try {
            FileWriter fw = new FileWriter(file);
            for (int i = 0; i < currentColors.length; i++) {
                if (i > 0) fw.write(",");
                fw.write(currentColors[i]);
            }
            fw.close();
        } catch (IOException e) {

        }
        super.onDestroy();
    }
}
