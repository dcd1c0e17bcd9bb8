// Stand-in for the image picker library's activity, not the real library: asks the system for an
// image, scales it down to the maximum size if one was set, writes a JPEG into the cache dir and
// returns its Uri as data (RESULT_CANCELED when the user backs out).
package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImagePickActivity extends Activity {
	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
					.addCategory(Intent.CATEGORY_OPENABLE), PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri out = resultCode == RESULT_OK && data != null && data.getData() != null ? save(data.getData()) : null;
		if (out == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().setData(out).putExtra(UCrop.EXTRA_OUTPUT_URI, out));
		}
		finish();
	}

	private Uri save(Uri source) {
		try {
			InputStream in = getContentResolver().openInputStream(source);
			Bitmap bm = BitmapFactory.decodeStream(in);
			in.close();
			if (bm == null) return null;
			Intent args = getIntent();
			int maxW = args.getIntExtra(ImageCropper.EXTRA_MAX_WIDTH, 0);
			int maxH = args.getIntExtra(ImageCropper.EXTRA_MAX_HEIGHT, 0);
			if (maxW > 0 && maxH > 0 && (bm.getWidth() > maxW || bm.getHeight() > maxH)) {
				int w = maxW, h = maxH;
				if (args.getBooleanExtra(ImageCropper.EXTRA_KEEP_RATIO, true)) {
					float f = Math.min(maxW / (float) bm.getWidth(), maxH / (float) bm.getHeight());
					w = Math.max(1, Math.round(bm.getWidth() * f));
					h = Math.max(1, Math.round(bm.getHeight() * f));
				}
				bm = Bitmap.createScaledBitmap(bm, w, h, true);
			}
			File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, args.getIntExtra(ImageCropper.EXTRA_QUALITY, 100), fos);
			fos.close();
			return Uri.fromFile(file);
		} catch (Exception e) {
			return null;
		}
	}
}
