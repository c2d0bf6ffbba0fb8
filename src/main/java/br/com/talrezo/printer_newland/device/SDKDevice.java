/*
 * Keeps one lazily created device connection per process behind getInstance. setUtil and then
 * connectDevice must be called before getPrinter: until connectDevice runs, device is null and
 * getPrinter throws NullPointerException, and connecting without a Util throws when it tries to
 * log. Later connectDevice calls keep the first connection.
 */
package br.com.talrezo.printer_newland.device;

import android.content.Context;

import br.com.talrezo.printer.Util.Util;

import com.newland.mtype.Device;
import com.newland.mtype.module.common.printer.Printer;

/**
 * The one connection of the process to the terminal, through the device SDK.
 */
public class SDKDevice extends AbstractDevice {
    private static final String MODULE_NAME = "SDKDevice";
    private static SDKDevice instance;
    private final Context context;
    private Device device;
    private Util util;

    private SDKDevice(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity
        // passed by the first caller.
        this.context = context.getApplicationContext();
    }

    public static synchronized SDKDevice getInstance(Context context) {
        // Only the first caller's context is used; the argument of later calls is ignored.
        if (instance == null) {
            instance = new SDKDevice(context);
        }
        return instance;
    }

    public void setUtil(Util util) {
        this.util = util;
    }

    @Override
    public void connectDevice() {
        if (device != null) {
            return;
        }
        device = Device.connect(context);
        util.extractLogToFile(MODULE_NAME, "Device connected");
    }

    @Override
    public Printer getPrinter() {
        return device.getPrinter();
    }

    @Override
    public Device getDevice() {
        return device;
    }
}
