package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for the GIF library's drawable: it decodes the file's first frame with BitmapFactory,
 * scaled to the size asked (a file that does not decode gives an empty drawable of that size).
 */
public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String path, int width, int height) {
		super(decode(path, width, height));
		setBounds(0, 0, width, height);
	}

	private static Bitmap decode(String path, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(width, 1), Math.max(height, 1), true);
	}
}
