/*
 * Small Android helpers for colors, toasts and string resources; they skip empty messages and
 * return null for missing string ids.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class UiUtils {
    public static int getColorCompat(Context context, int androidColorRes) {
        return ContextCompat.getColor(context, androidColorRes);
    }

    public static void showToast(Context context, String message) {
        // Null or empty messages return early, so no blank toast is shown.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * ErrorMessages relies on this method: an unknown id returns null instead of throwing
     * Resources.NotFoundException.
     */
    public static String getStringOrNull(Context context, int id) {
        String result = null;
        try {
            result = context.getResources().getString(id);
        } catch (Resources.NotFoundException e) {
            // 资源不存在时返回null
        }
        return result;
    }

    public static void showToastFromResource(Context context, int resId) {
        // Unlike getStringOrNull, context.getString throws when the id does not exist.
        String resString = context.getString(resId);
        showToast(context, resString);
    }
}
