package barcode.pdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.google.zxing.pdf417.encoder.Dimensions;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

public class Pdf417WriterTest {

    private static String decode(BitMatrix matrix) throws Exception {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return new PDF417Reader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void encodesTheTextWithTheGivenDimensions() throws Exception {
        assertEquals("Order 20240101-42", decode(new Pdf417Writer().encode("Order 20240101-42", BarcodeFormat.PDF_417, 400, 200)));

        // Two data columns: each row is 17 * (2 + 4) + 1 modules wide, inside the 30-module margin on both sides.
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(2, 2, 3, 90));
        hints.put(EncodeHintType.ERROR_CORRECTION, 3);
        BitMatrix matrix = new Pdf417Writer().encode("Order 20240101-42", BarcodeFormat.PDF_417, 0, 0, hints);
        assertEquals(60 + 17 * 6 + 1, matrix.getWidth());
        assertEquals("Order 20240101-42", decode(matrix));
    }

    @Test
    public void refusesOtherFormats() {
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("text", BarcodeFormat.QR_CODE, 100, 100));
    }
}
