/*
 * Stand-in for the Newland device SDK, which ships only with the N910 terminal.
 */
package com.newland.mtype.module.common.printer;

public enum PrinterResult {
    SUCCESS,
    OUTOF_PAPER,
    HEAT_LIMITED,
    BUSY,
    FLASH_READWRITE_ERROR
}
