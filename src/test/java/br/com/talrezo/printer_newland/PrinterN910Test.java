/*
 * Checks PrinterN910 against the SDK Printer that SDKDevice hands out. Each test runs a job,
 * records the listener callbacks in results and inspects the bitmaps the Printer kept on its paper
 * list. The device, and so the Printer, is a process-wide singleton shared by all tests, so setUp
 * resets its status and printed clears callbacks and paper before every job. QR codes and barcodes
 * are checked by decoding the printed bitmap back with ZXing.
 */
package br.com.talrezo.printer_newland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.enums.PrinterSymbolCode;
import br.com.talrezo.printer_newland.device.SDKDevice;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrinterN910Test {
    private static final String SUCCESS = "onSuccess";
    /**
     * Holds SUCCESS strings and PrinterError values in arrival order, so a single list comparison
     * checks both which callback came and that it came only once.
     */
    private final List<Object> results = new ArrayList<>();
    private final IPrinterListener listener = new IPrinterListener() {
        @Override
        public void onSuccess() {
            results.add(SUCCESS);
        }

        @Override
        public void onError(PrinterError error) {
            results.add(error);
        }
    };
    private Context context;
    private PrinterN910 printerN910;
    private Printer printer;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        printerN910 = new PrinterN910(context);
        // Fetched after the driver is built, since building it is expected to connect the
        // singleton; before that, getPrinter would fail on a null device.
        printer = SDKDevice.getInstance(context).getPrinter();
        // An earlier test can leave a bad status on the shared Printer; without this reset, later
        // jobs would report errors instead of printing.
        printer.setStatus(PrinterStatus.NORMAL);
    }

    /** Calls the job, checks that it ended in exactly the one callback and returns what reached the paper. */
    private Bitmap printed(Runnable job, Object result) {
        // Both lists are shared across calls, so clearing them first keeps one job's callbacks and
        // paper from leaking into the next check.
        results.clear();
        printer.getPaper().clear();
        job.run();
        assertEquals(Collections.singletonList(result), results);
        // Only the first piece is returned; tests that expect more check the paper size
        // themselves. Null means nothing reached the paper.
        return printer.getPaper().isEmpty() ? null : printer.getPaper().get(0);
    }

    private static Result decode(Bitmap bitmap) throws NotFoundException {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource reads the ARGB ints as grey levels and HybridBinarizer turns them
        // back into black and white. MultiFormatReader tries every format, so the result also
        // tells which format was found.
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
    }

    @Test
    public void openingLogsInit() throws Exception {
        // Expects the driver built in setUp to log its init marker through Util.extractLogToFile.
        // The log is appended across tests, so any earlier construction can also supply the
        // marker.
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "printer_log.txt").toPath()));
        assertTrue(log.contains("----INIT PRINTER----"));
    }

    @Test
    public void printLineDropsUpToThreeTrailingBreaksAndSavesTheBitmap() {
        Bitmap abc = printed(() -> printerN910.printLine("abc", listener), SUCCESS);
        // The printed text is expected to span the full 384-pixel paper width that SymbolCodeUtil
        // and the SDK Printer also use.
        assertEquals(384, abc.getWidth());
        assertTrue(new File(context.getFilesDir(), "comprovante.png").exists());
        int twoLines = printed(() -> printerN910.printLine("abc\ndef", listener), SUCCESS).getHeight();
        assertTrue(twoLines > abc.getHeight());
        // Dropping three of four breaks leaves "abc\n". Its final break still adds an empty last
        // line to the layout, so the result is exactly as tall as the two-line text.
        assertEquals(twoLines, printed(() -> printerN910.printLine("abc\n\n\n\n", listener), SUCCESS).getHeight());
        // With exactly three trailing breaks, all are dropped and the height matches plain "abc".
        assertEquals(abc.getHeight(), printed(() -> printerN910.printLine("abc\n\n\n", listener), SUCCESS).getHeight());
        // A null line must end in ERROR rather than an exception and must leave the paper empty.
        assertEquals(null, printed(() -> printerN910.printLine(null, listener), PrinterError.ERROR));
    }

    @Test
    public void printImagePrintsACopyAndLeavesTheBitmapUsable() {
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        // sameAs compares size, config and every pixel, so the printed piece must be an exact copy
        // of the red image.
        assertTrue(printed(() -> printerN910.printImage(image, listener), SUCCESS).sameAs(image));
        // The caller's bitmap must still be usable after printing, so the driver must not recycle
        // it.
        assertFalse(image.isRecycled());
    }

    @Test
    public void printFormFeedFeedsOneBlankLine() {
        Bitmap feed = printed(() -> printerN910.printFormFeed(listener), SUCCESS);
        // A form feed is expected to add exactly one white piece to the roll.
        assertEquals(Color.WHITE, feed.getPixel(0, 0));
        assertEquals(1, printer.getPaper().size());
    }

    @Test
    public void printHtmlRendersTheMarkup() {
        Bitmap html = printed(() -> printerN910.printHtml("<b>abc</b><br>def", listener), SUCCESS);
        // The bold HTML with one <br> must be as tall as the two-line plain text, so the break
        // maps to exactly one line.
        assertEquals(printed(() -> printerN910.printLine("abc\ndef", listener), SUCCESS).getHeight(), html.getHeight());
        // The same markup without <b> must print different pixels, which shows the bold span is
        // drawn.
        assertFalse(html.sameAs(printed(() -> printerN910.printHtml("abc<br>def", listener), SUCCESS)));
    }

    @Test
    public void printSymbolCodePrintsQrCodesAndBarcodes() throws NotFoundException {
        Bitmap qr = printed(() -> printerN910.printSymbolCode("talrezo", PrinterSymbolCode.QRCODE, listener), SUCCESS);
        // QR matrices are square whatever their module count, and 192 by 192 was requested, so the
        // bitmap must be square.
        assertEquals(qr.getWidth(), qr.getHeight());
        assertEquals("talrezo", decode(qr).getText());
        Bitmap barcode = printed(() -> printerN910.printSymbolCode("talrezo", PrinterSymbolCode.BARCODE, listener), SUCCESS);
        Result decoded = decode(barcode);
        assertEquals(BarcodeFormat.CODE_128, decoded.getBarcodeFormat());
        assertEquals("talrezo", decoded.getText());
        // ZXing rejects empty content, so the job must report ERROR and print nothing.
        assertEquals(null, printed(() -> printerN910.printSymbolCode("", PrinterSymbolCode.QRCODE, listener), PrinterError.ERROR));
    }

    @Test
    public void printStatusMapsEachStatusToOneCallback() {
        // Listed in PrinterStatus declaration order so that status.ordinal() picks the expected
        // callback: NORMAL (0) to SUCCESS, OUTOF_PAPER (1) to NO_PAPER, HEAT_LIMITED (2) to
        // OVERHEAT, BUSY (3) to UNREADY and FLASH_READWRITE_ERROR (4) to ERROR. Reordering either
        // list breaks the pairing.
        List<Object> expected = Arrays.asList(SUCCESS, PrinterError.NO_PAPER, PrinterError.OVERHEAT, PrinterError.UNREADY, PrinterError.ERROR);
        for (PrinterStatus status : PrinterStatus.values()) {
            printer.setStatus(status);
            printed(() -> printerN910.printStatus(listener), expected.get(status.ordinal()));
        }
    }

    @Test
    public void printingWhileNotReadyPrintsNothingAndReportsTheError() {
        // Each job type is tried under a different bad status. None may add paper, and each must
        // report the same error that printStatus maps that status to.
        printer.setStatus(PrinterStatus.OUTOF_PAPER);
        assertEquals(null, printed(() -> printerN910.printLine("abc", listener), PrinterError.NO_PAPER));
        printer.setStatus(PrinterStatus.HEAT_LIMITED);
        assertEquals(null, printed(() -> printerN910.printFormFeed(listener), PrinterError.OVERHEAT));
        printer.setStatus(PrinterStatus.BUSY);
        assertEquals(null, printed(() -> printerN910.printHtml("abc", listener), PrinterError.UNREADY));
    }

    @Test
    public void printerAsItsOwnListenerLogsTheResult() {
        // PrinterN910 also acts as an IPrinterListener, and its success callback is expected to
        // log under the tag PrinterNewland.
        printerN910.printFormFeed(printerN910);
        // get(1) expects exactly one earlier message under that tag before the success line.
        assertEquals("Impressao realizada com sucesso.", ShadowLog.getLogsForTag("PrinterNewland").get(1).msg);
    }
}
