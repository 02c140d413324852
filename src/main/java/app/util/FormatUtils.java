package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatUtils {

    /**
     * Rounds to two decimals, half up: 1.005 gives 1.01.
     */
    public static double formatDecimal(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
