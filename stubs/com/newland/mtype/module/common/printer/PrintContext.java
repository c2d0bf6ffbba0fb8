/*
 * Stand-in for the Newland device SDK, which ships only with the N910 terminal.
 */
package com.newland.mtype.module.common.printer;

public class PrintContext {
    public static PrintContext defaultContext() {
        return new PrintContext();
    }
}
