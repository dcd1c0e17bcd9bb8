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
	AdManager adHelper;
	
	/**
	 * Returns null if the asset is missing or cannot be decoded. RGB_565 uses half the memory of
	 * ARGB_8888 but has no alpha.
	 */
	public static Bitmap loadAssetBitmap(Context context, String path) {
		AssetManager manager = context.getAssets();
		InputStream stream = null;
		try {
			stream = manager.open(path);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap img = BitmapFactory.decodeStream(stream, null, options);
			return img;
		} catch (Exception e) {

		} finally {
			try {
				// stream is null if open failed; the resulting exception is ignored.
				stream.close();
			} catch (Exception e) {
			}
		}
		return null;
	}		
	private void showStoreDialog(final String application_name, final String Store_link) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.
				setMessage(getString(StringIds.openStoreMessage)+" ["+application_name+"]").
				setTitle(StringIds.openStoreTitle).
				setCancelable(true).
				setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								Settings.logDebug("Open Play store: " + Store_link);
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Store_link)));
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
	private float dpToPx(float dp) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = dp * metrics.density;
		return px;
	}		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		addPreferencesFromResource(StyleIds.flagList);
        setContentView(LayoutIds.flagList);
        TextView title = (TextView)findViewById(ViewIds.titleText);
        title.setSelected(true);
        PreferenceScreen fileListPref = (PreferenceScreen)findPreference("flaglistpref"); 

        // Country names and CountryCodes.codes are matched by index, so both must have the same
        // order and length.
        final String[] file_list = getResources().getStringArray(ArrayIds.countryNames);
        float wh = dpToPx(128.0f);
        for(int i = 0; i < file_list.length; i++)
        {
        	final Preference prefScreen=new Preference(this);
        	prefScreen.setTitle(file_list[i]);
        	// A missing asset gives null here, and createScaledBitmap then throws.
        	Bitmap bmp = loadAssetBitmap(this, "morelist/country/" + CountryCodes.codes[i] + ".png");
        	// The icon is 128 dp square whatever the asset's shape; the source bitmap is recycled
        	// once the scaled copy exists.
        	Bitmap icon = Bitmap.createScaledBitmap(bmp, (int)wh, (int)wh, true);
            BitmapDrawable ob = new BitmapDrawable(icon);
            prefScreen.setIcon(ob);
        	bmp.recycle(); 
            final String countryCode = CountryCodes.codes[i];
            final String countryName = file_list[i];
            prefScreen.setOnPreferenceClickListener(
            		new OnPreferenceClickListener(){
                         public boolean onPreferenceClick(Preference arg0) {
           	 	        	 	String pn = getPackageName();
        	 	        	 	// Takes the package name, removes its last segment and adds the
        	 	        	 	// country code plus "_free". For example, com.pelrolix.iran_free
        	 	        	 	// becomes com.pelrolix.fr_free for the code fr.
        	 	        	 	pn = pn.substring(0, pn.lastIndexOf("."));
                        	 	pn += "."+countryCode;
                        	 	pn += "_free";   
        	    	 	    	final String pn2 = pn;
        	     		  		showStoreDialog(countryName, "market://details?id=" + pn2);
        	                    // Returning false lets the default preference handling still run.
        	                    return false;
                          }  
                     }); 
            fileListPref.addPreference(prefScreen);        	
        }
        adHelper = AdManager.getInstance(this);
		FrameLayout adFrame = (FrameLayout)findViewById( ViewIds.adFrame);
		adView = adHelper.loadBanner(adFrame, this);        
    }
}
