/*
 * Implements the ZXing Writer for PDF417 only; any other format throws IllegalArgumentException.
 * encode reads optional hints into a PDF417 encoder, along with a margin (default 30) and an
 * error-correction level (default 2). encodeAndScale then generates the symbol and rotates it when
 * its shape does not match the requested area. It picks the largest whole scale that fits both
 * sides, and buildMatrix copies the module bytes into a BitMatrix framed by the margin on every
 * side.
 */
package barcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

public final class Pdf417Writer implements Writer {
    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Delegates with null hints, so every default applies.
        return encode(contents, format, width, height, null);
    }

    private static BitMatrix buildMatrix(byte[][] input, int margin) {
        int doubleMargin = margin * 2;
        BitMatrix output = new BitMatrix(doubleMargin + input[0].length, doubleMargin + input.length);
        output.clear();
        // Rows are written bottom-up, and only bytes equal to 1 set a module. For example, with
        // margin 30 and 10 input rows the output is 70 high: row 0 goes to y = 39 and row 9 to y =
        // 30. Every row's width is taken from input[0], so all rows must be that long.
        int y = (output.getHeight() - margin) - 1;
        for (int row = 0; row < input.length; row++) {
            byte[] rowData = input[row];
            for (int x = 0; x < input[0].length; x++) {
                if (rowData[x] == 1) {
                    output.set(x + margin, y);
                }
            }
            y--;
        }
        return output;
    }

    private static BitMatrix encodeAndScale(PDF417 encoder, String contents, int errorCorrection, int width, int height, int margin) throws WriterException {
        encoder.generateBarcodeLogic(contents, errorCorrection);
        // Scale 1 across and 4 down makes each row four modules tall; this baseline shape is what
        // gets compared with the requested area.
        byte[][] original = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);
        boolean rotated = false;
        // Rotate when the barcode's orientation does not match the requested area
        if ((height > width) != (original[0].length < original.length)) {
            original = rotateMatrix(original);
            rotated = true;
        }
        // The smaller of the two whole-number ratios wins, so the symbol fits both ways. For
        // example, a 100x40 matrix in a 450x200 area gives scaleX 4 and scale 5, so scale becomes
        // 4.
        int scaleX = width / original[0].length;
        int scale = height / original.length;
        if (scaleX < scale) {
            scale = scaleX;
        }
        // At scale 1 or below, including 0 when the area is smaller than the symbol, the baseline
        // matrix is used, so the output can be larger than requested.
        if (scale <= 1) {
            return buildMatrix(original, margin);
        }
        // The matrix is rebuilt at the chosen scale with the same 1:4 ratio. It comes back
        // unrotated, so the rotation has to be applied again.
        byte[][] scaled = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale << 2);
        if (rotated) {
            scaled = rotateMatrix(scaled);
        }
        return buildMatrix(scaled, margin);
    }

    private static byte[][] rotateMatrix(byte[][] matrix) {
        // Quarter turn: element (row, col) moves to (col, rows - 1 - row). A 2x3 input becomes
        // 3x2, and its last row becomes the first column.
        byte[][] rotated = new byte[matrix[0].length][matrix.length];
        for (int row = 0; row < matrix.length; row++) {
            int inverted = (matrix.length - row) - 1;
            for (int col = 0; col < matrix[0].length; col++) {
                rotated[col][inverted] = matrix[row][col];
            }
        }
        return rotated;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        if (format == BarcodeFormat.PDF_417) {
            PDF417 encoder = new PDF417();
            int margin = 30;
            int errorCorrection = 2;
            if (hints != null) {
                EncodeHintType compactHint = EncodeHintType.PDF417_COMPACT;
                if (hints.containsKey(compactHint)) {
                    // Hint values are read through toString, so either a Boolean or its string
                    // form is accepted here.
                    encoder.setCompact(Boolean.valueOf(hints.get(compactHint).toString()));
                }
                EncodeHintType compactionHint = EncodeHintType.PDF417_COMPACTION;
                if (hints.containsKey(compactionHint)) {
                    // Compaction.valueOf throws IllegalArgumentException for a name that is not a
                    // Compaction constant.
                    encoder.setCompaction(Compaction.valueOf(hints.get(compactionHint).toString()));
                }
                EncodeHintType dimensionsHint = EncodeHintType.PDF417_DIMENSIONS;
                if (hints.containsKey(dimensionsHint)) {
                    // Unlike the other hints, this one must be a Dimensions object, not a string.
                    Dimensions dimensions = (Dimensions) hints.get(dimensionsHint);
                    encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(),
                            dimensions.getMaxRows(), dimensions.getMinRows());
                }
                EncodeHintType marginHint = EncodeHintType.MARGIN;
                if (hints.containsKey(marginHint)) {
                    // parseInt throws NumberFormatException when the hint is not an integer
                    // string; the same applies to the error-correction hint below.
                    margin = Integer.parseInt(hints.get(marginHint).toString());
                }
                EncodeHintType errorCorrectionHint = EncodeHintType.ERROR_CORRECTION;
                if (hints.containsKey(errorCorrectionHint)) {
                    errorCorrection = Integer.parseInt(hints.get(errorCorrectionHint).toString());
                }
                EncodeHintType charsetHint = EncodeHintType.CHARACTER_SET;
                if (hints.containsKey(charsetHint)) {
                    // Charset.forName throws for a charset name the platform does not know.
                    encoder.setEncoding(Charset.forName(hints.get(charsetHint).toString()));
                }
            }
            return encodeAndScale(encoder, contents, errorCorrection, width, height, margin);
        }
        throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }
}
