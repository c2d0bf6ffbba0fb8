/*
 * Turns text into a printable QR code or CODE_128 barcode bitmap with ZXing, sized for paper 384
 * pixels wide.
 */
package br.com.talrezo.printer.Util;

import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class SymbolCodeUtil {
    private static final int PAPER_WIDTH = 384;
    private static final int BARCODE_HEIGHT = 80;

    /**
     * Black modules on white: a square for QRCODE, a strip for BARCODE, no wider than the paper.
     * Content that ZXing refuses, such as an empty string, throws.
     */
    public Bitmap createSymbolCode(String content, PrinterSymbolCode code) throws WriterException {
        // Any value other than QRCODE, null included, takes the barcode branch. The QR code is
        // asked for at 192 by 192, half the paper width; ZXing returns a larger matrix when the
        // content needs more room than asked for.
        BitMatrix matrix = code == PrinterSymbolCode.QRCODE
                ? new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, PAPER_WIDTH / 2, PAPER_WIDTH / 2)
                : new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, PAPER_WIDTH, BARCODE_HEIGHT);
        int width = matrix.getWidth(), height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major fill, which is the layout createBitmap expects with a stride equal to
                // width: with width 10, pixel x=3, y=2 lands at index 2*10+3 = 23.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        // A long barcode can come back wider than 384. It is squeezed horizontally to the paper
        // width, keeping its height, and filtering is off so bars keep hard black and white edges.
        return width > PAPER_WIDTH ? Bitmap.createScaledBitmap(bitmap, PAPER_WIDTH, height, false) : bitmap;
    }
}
