// Stand-in for Coil's drawable-to-bitmap conversion (coil.util.DrawableUtils.convertToBitmap).
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public enum BitmapConverters {
    DRAWABLE;

    /**
     * Draws the drawable into a new bitmap of the given size (its own size where a side is not positive), in the
     * given config (ARGB_8888 for none or HARDWARE, which can't be drawn into).
     */
    public Bitmap convert(Drawable drawable, int width, int height, Bitmap.Config config, boolean premultipliedAlpha) {
        int w = width > 0 ? width : Math.max(drawable.getIntrinsicWidth(), 1);
        int h = height > 0 ? height : Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap.Config safeConfig = config == null || config == Bitmap.Config.HARDWARE ? Bitmap.Config.ARGB_8888 : config;
        Bitmap bitmap = Bitmap.createBitmap(w, h, safeConfig);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        bitmap.setPremultiplied(premultipliedAlpha);
        return bitmap;
    }
}
