/*
 * Checks Pdf417Writer by decoding its output with zxing's PDF417Reader: once at a requested 400 by
 * 200 size, and once at size 0 with dimension and error correction hints. It also checks that a
 * format other than PDF417 is refused.
 */
package barcode.pdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

import testing.Barcodes;

public class Pdf417WriterTest {

    private static String decode(BitMatrix matrix) throws Exception {
        return Barcodes.decode(matrix, new PDF417Reader());
    }

    @Test
    public void encodesTheTextWithTheGivenDimensions() throws Exception {
        assertEquals("Order 20240101-42", decode(new Pdf417Writer().encode("Order 20240101-42", BarcodeFormat.PDF_417, 400, 200)));

        // Two data columns: each row is 17 * (2 + 4) + 1 modules wide, inside the 30-module margin on both sides.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Dimensions takes min and max columns, then min and max rows: here exactly 2 columns and
        // 3 to 90 rows.
        hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(2, 2, 3, 90));
        hints.put(EncodeHintType.ERROR_CORRECTION, 3);
        BitMatrix matrix = new Pdf417Writer().encode("Order 20240101-42", BarcodeFormat.PDF_417, 0, 0, hints);
        // 60 + 103 = 163 modules: the two margins plus one row, so at size 0 no scaling is added.
        assertEquals(60 + 17 * 6 + 1, matrix.getWidth());
        assertEquals("Order 20240101-42", decode(matrix));
    }

    @Test
    public void refusesOtherFormats() {
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("text", BarcodeFormat.QR_CODE, 100, 100));
    }
}
