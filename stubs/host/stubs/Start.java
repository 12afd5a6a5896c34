// The start: runs the app (MainActivity under Robolectric, the host's part only) against the stand-ins on loopback,
// its main looper and clock kept in step with real time. `mvn test -Dtest=Start` (see README, "Start").
package stubs;

import app.pelvivex.cash.MainActivity;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        File data = new File(System.getProperty("start.data", "stubs/backend.json"));
        long seconds = Long.parseLong(System.getProperty("start.seconds", "0"));
        String commands = System.getProperty("start.commands", "");
        Host.startServers(data);
        Host.launch();
        long end = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : Long.MAX_VALUE;
        long last = System.currentTimeMillis();
        RandomAccessFile in = commands.isEmpty() ? null : new RandomAccessFile(commands, "r");
        String dialog = "";
        CharSequence toast = null;
        int usbSeen = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            Host.step(now - last);
            last = now;
            for (String log : Host.newLogs()) System.out.println("[page] " + log);
            synchronized (Host.usbBytes) { // a USB job is shown once no byte came for one round
                if (Host.usbBytes.size() > 0 && Host.usbBytes.size() == usbSeen) {
                    System.out.println("======== USB printer ========\n" + PrinterServer.decode(Host.usbBytes.toByteArray()) + "\n======== end of USB job ========");
                    Host.usbBytes.reset();
                }
                usbSeen = Host.usbBytes.size();
            }
            if (!Host.dialogText().equals(dialog)) {
                dialog = Host.dialogText();
                if (!dialog.isEmpty()) System.out.println("[dialog] " + dialog);
            }
            if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
                toast = ShadowToast.getTextOfLatestToast();
                System.out.println("[toast] " + toast);
            }
            String line;
            while (in != null && (line = in.readLine()) != null) {
                command(new String(line.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).trim());
            }
        }
    }

    /** One line of the commands file: what a user, the page or another device on the LAN does. */
    private static void command(String line) throws Exception {
        if (line.isEmpty()) return;
        System.out.println("[host] > " + line);
        String[] w = line.split(" ", 3);
        String rest = line.substring(Math.min(line.length(), w[0].length() + 1));
        switch (w[0]) {
            case "js": // js <method> [arg] [<TAB> arg2]: the page calls window.android.<method>
                String[] args = w.length > 2 ? w[2].split("\t") : new String[0];
                for (Method m : MainActivity.class.getMethods()) {
                    if (m.getName().equals(w[1]) && m.getParameterCount() == args.length) {
                        Object[] a = new Object[args.length];
                        for (int i = 0; i < a.length; i++) {
                            a[i] = m.getParameterTypes()[i] == int.class ? Integer.parseInt(args[i]) : args[i];
                        }
                        System.out.println("[host] " + w[1] + " -> " + m.invoke(Host.page(), a));
                    }
                }
                break;
            case "mqtt": // mqtt <topic> <message>
                Host.broker.publish(w[1], w.length > 2 ? w[2] : "");
                break;
            case "broker": // broker off|on: the MQTT broker goes away or comes back
                if (rest.equals("on")) Host.broker = Broker.start(1883); else Host.broker.close();
                break;
            case "keys": // keys <text>: a USB barcode scanner types the text and Enter
                Host.keys(rest);
                break;
            case "udp": // udp <json>: another device of the LAN broadcasts
                byte[] b = rest.getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket s = new DatagramSocket()) {
                    s.send(new DatagramPacket(b, b.length, InetAddress.getByName(System.getProperty("udp.broadcast")), 9898));
                }
                break;
            case "net": // net on|off
                Host.network(rest.equals("on"));
                break;
            case "click": // click <text>: on the dialog or screen shown
                Host.click(rest);
                break;
            case "type": // type <text>: into the screen's text field
                Host.type(rest);
                break;
            case "usb": // usb <dir>: a USB drive is plugged in, its files in dir
                Host.usbDrive(new File(rest));
                break;
            case "download": // download <url>: the page starts a download of the URL
                System.out.println("[page] loadUrl: " + Host.download(rest));
                break;
            case "state": // state: the backend's state
                System.out.println(JSON.toJSONString(Host.backend.state, true));
                break;
            default:
                System.out.println("[host] commands: js, mqtt, broker, keys, udp, net, usb, download, click, type, state");
        }
    }
}
