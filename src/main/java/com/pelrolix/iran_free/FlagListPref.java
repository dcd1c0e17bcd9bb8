/*
 * Preference screen with one entry per country, each showing a 128 dp flag icon loaded from
 * assets, plus a banner ad. Entries pair countryNames[i] with CountryCodes.codes[i] by index, so
 * the two arrays must line up. Tapping an entry shows a confirmation dialog, then opens a market
 * details link built from this app's own package name with the country code swapped in.
 */
package com.pelrolix.iran_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.InputStream;

import ads.BannerAd;

import app.ads.helper.AdManager;

import app.braveto.ArrayIds;
import braveto.CountryCodes;
import app.braveto.LayoutIds;
import app.braveto.StringIds;
import app.braveto.StyleIds;
import app.braveto.ViewIds;

public class FlagListPref extends PreferenceActivity {
	BannerAd adView;
	AdManager adManager;
	
	/**
	 * Decodes the asset as RGB_565, which has no alpha and half the memory of ARGB_8888. It
	 * returns null if opening or decoding fails, and an error while closing is ignored.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		AssetManager manager = context.getAssets();
		InputStream stream = null;
		try {
			stream = manager.open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(stream, null, options);
		} catch (Exception e) {

		} finally {
			try {
				stream.close();
			} catch (Exception e) {
			}
		}
		return null;
	}		
	/**
	 * On OK, opens the link with an ACTION_VIEW intent; cancel only closes the dialog.
	 */
	private void showStoreDialog(final String applicationName, final String storeLink) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.
				setMessage(getString(StringIds.openStoreMessage)+" ["+applicationName+"]").
				setTitle(StringIds.openStoreTitle).
				setCancelable(true).
				setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Settings.logDebug("Open Play store: " + storeLink);
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
							}
						}).
				setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
							}
						}
						);
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Converts density-independent pixels to pixels, e.g. 128 dp at density 2.0 gives 256 px.
	 */
	private float dpToPx(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * metrics.density;
	}		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		addPreferencesFromResource(StyleIds.flagList);
        setContentView(LayoutIds.flagList);
        TextView title = (TextView)findViewById(ViewIds.titleText);
        title.setSelected(true);
        PreferenceScreen flagListPref = (PreferenceScreen)findPreference("flaglistpref"); 

        final String[] countryNames = getResources().getStringArray(ArrayIds.countryNames);
        float iconSize = dpToPx(128.0f);
        for(int i = 0; i < countryNames.length; i++)
        {
        	final Preference countryPref=new Preference(this);
        	countryPref.setTitle(countryNames[i]);
        	// Every country code needs a matching PNG under morelist/country. The icon is scaled
        	// to a square, so non-square flags are stretched.
        	Bitmap bmp = loadAssetBitmap(this, "morelist/country/" + CountryCodes.codes[i] + ".png");
        	Bitmap icon = Bitmap.createScaledBitmap(bmp, (int)iconSize, (int)iconSize, true);
            BitmapDrawable iconDrawable = new BitmapDrawable(icon);
            countryPref.setIcon(iconDrawable);
        	bmp.recycle(); 
            // Copied into final locals so the click listener can use them.
            final String countryCode = CountryCodes.codes[i];
            final String countryName = countryNames[i];
            countryPref.setOnPreferenceClickListener(
            		new OnPreferenceClickListener(){
                         public boolean onPreferenceClick(Preference preference) {
           	 	        	 	String packageName = getPackageName();
        	 	        	 	// Takes the package name, removes its last segment and adds the
        	 	        	 	// country code plus "_free". For example, com.pelrolix.iran_free
        	 	        	 	// becomes com.pelrolix.fr_free for the code fr.
        	 	        	 	packageName = packageName.substring(0, packageName.lastIndexOf("."));
                        	 	packageName += "."+countryCode;
                        	 	packageName += "_free";   
        	     		  		showStoreDialog(countryName, "market://details?id=" + packageName);
        	                    // Returning false leaves the click unconsumed, so the preference's
        	                    // default handling still runs.
        	                    return false;
                          }  
                     }); 
            flagListPref.addPreference(countryPref);        	
        }
        // The AdManager instance loads the banner into adFrame.
        adManager = AdManager.getInstance(this);
		FrameLayout adFrame = (FrameLayout)findViewById( ViewIds.adFrame);
		adView = adManager.loadBanner(adFrame, this);        
    }
}
