package app.device;

import android.content.res.Resources;

/**
 * The type Density utils.
 */
public class DensityUtils {
    /**
     * Dp 2 px int.
     *
     * @param res the res
     * @param value the value
     * @return the int
     */
    public static int dpToPx(Resources res, float value) {
        float density = res.getDisplayMetrics().density;
        // Adding 0.5 rounds non-negative results to nearest: 10dp at density 2.75 → 27.5 + 0.5 →
        // 28.
        return (int) (value * density + 0.5f);
    }

}
