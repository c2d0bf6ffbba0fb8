/*
 * Declares the print jobs a receipt printer driver offers: plain text, HTML, bitmaps, QR codes or
 * barcodes, a paper feed and a status query. No method returns a result; every outcome arrives
 * through the listener passed with the call.
 */
package br.com.talrezo.printer;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import br.com.talrezo.printer.enums.PrinterSymbolCode;

/**
 * A receipt printer. Each call reports its result to the listener.
 */
public interface IPrinter {
    void printLine(String line, @NonNull IPrinterListener listener);

    void printImage(Bitmap comprovanteEnviado, @NonNull IPrinterListener listener);

    void printFormFeed(@NonNull IPrinterListener listener);

    void printHtml(String receipt, @NonNull IPrinterListener listener);

    void printStatus(@NonNull IPrinterListener listener);

    void printSymbolCode(String impCod, PrinterSymbolCode symbolCode, @NonNull IPrinterListener listener);
}
