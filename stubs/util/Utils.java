// Stand-in for Coil's internal helpers (coil.util): MIME type from a path, asset Uris, drawables that must be drawn
// into a bitmap.
package util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.List;
import java.util.Locale;

public final class Utils {
    private Utils() {
    }

    /** The MIME type of the path's extension ("a/b.png" gives image/png), or null when it has none or is unknown. */
    public static String getMimeType(MimeTypeMap map, String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1) {
            return null;
        }
        return map.getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }

    /** True for file:///android_asset/... Uris. */
    public static boolean isAssetUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return "file".equals(uri.getScheme()) && !segments.isEmpty() && "android_asset".equals(segments.get(0));
    }

    /** Vector drawables have no pixels of their own and are drawn into a bitmap. */
    public static boolean requiresBitmapConversion(Drawable drawable) {
        return drawable instanceof VectorDrawable;
    }
}
