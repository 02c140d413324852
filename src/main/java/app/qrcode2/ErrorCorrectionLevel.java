/*
 * Lists four error-correction levels, each with a two-bit value; M holds zero, so bit order
 * differs from declaration order.
 */
package app.qrcode2;

public enum ErrorCorrectionLevel {
   L(0x1),
   M(0x0),
   Q(0x3),
   H(0x2);

   private static final ErrorCorrectionLevel[] levelsByBits = {ErrorCorrectionLevel.M, ErrorCorrectionLevel.L, ErrorCorrectionLevel.H, ErrorCorrectionLevel.Q};

   private final int bits;

   ErrorCorrectionLevel(final int bits) {
      this.bits = bits;
   }

   public int getBits() {
      return this.bits;
   }
}
