package app.account;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Window setup shared by the SDK dialogs: transparent background, centred, 85% of the shorter
 * screen side wide.
 */
public class WindowHelper {

    public static void setupWindow(Window window) {
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        DisplayMetrics metrics = window.getContext().getResources().getDisplayMetrics();
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 85 / 100;
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
