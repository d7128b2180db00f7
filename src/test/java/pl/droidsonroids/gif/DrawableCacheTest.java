/*
 * Writes a real 40-by-40 PNG into a temporary folder and checks what the DrawableCache singleton
 * returns. The same path and size give the same drawable, another size gives a different one, and
 * the same object comes back after the caches are cleared.
 */
package pl.droidsonroids.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** DrawableCache caches per path and size, and keeps evicted drawables in its soft cache. */
@RunWith(RobolectricTestRunner.class)
public class DrawableCacheTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void cachesPerPathAndSizeAndFallsBackToSoftCache() throws Exception {
		File file = folder.newFile("face.png");
		FileOutputStream out = new FileOutputStream(file);
		// Android ignores the quality value for PNG, which is lossless; what matters is a file
		// BitmapFactory can decode.
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		DrawableCache cache = DrawableCache.getInstance();
		cache.init();

		GifDrawable small = cache.getMemoryDrawable(file.getPath(), 20, 20);
		// The width follows the requested 20, not the file's 40, because the drawable is scaled
		// when it is decoded.
		assertEquals(20, small.getIntrinsicWidth());
		assertSame(small, cache.getMemoryDrawable(file.getPath(), 20, 20));
		GifDrawable large = cache.getMemoryDrawable(file.getPath(), 30, 30);
		assertNotSame(small, large);

		cache.clearCaches();
		// assertSame, not a size check, shows that the evicted drawable itself came back rather
		// than a fresh decode.
		assertSame(small, cache.getMemoryDrawable(file.getPath(), 20, 20));
	}
}
