package hardware.printer;

import java.nio.charset.StandardCharsets;

/**
 * ESC/POS byte sequences used by USBPrinter and Pos.
 */
public class ESCUtil {

    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;

    // ESC 3 n: line spacing n dots
    public static byte[] setLineGap(int gap) {
        return new byte[]{ESC, 0x33, (byte) gap};
    }

    // GS ! n: 0 normal, 1 double height, 2 double width and height, 3 triple width and height
    public static byte[] setTextSize(int size) {
        byte n;
        switch (size) {
            case 1:
                n = 0x01;
                break;
            case 2:
                n = 0x11;
                break;
            case 3:
                n = 0x22;
                break;
            default:
                n = 0x00;
                break;
        }
        return new byte[]{GS, 0x21, n};
    }

    // ESC E n: bold on / off
    public static byte[] boldOn() {
        return new byte[]{ESC, 0x45, 0x01};
    }

    public static byte[] boldOff() {
        return new byte[]{ESC, 0x45, 0x00};
    }

    // ESC a n: 0 left, 1 centre, 2 right
    public static byte[] alignLeft() {
        return new byte[]{ESC, 0x61, 0x00};
    }

    public static byte[] alignCenter() {
        return new byte[]{ESC, 0x61, 0x01};
    }

    public static byte[] alignRight() {
        return new byte[]{ESC, 0x61, 0x02};
    }

    // GS V 66 0: feed to the cutter and cut
    public static byte[] cutter() {
        return new byte[]{GS, 0x56, 0x42, 0x00};
    }

    /**
     * GS ( k QR code: model 2, module size from size (size / 50 dots, 1 to 16), error correction M,
     * store the UTF-8 content, print.
     */
    public static byte[] getPrintQRCode(String content, int size) {
        byte[] data = content.getBytes(StandardCharsets.UTF_8);
        int module = size / 50;
        if (module < 1) module = 1;
        if (module > 16) module = 16;
        int len = data.length + 3;
        byte[] head = new byte[]{
                GS, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00,       // model 2
                GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, (byte) module,    // module size
                GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31,             // error correction M
                GS, 0x28, 0x6B, (byte) (len % 256), (byte) (len / 256), 0x31, 0x50, 0x30 // store data
        };
        byte[] print = new byte[]{GS, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
        byte[] bs = new byte[head.length + data.length + print.length];
        System.arraycopy(head, 0, bs, 0, head.length);
        System.arraycopy(data, 0, bs, head.length, data.length);
        System.arraycopy(print, 0, bs, head.length + data.length, print.length);
        return bs;
    }
}
