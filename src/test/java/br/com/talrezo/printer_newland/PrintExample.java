/*
 * Drives every IPrinter job once through PrinterN910 under Robolectric, printing each listener
 * callback to standard output, then stacks what the SDK printer kept on its paper roll into one
 * PNG for viewing. Nothing is asserted: the test fails only if a call throws or the file cannot be
 * written.
 */
package br.com.talrezo.printer_newland;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.enums.PrinterSymbolCode;
import br.com.talrezo.printer_newland.device.SDKDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The example: one run of every job, as an app would call the driver, on the stand-in printer.
 * Run with: mvn -q test -Dtest=PrintExample
 */
@RunWith(RobolectricTestRunner.class)
public class PrintExample {
    @Test
    public void printEveryJob() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // Reading the roll later through the SDKDevice singleton only works if building the driver
        // connected it; otherwise getPrinter dereferences a null device.
        PrinterN910 printer = new PrinterN910(context);
        printer.printStatus(listener("printStatus"));
        // The trailing '\n' exercises the driver's handling of final line breaks, which
        // PrinterN910Test expects to be dropped.
        printer.printLine("TALREZO STORE\nCoffee            4.50\nBread             2.00\nTOTAL             6.50\n", listener("printLine"));
        printer.printHtml("<b>RECEIPT</b><br>Coffee 4.50<br><i>Thank you!</i>", listener("printHtml"));
        // A 384 by 60 white strip with a black circle of radius 25 centred at (192, 30): 192 is
        // half of 384, so the circle sits mid-paper and covers rows 5 to 55.
        Bitmap image = Bitmap.createBitmap(384, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(192, 30, 25, new Paint());
        printer.printImage(image, listener("printImage"));
        printer.printSymbolCode("https://talrezo.com.br", PrinterSymbolCode.QRCODE, listener("printSymbolCode QRCODE"));
        printer.printSymbolCode("7891234567895", PrinterSymbolCode.BARCODE, listener("printSymbolCode BARCODE"));
        printer.printFormFeed(listener("printFormFeed"));

        // The roll lists the printed pieces in print order, so stacking them top to bottom
        // rebuilds the whole receipt.
        List<Bitmap> roll = SDKDevice.getInstance(context).getPrinter().getPaper();
        // The total height is the sum of the pieces; a 60-pixel image and a 24-pixel feed give 84.
        int height = 0;
        for (Bitmap piece : roll) {
            height += piece.getHeight();
        }
        // Width is fixed at 384. Narrower pieces stay left-aligned with white to their right, and
        // wider ones are cut at the edge.
        Bitmap paper = Bitmap.createBitmap(384, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(paper);
        canvas.drawColor(Color.WHITE);
        int y = 0;
        // y collects the heights drawn so far, so each piece starts where the previous one ended;
        // pieces of 120 and 60 pixels are drawn at 0 and 120.
        for (Bitmap piece : roll) {
            canvas.drawBitmap(piece, 0, y, null);
            y += piece.getHeight();
        }
        // The path is relative to the working directory and throws if target does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/paper.png")) {
            paper.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Paper roll saved as target/paper.png");
    }

    /**
     * Each output line carries the job name so it can be matched to its call, as in "printImage:
     * onSuccess".
     */
    private static IPrinterListener listener(String job) {
        return new IPrinterListener() {
            @Override
            public void onSuccess() {
                System.out.println(job + ": onSuccess");
            }

            @Override
            public void onError(PrinterError error) {
                System.out.println(job + ": onError " + error);
            }
        };
    }
}
