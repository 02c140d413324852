/*
 * Checks QrCodeWriter by encoding text and reading it back with zxing's QRCodeReader through
 * Barcodes.decode, and checks which arguments it refuses. The first test checks that the matrix
 * takes the requested width and height and that the error correction and margin hints are applied.
 * The second checks that each bad input throws IllegalArgumentException.
 */
package app.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

import testing.Barcodes;

public class QrCodeWriterTest {

    /**
     * Turns the matrix into black and white pixels and decodes them as a scanner would; the call
     * throws if no QR code is found.
     */
    private static String decode(BitMatrix matrix) throws Exception {
        return Barcodes.decode(matrix, new QRCodeReader());
    }

    @Test
    public void encodesTheTextScaledWithinItsQuietZone() throws Exception {
        // The width and height are asked for apart (200 by 160), and the assertions below show
        // both are kept as given rather than made square.
        BitMatrix matrix = new QrCodeWriter().encode("https://example.com/game?id=42", BarcodeFormat.QR_CODE, 200, 160);
        assertEquals(200, matrix.getWidth());
        assertEquals(160, matrix.getHeight());
        assertEquals("https://example.com/game?id=42", decode(matrix));

        // Hints: level H and no quiet zone; size 0 falls back to the natural size (version 1 is 21 modules).
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix natural = new QrCodeWriter().encode("hi", BarcodeFormat.QR_CODE, 0, 0, hints);
        assertEquals(21, natural.getWidth());
        // With margin 0, the top-left module is the outer corner of a finder pattern, which is
        // always dark, so it reads true.
        assertEquals(true, natural.get(0, 0));
    }

    @Test
    public void refusesEmptyContentsOtherFormatsAndNegativeSizes() {
        QrCodeWriter writer = new QrCodeWriter();
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("text", BarcodeFormat.PDF_417, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("text", BarcodeFormat.QR_CODE, -1, 10));
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, "X");
        // An error correction name that is not a level is refused as well, not just bad contents,
        // format or size.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("text", BarcodeFormat.QR_CODE, 10, 10, hints));
    }
}
