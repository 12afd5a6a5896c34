// Stand-in for a network ESC/POS receipt printer (raw TCP, normally port 9100): each connection is one job; its
// bytes are turned into readable text (GBK text, line feeds kept, each command named in brackets) and logged.
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PrinterServer {

    private static final Charset GBK = Charset.forName("GBK");

    public final String address;
    // one decoded entry per connection
    public final List<String> jobs = Collections.synchronizedList(new ArrayList<String>());
    private final ServerSocket serverSocket;

    public PrinterServer(String bindIp, int port) throws IOException {
        address = bindIp + ":" + port;
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(bindIp), port));
        Thread acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }, "printer-job " + address);
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "printer " + address);
        acceptThread.setDaemon(true);
        acceptThread.start();
        System.out.println("---PrinterServer listening on " + address);
    }

    private void handle(Socket socket) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
        } catch (IOException e) {
            System.out.println("---PrinterServer " + address + " read error: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
        String text = decode(bytes.toByteArray());
        int number;
        synchronized (jobs) {
            jobs.add(text);
            number = jobs.size();
        }
        System.out.println("======== printer " + address + " job " + number + " (" + bytes.size() + " bytes) ========\n"
                + text + "\n======== end of job " + number + " on " + address + " ========");
    }

    public void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Turns ESC/POS bytes into readable text: text decoded as GBK, line feeds kept, each command
     * shown by name in brackets; a cut ends the ticket with a line feed after "[CUT]".
     */
    public static String decode(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        String qrData = "";
        int i = 0;
        while (i < bs.length) {
            int b = bs[i] & 0xFF;
            if (b != 0x1B && b != 0x1D) {
                text.write(b);
                i++;
                continue;
            }
            // a command: first the pending text
            sb.append(new String(text.toByteArray(), GBK));
            text.reset();
            int c = i + 1 < bs.length ? bs[i + 1] & 0xFF : -1;
            if (b == 0x1B) {
                switch (c) {
                    case 0x40: // ESC @
                        sb.append("[INIT]");
                        i += 2;
                        break;
                    case 0x24: // ESC $ nL nH
                        sb.append("[POS ").append(arg(bs, i + 2) + arg(bs, i + 3) * 256).append("]");
                        i += 4;
                        break;
                    case 0x33: // ESC 3 n
                        sb.append("[LINEGAP ").append(arg(bs, i + 2)).append("]");
                        i += 3;
                        break;
                    case 0x45: // ESC E n
                        sb.append("[BOLD ").append(arg(bs, i + 2)).append("]");
                        i += 3;
                        break;
                    case 0x61: // ESC a n
                        sb.append("[ALIGN ").append(arg(bs, i + 2)).append("]");
                        i += 3;
                        break;
                    case 0x52: // ESC R n
                        sb.append("[CHARSET ").append(arg(bs, i + 2)).append("]");
                        i += 3;
                        break;
                    default:
                        // An ESC command not named above is shown by its second byte and skipped
                        // as two bytes, so any parameter bytes it carries (ESC ! n, for one, takes
                        // one) are decoded as text, where an ESC/POS printer would take them as
                        // the command's argument.
                        sb.append("[ESC ").append(hex(c)).append("]");
                        i += 2;
                        break;
                }
            } else {
                switch (c) {
                    case 0x21: { // GS ! n
                        int n = arg(bs, i + 2);
                        String size;
                        if (n == 0x00) size = "0";
                        else if (n == 0x01) size = "1";
                        else if (n == 0x11) size = "2";
                        else if (n == 0x22) size = "3";
                        else size = "0x" + hex(n);
                        sb.append("[SIZE ").append(size).append("]");
                        i += 3;
                        break;
                    }
                    case 0x56: { // GS V m [n]
                        int m = arg(bs, i + 2);
                        sb.append("[CUT]\n");
                        i += (m == 65 || m == 66) ? 4 : 3;
                        break;
                    }
                    case 0x28: { // GS ( k pL pH cn fn ...
                        int len = arg(bs, i + 3) + arg(bs, i + 4) * 256;
                        int fn = arg(bs, i + 6);
                        int start = i + 5;
                        if (arg(bs, i + 2) == 0x6B && fn == 0x50) { // store QR data
                            int from = Math.min(start + 3, bs.length);
                            int to = Math.min(start + len, bs.length);
                            qrData = new String(bs, from, Math.max(0, to - from), StandardCharsets.UTF_8);
                        } else if (arg(bs, i + 2) == 0x6B && fn == 0x51) { // print QR
                            sb.append("[QR ").append(qrData).append("]");
                        }
                        i = start + len;
                        break;
                    }
                    default:
                        sb.append("[GS ").append(hex(c)).append("]");
                        i += 2;
                        break;
                }
            }
        }
        sb.append(new String(text.toByteArray(), GBK));
        return sb.toString();
    }

    private static int arg(byte[] bs, int index) {
        return index < bs.length ? bs[index] & 0xFF : 0;
    }

    private static String hex(int b) {
        return String.format("%02X", b);
    }
}
