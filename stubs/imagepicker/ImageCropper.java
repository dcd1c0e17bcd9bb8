// Stand-in for the image picker/cropper library, not the real library: builds the Intent for
// ImagePickActivity, which picks an image from the system and hands back a scaled JPEG.
// There is no crop screen: crop() keeps the whole picture.
package imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImageCropper {
	static final String EXTRA_MAX_WIDTH = "imagepicker.maxWidth";
	static final String EXTRA_MAX_HEIGHT = "imagepicker.maxHeight";
	static final String EXTRA_KEEP_RATIO = "imagepicker.keepRatio";
	static final String EXTRA_QUALITY = "imagepicker.quality";

	private final Activity activity;
	private int maxWidth, maxHeight, quality = 100;
	private boolean keepRatio = true;

	private ImageCropper(Activity activity) {
		this.activity = activity;
	}

	public static ImageCropper with(Activity activity) {
		return new ImageCropper(activity);
	}

	public ImageCropper galleryOnly() {
		return this; // the system picker is the only source
	}

	public ImageCropper crop() {
		return this;
	}

	public ImageCropper compress() {
		quality = 85;
		return this;
	}

	public ImageCropper maxResultSize(int width, int height, boolean keepRatio) {
		maxWidth = width;
		maxHeight = height;
		this.keepRatio = keepRatio;
		return this;
	}

	public Intent createIntent() {
		return new Intent(activity, ImagePickActivity.class)
				.putExtra(EXTRA_MAX_WIDTH, maxWidth)
				.putExtra(EXTRA_MAX_HEIGHT, maxHeight)
				.putExtra(EXTRA_KEEP_RATIO, keepRatio)
				.putExtra(EXTRA_QUALITY, quality);
	}
}
