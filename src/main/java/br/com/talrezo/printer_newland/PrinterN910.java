/*
 * Drives the device's printer by turning each job into either a bitmap (plain text, HTML, a
 * caller's image or a symbol code) or a feed command, and sending it as a one-line script through
 * the SDK's printByScript with a 15-second timeout. Each job fetches the printer from the shared
 * SDKDevice and passes the returned PrinterResult to checkResult, which turns it into one listener
 * callback and one log line. Image jobs register their bitmap in a map under the key named in the
 * script. Any exception in a print method goes instead to checkStatus with no status, which ends
 * in PrinterError.ERROR. The constructor connects the device once, and printStatus and both
 * mappers reconnect when no printer is cached.
 */
package br.com.talrezo.printer_newland;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.IPrinter;
import br.com.talrezo.printer.IPrinterListener;
import br.com.talrezo.printer.PrinterError;
import br.com.talrezo.printer.Util.SymbolCodeUtil;
import br.com.talrezo.printer.Util.Util;
import br.com.talrezo.printer.enums.PrinterSymbolCode;
import br.com.talrezo.printer_newland.device.SDKDevice;

import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Also implements IPrinterListener, but the outcome of each job goes only to the listener passed
 * into that call.
 */
public class PrinterN910 implements IPrinter, IPrinterListener {
    private static final String TAG = "PrinterNewland";
    /**
     * Width handed to the text and HTML bitmap generators and to the column calculation in the
     * constructor.
     */
    private static final int RECEIPT_WIDTH = 384;
    private static final int FONT_SIZE = 15;
    /**
     * Seconds printByScript may wait per script; every call pairs it with TimeUnit.SECONDS.
     */
    private static final int PRINT_TIMEOUT = 15;
    private int removeChars;
    private Util util;
    private List<Bitmap> listaBmp;
    /**
     * Starts null; each print job overwrites it from sdkDevice, and the null checks in printStatus
     * and the mappers fetch it on demand.
     */
    private Printer printer = null;
    private SDKDevice sdkDevice;
    private Context context;
    private final String MODULE_NAME = "PrinterN910";

    public PrinterN910(Context context) {
        util = new Util(context);
        this.context = context;
        // Column count for the fixed width and font size; in this class it is used only to derive
        // removeChars.
        int numCol = util.converteLarguraParaNumeroColunas(RECEIPT_WIDTH, FONT_SIZE);
        // For example, 32 columns give 8, while 44 columns give -4, which the clamp below turns
        // into 0.
        removeChars = 40 - numCol;
        if (removeChars < 0) {
            removeChars = 0;
        }
        listaBmp = new ArrayList<>();
        // Connects here, before any print method runs; util is handed to the device before
        // connecting.
        sdkDevice = SDKDevice.getInstance(context);
        sdkDevice.setUtil(util);
        sdkDevice.connectDevice();
        util.extractLogToFile(MODULE_NAME, "----INIT PRINTER----");
    }

    @Override
    public void printLine(String line, @NonNull IPrinterListener listener) {
        try {
            Log.d(TAG, "printLine");
            char check[] = line.toCharArray();
            // qtd caps the strip at three newlines and reduce counts how many were found.
            int qtd = 3, reduce = 0;
            int pos = check.length - 1;
            // Remove up to 3 trailing line breaks
            while (qtd != 0 && pos >= 0 && check[pos] == '\n') {
                qtd--;
                pos--;
                reduce++;
            }
            // For a line ending in four newlines, three are removed and one remains; a line
            // holding a single newline becomes empty because pos drops to -1.
            line = line.substring(0, line.length() - reduce);
            // Renders the trimmed text at RECEIPT_WIDTH and FONT_SIZE, and saveBitmap receives
            // that same bitmap before it is printed.
            Bitmap comprovante = util.generatePrintBitmap(line, RECEIPT_WIDTH, 0, FONT_SIZE);
            util.saveBitmap(comprovante);

            printer = sdkDevice.getPrinter();

            String bmp0 = "bmp0";
            Map<String, Bitmap> map = new HashMap<>();
            map.put(bmp0, comprovante);
            StringBuffer scriptBuffer = new StringBuffer();
            // The path value must match the map key so printByScript can find the bitmap; size
            // comes from the bitmap, so a 384 by 600 render gives *image l 384*600 path:bmp0.
            scriptBuffer.append(String.format("*image l %d*%d path:%s\n", comprovante.getWidth(), comprovante.getHeight(), bmp0));
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), map, PRINT_TIMEOUT, TimeUnit.SECONDS);
            checkResult(listener, printerResult);
            // Recycled only after printing and mapping the result, so the bitmap must not be
            // reused afterwards.
            comprovante.recycle();
            util.extractLogToFile(MODULE_NAME, "PrintLine: OK");
        } catch (Exception ex) {
            // Any failure, including a null PrinterResult reaching the switch in checkResult, ends
            // here and is reported as PrinterError.ERROR because checkStatus gets no status.
            checkStatus(listener, null);
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintLine: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printImage(Bitmap comprovanteEnviado, @NonNull IPrinterListener listener) {
        try {
            Log.d(TAG, "printImage");
            // Seta um novo bitmap comprovante para que nao afete o o comprovanteEnviado.
            printer = sdkDevice.getPrinter();

            // The recycle below frees only this copy, so the caller's bitmap stays usable.
            Bitmap comprovante = comprovanteEnviado.copy(comprovanteEnviado.getConfig(), comprovanteEnviado.isMutable());

            String bmp0 = "bmp0";
            Map<String, Bitmap> map = new HashMap<>();
            map.put(bmp0, comprovante);
            StringBuffer scriptBuffer = new StringBuffer();
            scriptBuffer.append(String.format("*image l %d*%d path:%s\n", comprovante.getWidth(), comprovante.getHeight(), bmp0));
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), map, PRINT_TIMEOUT, TimeUnit.SECONDS);
            checkResult(listener, printerResult);
            comprovante.recycle();
            util.extractLogToFile(MODULE_NAME, "PrintImage: OK");
        } catch (Exception ex) {
            checkStatus(listener, null);
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintImage: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printFormFeed(@NonNull IPrinterListener listener) {
        try {
            Log.d(TAG, "printFormFeed");
            printer = sdkDevice.getPrinter();

            StringBuffer scriptBuffer = new StringBuffer();
            // Feeds one line; the script names no image, so null is passed as the bitmap map.
            scriptBuffer.append("*feedline 1\n");
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), null, PRINT_TIMEOUT, TimeUnit.SECONDS);
            checkResult(listener, printerResult);
            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: OK");
        } catch (Exception ex) {
            checkStatus(listener, null);
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintFormFeed: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printHtml(String receipt, @NonNull IPrinterListener listener) {
        try {
            Log.d(TAG, "printHtml");
            // HTML is rendered at the same width and font size as plain text, then sent through
            // the same image script.
            Bitmap comprovante = util.generateBitmapHtml(receipt, RECEIPT_WIDTH, 0, FONT_SIZE);
            printer = sdkDevice.getPrinter();

            String bmp0 = "bmp0";
            Map<String, Bitmap> map = new HashMap<>();
            map.put(bmp0, comprovante);
            StringBuffer scriptBuffer = new StringBuffer();
            scriptBuffer.append(String.format("*image l %d*%d path:%s\n", comprovante.getWidth(), comprovante.getHeight(), bmp0));
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), map, PRINT_TIMEOUT, TimeUnit.SECONDS);
            checkResult(listener, printerResult);
            comprovante.recycle();
            util.extractLogToFile(MODULE_NAME, "PrintHtml: OK");
        } catch (Exception ex) {
            checkStatus(listener, null);
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintHtml: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    @Override
    public void printStatus(@NonNull IPrinterListener listener) {
        // Fetches only when nothing is cached; getStatus runs outside any try, so its exceptions
        // reach the caller rather than the listener.
        if (printer == null) {
            sdkDevice.connectDevice();
            printer = sdkDevice.getPrinter();
        }

        // Status is mapped like a job result, except that NORMAL rather than SUCCESS counts as
        // ready.
        checkStatus(listener, printer.getStatus());
    }

    @Override
    public void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener) {

        try {
            Log.d(TAG, "printSymbolCode");
            SymbolCodeUtil codeUtil = new SymbolCodeUtil();
            // Bitmap built from impCod and symbolCode by SymbolCodeUtil; its own size, not
            // RECEIPT_WIDTH, goes into the script.
            Bitmap bitmap = codeUtil.createSymbolCode(impCod, symbolCode);
            printer = sdkDevice.getPrinter();

            String bmp0 = "bmp0";
            Map<String, Bitmap> map = new HashMap<>();
            map.put(bmp0, bitmap);
            StringBuffer scriptBuffer = new StringBuffer();
            scriptBuffer.append(String.format("*image l %d*%d path:%s\n", bitmap.getWidth(), bitmap.getHeight(), bmp0));
            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), scriptBuffer.toString(), map, PRINT_TIMEOUT, TimeUnit.SECONDS);
            checkResult(listener, printerResult);
            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: OK - SymbolCode: " + symbolCode);
        } catch (Exception ex) {
            checkStatus(listener, null);
            ex.printStackTrace();
            util.extractLogToFile(MODULE_NAME, "PrintSymbolCode: ERROR - " + Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * Used only when this object is itself passed as the listener; both callbacks just write to
     * logcat.
     */
    @Override
    public void onSuccess() {
        Log.d(TAG, "Impressao realizada com sucesso.");
    }

    @Override
    public void onError(PrinterError error) {
        Log.d(TAG, "Erro na impressao: " + error.toString());
    }

    /**
     * Maps a status to one callback: OUTOF_PAPER to NO_PAPER, HEAT_LIMITED to OVERHEAT, BUSY to
     * UNREADY, NORMAL to onSuccess, and anything else, including null, to ERROR.
     */
    private void checkStatus(@NonNull IPrinterListener listener, PrinterStatus printerStatus) {
        // Restores the cached printer if missing; the mapping below does not depend on it.
        if (printer == null) {
            sdkDevice.connectDevice();
            printer = sdkDevice.getPrinter();
        }
        // Print methods pass null from their catch blocks, so this branch is their error path.
        if (printerStatus == null) {
            util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - DEFAULT");
            listener.onError(PrinterError.ERROR);
            return;
        }
        switch (printerStatus) {
            case OUTOF_PAPER:
                listener.onError(PrinterError.NO_PAPER);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - NO PAPER");
                break;
            case HEAT_LIMITED:
                listener.onError(PrinterError.OVERHEAT);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - HEAT LIMITED");
                break;
            case BUSY:
                listener.onError(PrinterError.UNREADY);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNREADY");
                break;
            case FLASH_READWRITE_ERROR:
                listener.onError(PrinterError.ERROR);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - FLASH READWRITE ERROR");
                break;
            case NORMAL:
                listener.onSuccess();
                util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");
                break;
            default:
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - DEFAULT");
                listener.onError(PrinterError.ERROR);
                break;
        }
    }

    /**
     * Same mapping as checkStatus but for a job's PrinterResult, with SUCCESS as the only value
     * that calls onSuccess; its log lines reuse the PrintStatus prefix.
     */
    private void checkResult(@NonNull IPrinterListener listener, PrinterResult printerResult) {
        if (printer == null) {
            sdkDevice.connectDevice();
            printer = sdkDevice.getPrinter();
        }
        // A null printerResult makes this switch throw NullPointerException, which the calling
        // print method's catch turns into ERROR.
        switch (printerResult) {
            case OUTOF_PAPER:
                listener.onError(PrinterError.NO_PAPER);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - NO PAPER");
                break;
            case HEAT_LIMITED:
                listener.onError(PrinterError.OVERHEAT);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - HEAT LIMITED");
                break;
            case BUSY:
                listener.onError(PrinterError.UNREADY);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - UNREADY");
                break;
            case FLASH_READWRITE_ERROR:
                listener.onError(PrinterError.ERROR);
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - FLASH READWRITE ERROR");
                break;
            case SUCCESS:
                listener.onSuccess();
                util.extractLogToFile(MODULE_NAME, "PrintStatus: OK");
                break;
            default:
                util.extractLogToFile(MODULE_NAME, "PrintStatus: ERROR - DEFAULT");
                listener.onError(PrinterError.ERROR);
                break;
        }
    }
}
