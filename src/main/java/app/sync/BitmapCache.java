/*
 * Keeps decoded bitmaps in memory by URL for Volley's ImageLoader, evicting the least recently
 * used once their total byte size passes the limit.
 */
package app.sync;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapCache extends LruCache implements ImageLoader.ImageCache {
    public BitmapCache(Context context) {
        // Limit is three screens of 4-byte pixels: on 1080x1920 that is 1080*1920*4*3 = 24,883,200
        // bytes, matched against sizeOf's byte counts.
        super((context.getResources().getDisplayMetrics().widthPixels * context.getResources().getDisplayMetrics().heightPixels * 4 * 3));
    }

    //Measure item size in bytes rather than units
    @Override
    public int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
