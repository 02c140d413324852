package app.device;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <p>
 * 数学运算
 */
public class DecimalMath {

    /**
     * 除法运算,结果保留两位小数,四舍五入
     *
     * @param d1 the dividend
     * @param d2 the divisor
     * @return the big decimal
     */
    public static BigDecimal divide(double d1, double d2) {
        // valueOf goes through Double.toString, so 0.1 stays 0.1 instead of its binary expansion.
        BigDecimal bigDecimal1 = BigDecimal.valueOf(d1);
        BigDecimal bigDecimal2 = BigDecimal.valueOf(d2);
        // Two decimals, rounded half up: 2 / 3 → 0.67. A zero divisor throws ArithmeticException.
        return bigDecimal1.divide(bigDecimal2, 2, RoundingMode.HALF_UP);
    }

    /**
     * 相乘,用于修正精度
     *
     * @param d1 the d 1
     * @param d2 the d 2
     * @return the big decimal
     */
    public static BigDecimal multiply(double d1, double d2) {
        BigDecimal bigDecimal1 = BigDecimal.valueOf(d1);
        BigDecimal bigDecimal2 = BigDecimal.valueOf(d2);
        // No rounding is applied, and scales add: 0.1 × 3.0 → 0.30, not 0.30000000000000004.
        return bigDecimal1.multiply(bigDecimal2);
    }
}
