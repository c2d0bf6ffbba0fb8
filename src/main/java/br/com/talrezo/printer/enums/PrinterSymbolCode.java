/*
 * Picks which kind of symbol SymbolCodeUtil encodes: a QR code or a barcode.
 */
package br.com.talrezo.printer.enums;

public enum PrinterSymbolCode {
    QRCODE,
    /**
     * A one-dimensional CODE_128 barcode.
     */
    BARCODE
}
