/*
 * Sends ESC/POS command bytes and encoded text to a network printer over one TCP connection, which
 * the constructor opens. Each public method builds a byte sequence, either itself or through
 * ESCUtil, and hands it to write, which passes it straight to the socket's output stream. All
 * calls share that one stream and the encoding given at construction. Callers construct, issue
 * commands in print order, then call closeIOAndSocket.
 */
package hardware.printer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Network ESC/POS printer over a TCP socket. Each call sends what USBPrinter's call of the same
 * name sends.
 */
public class Pos {

    private Socket socket;
    private OutputStream out;
    private String encoding;

    public Pos(String ip, Integer port, String encoding) throws IOException {
        this.encoding = encoding;
        socket = new Socket();
        // Connect waits at most 3000 ms. If the printer does not accept in time, the constructor
        // throws and out is never set.
        socket.connect(new InetSocketAddress(ip, port), 3000);
        out = socket.getOutputStream();
    }

    private void write(byte[] bs) throws IOException {
        out.write(bs);
    }

    // ESC @ 初始化
    public void initPos() throws IOException {
        write(new byte[]{0x1B, 0x40});
    }

    // ESC $ nL nH 坐标定位
    public void location(int data) throws IOException {
        // The position goes low byte first. For example, 300 gives nL = 300 % 256 = 44 and nH =
        // 300 / 256 = 1. Integer division already rounds down, so Math.floor only turns the value
        // to double and back.
        write(new byte[]{0x1B, 0x24, (byte) (data % 256), (byte) Math.floor(data / 256)});
    }

    public void align(int align) throws IOException {
        byte[] data = null;
        // 0 selects left, 1 centre and 2 right.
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

    public void printWordSpace(int length) throws IOException {
        for (int i = 0; i < length; i++) {
            // Each unit is two spaces, so length 3 sends six spaces in the printer's encoding.
            printText("  ");
        }
    }

    public void printLine(int line) throws IOException {
        for (int i = 0; i < line; i++) {
            printText("\n");
        }
    }

    public void setTextSize(int size) throws IOException {
        write(ESCUtil.setTextSize(size));
    }

    public void setLineGap(int gap) throws IOException {
        write(ESCUtil.setLineGap(gap));
    }

    public void printText(String msg) throws IOException {
        if (msg == null || msg.equals("")) {
            return;
        }
        // An encoding name the JVM does not support makes getBytes throw
        // UnsupportedEncodingException, which is an IOException.
        write(msg.getBytes(encoding));
    }

    public void printTextNewLine(String msg) throws IOException {
        // The newline goes out even when msg is empty, and it uses the platform default charset
        // rather than encoding.
        write("\n".getBytes());
        if (msg == null || msg.equals("")) {
            return;
        }
        write(msg.getBytes(encoding));
    }

    public void feedAndCut() throws IOException {
        write(ESCUtil.cutter());
    }

    public void qrCode(String value, Integer size) throws IOException {
        write(ESCUtil.getPrintQRCode(value, size));
    }

    public void closeIOAndSocket() throws IOException {
        // The stream is closed before the socket that owns it.
        out.close();
        socket.close();
    }
}
