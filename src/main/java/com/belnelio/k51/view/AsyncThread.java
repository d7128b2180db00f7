/*
 * Loads an image for a URL on a background thread and hands it to a URLDrawable placeholder. It
 * tries the memory cache, then the disk cache, then a network download. An image not found in
 * memory is given rounded corners of radius 30 and stored back in the cache before it is posted.
 * The Handler binds to the Looper of the thread that constructs this object, so construct it on
 * such a thread; the drawable swap runs there.
 */
package com.belnelio.k51.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.belnelio.k51.util.ImageCache;
import com.belnelio.k51.util.Logger;
import com.belnelio.k51.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AsyncThread extends Thread
{
    private URLDrawable _drawable;
    private String url;
    private Logger logger = Logger.getLogger();
    /**
     * Stays true only on a memory-cache hit. Either fallback clears it, so the image is rounded
     * and cached again.
     */
    private boolean isFromMemory = true;
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Only a non-null result replaces the placeholder's inner drawable.
            Drawable result = (Drawable) msg.obj;
            if (result != null)
            {
                _drawable.setDrawable(result);
            }
        }
    };

    public AsyncThread(URLDrawable drawable, String _url)
    {
        _drawable = drawable;
        url = _url;
    }

    public void run()
    {

        Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(url);
        if (bitmap == null)
        {
            isFromMemory = false;
            logger.i("fetch host image from disk cache");
            try
            {
                // An OutOfMemoryError while loading from disk is caught, leaving bitmap null so
                // the network path is tried next.
                bitmap = ImageCache.getInstance().getBitmapFromDiskCache(url);
            } catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
        }

        if (bitmap == null)
        {
            isFromMemory = false;
            logger.i("fetch host image from network");
            try
            {
                URL uri = new URL(url);
                try
                {
                    URLConnection conn = uri.openConnection();
                    InputStream is = conn.getInputStream();
                    // The whole response is read into memory before decoding. If decodeByteArray
                    // cannot decode the bytes it returns null, and nothing is posted.
                    byte[] fileData = Util.inputStreamTOByte(is);
                    is.close();
                    bitmap = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);

                    ImageCache.getInstance().addBitmapToCache(url, bitmap);
                } catch (IOException e)
                {
                    e.printStackTrace();
                } catch (OutOfMemoryError e)
                {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
        }

        if (bitmap != null)
        {
            if (!isFromMemory)
            {
                // A downloaded image is cached once unrounded above, then rounded here and cached
                // again under the same URL.
                bitmap = Util.toRoundCorner(bitmap, 30);
                ImageCache.getInstance().addBitmapToCache(url, bitmap);
            }
            Drawable drawable = new BitmapDrawable(bitmap);
            Message msg = handler.obtainMessage();
            msg.obj = drawable;
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * Placeholder that delegates drawing to an inner drawable. It keeps its own bounds and the
     * inner bounds at a w_h square, so swapping the inner drawable keeps the same on-screen size.
     */
    public static class URLDrawable extends BitmapDrawable
    {
        public int w_h;
        private Drawable drawable;

        public URLDrawable(Drawable defaultDrawable, int width_height)
        {
            w_h = width_height;
            setDrawable(defaultDrawable);
        }

        @Override
        public void draw(Canvas canvas)
        {
            // drawable is assigned in the constructor through setDrawable, so it is set before any
            // draw call.
            drawable.draw(canvas);
        }

        private void setDrawable(Drawable ndrawable)
        {
            this.drawable = ndrawable;
            drawable.setBounds(0, 0, w_h, w_h);
            setBounds(0, 0, w_h, w_h);
        }
    }

}
