/*
 * Finds a USB printer-class device, gets Android's permission for it, opens a bulk OUT endpoint
 * and sends ESC/POS bytes to it. initPrinter scans the devices attached now, and a broadcast
 * receiver reacts to permission results and to printers being attached or detached. Both paths end
 * in connectUsbPrinter, which relies on the shared usbInterface field having been set to the
 * device's interface 0 just before. Printer state is reported to MainActivity's handler as 0 or 1.
 * Every print method goes through write, which needs an open connection.
 */
package hardware.printer;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.widget.Toast;

import app.pelvivex.cash.MainActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class USBPrinter {

    /**
     * 动作标识
     */
    public static final String ACTION_USB_PERMISSION = "com.usb.printer.USB_PERMISSION";
    /**
     * 超时
     */
    private static final int TIME_OUT = 100000;
    /**
     * A single lazily created instance holds the connection for the whole app.
     */
    private static USBPrinter mInstance;

    //上下文本
    private Context mContext = null;
    //usb等操作类
    private UsbManager mUsbManager;
    //硬件设备连接通道
    private UsbDeviceConnection mUsbDeviceConnection = null;
    //意图
    private PendingIntent mPermissionIntent;
    // 端点 输出输入类型
    private UsbEndpoint ep;
    /**
     * Interface 0 of the device last inspected; connectUsbPrinter reads this field, so it must be
     * set before that call.
     */
    private UsbInterface usbInterface;
    /**
     * The bulk OUT endpoint that write sends to.
     */
    private UsbEndpoint printerEp;

    public static USBPrinter getInstance() {
        if (mInstance == null) {
            synchronized (USBPrinter.class) {
                if (mInstance == null) {
                    mInstance = new USBPrinter();
                }
            }
        }

        return mInstance;
    }


    /**
     * 初始化打印机
     */
    public static void initPrinter(Context context) {
        getInstance().init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(Context context) {
        // Once a connection exists, a repeated call does nothing, so the receiver is not
        // registered twice.
        if (mUsbDeviceConnection!=null)return;
        mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // The permission dialog's answer comes back as this broadcast and is handled in
        // mUsbDeviceReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);

        /// 注册服务监听意图
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        // Stays registered until close unregisters it.
        context.registerReceiver(mUsbDeviceReceiver, filter);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        UsbDevice printerDevice = null;
        boolean hasUsbPrinter = false;
        for (UsbDevice device : deviceList.values()) {
            // Only interface 0 is checked to decide whether a device is a printer.
            usbInterface = device.getInterface(0);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {//判断是否为打印设备7,设备通产是0
                // it's the USB printer
                printerDevice = device;
                hasUsbPrinter = true;
                // this device is printer
                if (!mUsbManager.hasPermission(printerDevice)) { //申请权限
                    // The request is asynchronous; the connection is made later, in the receiver,
                    // if permission is granted.
                    mUsbManager.requestPermission(printerDevice, mPermissionIntent);

                } else {    //有权限直接链接usb打印设备
                    connectUsbPrinter(printerDevice);

                }
            }
        }
        // A printer still waiting for permission counts as present, so 0 is sent only when no
        // device's interface 0 is printer class.
        if (!hasUsbPrinter) {
            // PrinterStateChange carries 0 when no printer is usable and 1 when one is connected.
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 0));
        }
    }
    /**
     * USB服务监视器
     */
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            UsbDevice mUsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            // Overwrites the shared interface field before any branch, which connectUsbPrinter
            // below depends on.
            usbInterface = mUsbDevice.getInterface(0);

            // Events for devices whose interface 0 is not a printer are ignored.
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                // 允许USB访问  USB访问结果回调
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && mUsbDevice != null) {
                            //链接USB打印机
                            connectUsbPrinter(mUsbDevice);
                        } else {//拒绝连接
                            Toast.makeText(mContext, "USB打印机请求被拒绝", Toast.LENGTH_SHORT).show();
                            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 0));
                        }
                    }
                }
                //USB打印机拔出
                else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    if (mUsbDevice != null) {
                        Toast.makeText(mContext, "USB打印机设备拔出", Toast.LENGTH_SHORT).show();
                        MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 0));
                        synchronized (this) {
                            // close also unregisters this receiver and clears the context, so
                            // later attach events are not received until initPrinter runs again.
                            close();
                        }
                    }
                }
                //插入usb打印机
                else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                    Toast.makeText(mContext, "USB打印机设备插入", Toast.LENGTH_SHORT).show();
                    // State 1 is reported on attach, before permission is granted or a connection
                    // is opened.
                    MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 1));

                    if (mUsbDevice != null) {
                        if (!mUsbManager.hasPermission(mUsbDevice)) { //申请权限
                            mUsbManager.requestPermission(mUsbDevice, mPermissionIntent);

                        } else {
                            // 有权限  直接连接USB
                            synchronized (this) {
                                connectUsbPrinter(mUsbDevice);
                            }
                        }
                    }

                }
            }
        }
    };

    /**
     * 连接usb打印设备
     *
     * @param usbDevice
     */
    private void connectUsbPrinter(UsbDevice usbDevice) {
        if (usbDevice != null) {
            // Each bulk OUT endpoint reopens the device, so if there are several, the last one
            // found is the one write uses.
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                ep = usbInterface.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        // The earlier connection is closed first so reconnecting does not leave it
                        // open.
                        if (mUsbDeviceConnection != null) mUsbDeviceConnection.close();
                        mUsbDeviceConnection = mUsbManager.openDevice(usbDevice);
                        printerEp = ep;
                        if (mUsbDeviceConnection != null) {
                            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 1));
                            mUsbDeviceConnection.claimInterface(usbInterface, true); //独占该设备，其他进程无法访问

                        }
                    }
                }

            }
        } else {
            // A null device reports the printer as unavailable.
            MainActivity.INSTANCE.mHandler.sendMessage(MainActivity.INSTANCE.mHandler.obtainMessage(MainActivity.PrinterStateChange, 0));
        }
    }

    /**
     * 打印
     *
     * @param bs
     */
    private void write(byte[] bs) {
        // Every print call fails here with NullPointerException until a connection has been
        // opened.
        if (mUsbDeviceConnection == null)
            throw new NullPointerException();
        // The timeout is in milliseconds, so 100000 waits up to 100 seconds. A failed or timed-out
        // transfer throws, so the job is reported as not printed.
        if (mUsbDeviceConnection.bulkTransfer(printerEp, bs, bs.length, TIME_OUT) < 0)
            throw new IllegalStateException("USB打印失败");

    }

    /**
     * 关闭USB连接并注销监听
     */
    public void close() {
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }
        // After the first close mContext is null, so a second close does not unregister the
        // receiver again.
        if (mContext != null) {
            mContext.unregisterReceiver(mUsbDeviceReceiver);
        }
        mContext = null;
        mUsbManager = null;
    }

    // 坐标定位：data%256，data/256
    public void location(int data) throws IOException {
        // The position is sent as a low byte then a high byte: 300 gives 300 % 256 = 44 and 300 /
        // 256 = 1.
        byte[] bs = new byte[]{0x1B, 0x24, (byte) (data%256), (byte) (data/256)};
        write(bs);
    }


    /**
     * 设置行间距
     *
     * @param data
     * @throws IOException
     */
    public void setLineGap(int data) throws IOException {
        write(ESCUtil.setLineGap(data));
    }


    /**
     * 打印文字
     *
     * @param msg
     */

    public void printText(String msg) {
        // Null or empty text sends nothing.
        if (msg == null || msg.equals("")) {
            return;
        }
        byte[] data =new byte[0];
        try {
            // If GBK were unsupported, data would stay as the empty array and zero bytes would be
            // written.
            data = msg.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        write(data);
    }

    public void printTextNewLine(String msg) {
        // The newline is sent before the null check, so null or empty text still moves to a new
        // line.
        write("\n".getBytes());
        if (msg == null || msg.equals("")) {
            return;
        }
        byte[] data=new byte[0];
        try {
            data = msg.getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        write(data);
    }

    /**
     * 打印换行
     *
     * @param line 换行行数
     */

    public void printLine(int line) {
        // Each line is a separate write through printText; 3 sends "\n" three times.
        for (int i = 0; i < line; i++) {
            printText("\n");
        }
    }

    /**
     * 设置打印格式
     *
     * @param size
     */
    public void setTextSize(int size) {
        write(ESCUtil.setTextSize(size));
    }

    /**
     * 加粗
     *
     * @param flag
     */
    public void bold(boolean flag) {
        if(flag) {
            write(ESCUtil.boldOn());
        } else {
            write(ESCUtil.boldOff());
        }
    }

    /**
     * 字符间距
     *
     * @param length 间隔的字符长度
     */
    public void printWordSpace(int length) {
        // Each unit is two spaces sent as its own write, so 3 sends six spaces in three transfers.
        for (int i = 0; i < length; i++) {
            printText("  ");
        }

    }

    public void align(int align) {
        byte[] data = null;
        switch (align) {
            case 0:
                data = ESCUtil.alignLeft();
                break;
            case 1:
                data = ESCUtil.alignCenter();
                break;
            case 2:
                data = ESCUtil.alignRight();
                break;
        }
        write(data);
    }

    public void cutPager() {
        // The cut command comes from ESCUtil and is sent as is, with no feed added here.
        write(ESCUtil.cutter());
    }

    public void qrCode(String value, Integer size) {
        // ESCUtil builds the whole QR code command from the text and size, and it is sent in one
        // transfer.
        write(ESCUtil.getPrintQRCode(value, size));
    }

    public void setFonts() {
        // Writes a fixed three-byte ESC sequence directly instead of building it through ESCUtil.
        write(new byte[] {0x1B, 0x52, 0x00});
    }
}
