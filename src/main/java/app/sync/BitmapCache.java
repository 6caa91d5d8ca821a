package app.sync;

import android.content.Context;
import android.graphics.Bitmap;

import b.f.f_2;

import c.b.b.v.j_2;

public class BitmapCache extends f_2 implements j_2.c_2 {
    public BitmapCache(Context context) {
        // The size limit is in bytes: screen pixels × 4 bytes × 3 screens. For example, 1080×1920
        // gives 24,883,200.
        super((context.getResources().getDisplayMetrics().widthPixels * context.getResources().getDisplayMetrics().heightPixels * 4 * 3));
    }

    //Measure item size in bytes rather than units
    @Override
    public int d(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
