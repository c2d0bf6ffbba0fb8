/*
 * Stand-in for the Newland device SDK, which ships only with the N910 terminal: the terminal and
 * its printer, with only the members that this project calls.
 */
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.module.common.printer.Printer;

public class Device {
    private final Printer printer = new Printer();

    public static Device connect(Context context) {
        return new Device();
    }

    public Printer getPrinter() {
        return printer;
    }
}
