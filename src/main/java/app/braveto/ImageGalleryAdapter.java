/*
 * Feeds a ViewPager one page per entry, either an image loaded from an asset folder or a text
 * label from a string resource id. The constructor fills fileNames, and fills itemIds only when
 * ids are passed in. instantiateItem then shows image pages when itemIds is null and text pages
 * otherwise. An optional placeholder, an empty name at index 0, shows a blank bitmap or the
 * localized none label. Each page is returned as its own key and matched by identity in
 * isViewFromObject.
 */
package app.braveto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.PictureDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import com.pelrolix.iran_free.Settings;

import java.io.IOException;

public class ImageGalleryAdapter extends androidx.viewpager.widget.PagerAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * lastBitmap holds the most recently loaded asset bitmap, and placeholderBitmap is the blank
	 * image drawn for an empty name.
	 */
	private Bitmap lastBitmap, placeholderBitmap;
	private boolean hasPlaceholder;
	private String[] fileNames;
	private int[] itemIds;
	private String basePath;
	/**
	 * Static, so each new adapter overwrites it and every instance shows the latest localized
	 * value.
	 */
	private static String noneLabel = "None";

	/**
	 * files must be at least as long as items. When ids are given, the placeholder slot is added
	 * only if basePath is non-empty.
	 */
	public ImageGalleryAdapter(Context context, String path, boolean addPlaceholder, int[] items, String[] files) {
		this.context = context;
		hasPlaceholder = addPlaceholder;
		basePath = path;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		noneLabel = context.getString(StringIds.noneLabel);
		if (items != null) {
			if (addPlaceholder) {
				if (basePath.length() > 0) {
					itemIds = new int[items.length + 1];
					fileNames = new String[items.length + 1];
					// Slot 0 of itemIds stays 0, and instantiateText shows the none label there
					// instead of reading it.
					fileNames[0] = "";
					for (int i = 1; i < fileNames.length; i++) {
						itemIds[i] = items[i - 1];
						fileNames[i] = files[i - 1];
					}
				} else {
					itemIds = new int[items.length];
					fileNames = new String[items.length];
					for (int i = 0; i < fileNames.length; i++) {
						itemIds[i] = items[i];
						fileNames[i] = files[i];
					}
				}
			} else {
				itemIds = new int[items.length];
				fileNames = new String[items.length];
				for (int i = 0; i < items.length; i++) {
					itemIds[i] = items[i];
					fileNames[i] = files[i];
				}
			}
		} else {
			try {
				if (basePath.length() > 0) {
					String[] names = context.getAssets().list(basePath);
					if (addPlaceholder) {
						fileNames = new String[names.length + 1];
						fileNames[0] = "";
						for (int i = 1; i < fileNames.length; i++) {
							fileNames[i] = names[i - 1];
						}
						// The first asset is loaded only to shape the blank placeholder: a square
						// image gives 128 by 128, otherwise 128 by 64, so a 200 by 100 asset gives
						// 128 by 64.
						lastBitmap = Settings.loadAssetBitmap(context, basePath + "/" + fileNames[1]);
						placeholderBitmap = lastBitmap.getWidth() == lastBitmap.getHeight() ? Bitmap.createBitmap(128, 128, Bitmap.Config.RGB_565) : Bitmap.createBitmap(128, 64, Bitmap.Config.RGB_565);
					} else {
						fileNames = new String[names.length];
						for (int i = 0; i < fileNames.length; i++) {
							fileNames[i] = names[i];
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return fileNames.length;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (itemIds == null) {
			return instantiateImage(container, position);
		}
		return instantiateText(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Linear search that returns the first equal name, or -1; an empty string finds the
	 * placeholder at 0.
	 */
	public int indexOfFile(String name) {
		for (int i = 0; i < fileNames.length; i++) {
			if (name.equals(fileNames[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Strips an extension and, when the name starts with a digit, everything up to the first
	 * underscore; other underscores become spaces. Example: "2_red_star.png" gives "red star". A
	 * name without a dot throws, since dot is -1.
	 */
	public String getTitle(int position) {
		String name = fileNames[position];
		if (name.length() == 0) {
			return noneLabel;
		}
		char first = name.charAt(0);
		int underscore = name.indexOf("_");
		int dot = name.lastIndexOf(".");
		String spaced = name.replaceAll("_", " ");
		// replaceAll swaps one character for one, so positions found in name still hold in spaced.
		// A leading digit with no underscore gives underscore + 1 = 0, which keeps the whole stem.
		if (Character.isDigit(first)) {
			return spaced.substring(underscore + 1, dot);
		}
		return spaced.substring(0, dot);
	}

	public String getFileName(int position) {
		return fileNames[position];
	}

	public Object instantiateImage(ViewGroup container, int position) {
		View v = inflater.inflate(LayoutIds.itemImage, container, false);
		ImageView imageView = (ImageView) v.findViewById(ViewIds.imageView);
		TextView counterView = (TextView) v.findViewById(ViewIds.counterView);
		TextView captionView = (TextView) v.findViewById(ViewIds.captionView);

		Settings.logDebug("Bitmap path=" + fileNames[position]);
		if (fileNames[position].length() == 0) {
			imageView.setImageBitmap(placeholderBitmap);
		} else if (fileNames[position].endsWith(".svg")) {
			// The view gets a software layer before its PictureDrawable. A parse or read failure
			// leaves the image empty, but the counter and caption are still set.
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			try {
				SVG svg = SVG.getFromAsset(context.getAssets(), basePath + "/" + fileNames[position]);
				imageView.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
			} catch (SVGParseException ex) {
			} catch (IOException ex) {
			}
		} else {
			lastBitmap = Settings.loadAssetBitmap(context, basePath + "/" + fileNames[position]);
			imageView.setImageBitmap(lastBitmap);
		}
		// One-based, so position 0 of 10 reads "1 / 10".
		counterView.setText((position + 1) + " / " + getCount());
		captionView.setText(getTitle(position));
		container.addView(v, 0);
		return v;
	}

	public Object instantiateText(ViewGroup container, int position) {
		View v = inflater.inflate(LayoutIds.itemText, container, false);
		TextView titleView = (TextView) v.findViewById(ViewIds.titleView);
		TextView counterView = (TextView) v.findViewById(ViewIds.counterView);

		Settings.logDebug("Bitmap path=" + fileNames[position]);
		// Entries that are not the placeholder are passed to setText as string resource ids.
		if (fileNames[position].length() == 0 && basePath.length() > 0) {
			titleView.setText(noneLabel);
		} else {
			titleView.setText(itemIds[position]);
		}
		counterView.setText((position + 1) + " / " + getCount());
		container.addView(v, 0);
		return v;
	}

}
