package br.com.talrezo.printer_newland.device;

import com.newland.mtype.Device;
import com.newland.mtype.module.common.printer.Printer;

/**
 * 设备交互抽象类
 */
public abstract class AbstractDevice {

    /**
     * 连接设备
     */
    public abstract void connectDevice();

    /**
     * 获取打印对象
     */
    public abstract Printer getPrinter();

    /**
     * 获取设备对象
     */
    public abstract Device getDevice();
}
