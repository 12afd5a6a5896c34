/*
 * Turns a JSON array of PrintElement commands into calls on a printer, either the shared USB
 * printer or a network Pos opened for one job. Each element's flag picks one printer method, and
 * its value is either parsed as an integer or passed on as text. Elements run in array order and
 * each is sent as it is read, so a failure part way through leaves the earlier output already
 * printed. Both paths use GBK text, but a cut maps to cutPager over USB and to feedAndCut over the
 * network.
 */
package hardware.printer;

import app.pelvivex.http.entity.PrintElement;

import com.alibaba.fastjson.JSONArray;

import java.io.IOException;

public class PrintTools {
    /**
     * Each constant is matched against PrintElement.flag in both print methods, so renaming one
     * changes the JSON callers must send.
     */
    public static final String location = "location";
    public static final String align = "align";
    public static final String wordSpace = "wordSpace";
    public static final String line = "line";
    public static final String textSize = "textSize";
    public static final String lineGap = "lineGap";
    public static final String text = "text";
    public static final String textNewLine = "textNewLine";
    public static final String cut = "cut";
    public static final String qrCode = "qrCode";



    /**
     * Uses the singleton as it stands, so initPrinter must already have opened a connection;
     * otherwise the first element that writes throws NullPointerException from write.
     */
    public static void usbPrint(JSONArray content) throws IOException {
        USBPrinter printer=USBPrinter.getInstance();
        for(int index = 0; index < content.size(); index++) {
            // fastjson converts each array entry into a PrintElement carrying flag, value and
            // size.
            PrintElement element = content.getObject(index, PrintElement.class);
            switch (element.flag) {
                case location:
                    // Numeric flags go through Integer.parseInt, so a missing or non-numeric value
                    // throws NumberFormatException and ends the job at that element.
                    printer.location(Integer.parseInt(element.value));
                    break;
                case align:
                    printer.align(Integer.parseInt(element.value));
                    break;
                case wordSpace:
                    printer.printWordSpace(Integer.parseInt(element.value));
                    break;
                case line:
                    printer.printLine(Integer.parseInt(element.value));
                    break;
                case textSize:
                    printer.setTextSize(Integer.parseInt(element.value));
                    break;
                case lineGap:
                    printer.setLineGap(Integer.parseInt(element.value));
                    break;
                case text:
                    printer.printText(element.value);
                    break;
                case textNewLine:
                    printer.printTextNewLine(element.value);
                    break;
                case cut:
                    printer.cutPager();
                    break;
                case qrCode:
                    printer.qrCode(element.value, element.size);
                    break;
                // Unrecognised flags are skipped; a missing flag is null, and a switch on a null
                // String throws NullPointerException.
                default:
                    break;

            }
        }
    }

    public static void netPrint(String ip, Integer port, JSONArray content) throws IOException {
        // A new connection is made for every call, with the same GBK text encoding the USB path
        // uses.
        Pos printer = new Pos(ip, port, "GBK");
        try {
            // The printer is initialised once before any element is sent.
            printer.initPos();
            for (int index = 0; index < content.size(); index++) {
                PrintElement element = content.getObject(index, PrintElement.class);
                switch (element.flag) {
                    case location:
                        printer.location(Integer.parseInt(element.value));
                        break;
                    case align:
                        printer.align(Integer.parseInt(element.value));
                        break;
                    case wordSpace:
                        printer.printWordSpace(Integer.parseInt(element.value));
                        break;
                    case line:
                        printer.printLine(Integer.parseInt(element.value));
                        break;
                    case textSize:
                        printer.setTextSize(Integer.parseInt(element.value));
                        break;
                    case lineGap:
                        printer.setLineGap(Integer.parseInt(element.value));
                        break;
                    case text:
                        printer.printText(element.value);
                        break;
                    case textNewLine:
                        printer.printTextNewLine(element.value);
                        break;
                    case cut:
                        // The network path feeds paper before cutting, unlike the USB path's
                        // cutPager.
                        printer.feedAndCut();
                        break;
                    case qrCode:
                        printer.qrCode(element.value, element.size);
                        break;
                    default:
                        break;

                }
            }
        } finally {
            // Runs even when an element throws, so the socket and streams are released on every
            // exit.
            printer.closeIOAndSocket();
        }
    }
}
