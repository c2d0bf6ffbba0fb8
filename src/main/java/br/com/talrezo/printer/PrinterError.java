/*
 * Failure causes a printer job can report through IPrinterListener.onError.
 */
package br.com.talrezo.printer;

public enum PrinterError {
    ERROR,
    NO_PAPER,
    OVERHEAT,
    UNREADY
}
