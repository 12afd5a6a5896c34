// The host's part for the start and the tests: under Robolectric it stands in for the Android device and system
// (activity manager, USB, network, the page in the WebView) and starts the server stand-ins on loopback.
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.storage.StorageManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.mqtt.MQTTService;
import app.pelvivex.utils.PubVariable;

import hardware.printer.USBPrinter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    public static final int BACKEND_PORT = 18080;
    public static BackendServer backend;
    public static SongServer song;
    public static PrinterServer printer;
    public static PrinterServer ticketPrinter;
    public static Broker broker;
    public static MQTTService mqttService;
    public static ActivityController<MainActivity> main;
    /** started intents that no activity of the app answers (the system installer ...) */
    public static final List<Intent> started = new ArrayList<>();
    /** the app's screens started for a result, newest last */
    public static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final List<Intent> screenIntents = new ArrayList<>();
    private static final Map<Field, Object> initial = new HashMap<>();
    private static int logsShown = 0;

    static {
        // the app's settings that point it at this machine, set before its classes load
        System.setProperty("cashier.base", "http://127.0.0.1:" + BACKEND_PORT);
        System.setProperty("udp.broadcast", "127.255.255.255");
        System.setProperty("mqtt.host", "tcp://127.0.0.1:1883");
    }

    /** Starts the stand-ins on loopback (the broker and printers once, the backend anew from the data file). */
    public static void startServers(File data) throws Exception {
        if (backend != null) backend.close();
        backend = new BackendServer(data, BACKEND_PORT);
        if (broker == null) {
            broker = Broker.start(1883);
            song = new SongServer(System.getProperty("song.appkey", PubVariable.appkey), Boolean.getBoolean("song.newErp"));
            printer = new PrinterServer("127.0.0.1", 9100);
            ticketPrinter = new PrinterServer("127.0.0.2", 9100);
            drainUsb();
        }
    }

    /** The device: permissions, the MQTT service's binder, a USB printer; then the launcher activity. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mqttService = Robolectric.setupService(MQTTService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MQTTService.class),
                mqttService.onBind(new Intent(app, MQTTService.class)));
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** A USB printer: one class-7 interface with a bulk OUT endpoint (hidden constructors of android-all). */
    public static UsbDevice usbPrinter() {
        UsbInterface printer = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration conf = new UsbConfiguration(1, "config", 0xC0, 50);
        conf.setInterfaces(new Parcelable[]{printer});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0, "Maker", "USB Printer", "1.0",
                new UsbConfiguration[]{conf}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Default());
    }

    /** What the USB printer received; the device's pipe holds 1 KB, so a thread reads each new connection empty. */
    public static final ByteArrayOutputStream usbBytes = new ByteArrayOutputStream();

    private static void drainUsb() {
        Thread t = new Thread(() -> {
            Object seen = null;
            byte[] b = new byte[4096];
            try {
                Field f = USBPrinter.class.getDeclaredField("mUsbDeviceConnection");
                f.setAccessible(true);
                while (true) {
                    Thread.sleep(10);
                    Object c = f.get(USBPrinter.getInstance());
                    if (c == null || c == seen) continue;
                    InputStream in = ((ShadowUsbDeviceConnection) Shadow.extract(c)).getOutgoingDataStream();
                    try {
                        if (in.available() == 0) continue; // nothing sent yet
                    } catch (NullPointerException e) {
                        continue; // the interface is not claimed yet: the stream wraps no pipe
                    }
                    seen = c;
                    new Thread(() -> {
                        int n;
                        try {
                            while ((n = in.read(b)) > 0) {
                                synchronized (usbBytes) {
                                    usbBytes.write(b, 0, n);
                                }
                            }
                        } catch (IOException e) {
                            // the connection closed
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** Puts the app's static state back as a new process has it (tests run one after another in one JVM). */
    public static void reset(Class<?>... classes) throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof app.pelvivex.udp.UdpServer) ((app.pelvivex.udp.UdpServer) t).isFinish = true;
        }
        if (mqttService != null) mqttService.onDestroy();
        started.clear();
        logsShown = 0;
        screens.clear();
        screenIntents.clear();
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) continue;
                f.setAccessible(true);
                if (!initial.containsKey(f)) initial.put(f, f.get(null));
                Object v = initial.get(f);
                boolean plain = v == null || v instanceof String || v instanceof Number || v instanceof Boolean;
                f.set(null, plain ? v : v.getClass().getConstructor().newInstance());
            }
        }
    }

    /** Runs the main looper for the given time (its clock moves with it), then plays the system's part. */
    public static void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<?> cls = null;
            try {
                if (next.getComponent() != null) cls = Class.forName(next.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
            if (cls == null || !Activity.class.isAssignableFrom(cls)) {
                System.out.println("[host] started " + next + " " + next.getData());
                started.add(next);
                continue;
            }
            System.out.println("[host] screen " + cls.getSimpleName());
            screens.add(Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup());
            screenIntents.add(next);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing()) continue;
            int code = shadowOf(a).getResultCode();
            System.out.println("[host] " + a.getClass().getSimpleName() + " finished with " + code);
            shadowOf(main.get()).receiveResult(screenIntents.get(i), code, shadowOf(a).getResultIntent());
            screens.remove(i).pause().stop().destroy();
            screenIntents.remove(i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Steps until the condition holds or the time is up (real time: the servers answer from other threads). */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
            step(20);
        }
        return true;
    }

    /** The page's `android` object. */
    public static MainActivity page() {
        return (MainActivity) shadowOf(webView(main.get().getWindow().getDecorView())).getJavascriptInterface("android");
    }

    /** The page starts a download of the URL (the WebView's download listener is called); returns the URL then loaded. */
    public static String download(String url) {
        android.webkit.WebView w = webView(main.get().getWindow().getDecorView());
        shadowOf(w).getDownloadListener().onDownloadStart(url, "", "", "", 0);
        return shadowOf(w).getLastLoadedUrl();
    }

    private static android.webkit.WebView webView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    /** What the app has shown since the last call: page loads, calls to the page, dialogs. */
    public static List<String> newLogs() {
        List<String> out = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AgentWeb");
        for (int i = logsShown; i < logs.size(); i++) out.add(logs.get(i).msg);
        logsShown = logs.size();
        return out;
    }

    /** The calls to the page so far, as "method(args)" scripts. */
    public static List<String> pageCalls() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("AgentWeb")) {
            if (l.msg.startsWith("js: ")) out.add(l.msg.substring(4));
        }
        return out;
    }

    /** The text of the newest dialog that is showing, "" if none. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return "";
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** Clicks the view with this text: on the showing dialog, else on the newest screen, else on the main one. */
    public static boolean click(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
        View v = find(root, text);
        if (v == null) return false;
        v.performClick();
        return true;
    }

    /** Types text into the first text field of the newest screen. */
    public static void type(String text) {
        EditText e = (EditText) find(top().getWindow().getDecorView(), null);
        e.setText(text);
    }

    private static Activity top() {
        return screens.isEmpty() ? main.get() : screens.get(screens.size() - 1).get();
    }

    private static View find(View v, String text) {
        if (text == null ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A USB barcode scanner types the text and Enter (a shifted character: Shift's key first, as a keyboard sends it). */
    public static void keys(String text) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
            if (e.isShiftPressed() && e.getAction() == KeyEvent.ACTION_DOWN) main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT));
            main.get().dispatchKeyEvent(e);
        }
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** A USB drive plugged in: a mounted removable volume over this directory. */
    public static void usbDrive(File dir) {
        dir.mkdirs();
        shadowOf((StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("usb", dir, "U盘", android.os.Process.myUserHandle(), "mounted").setIsRemovable(true).build());
    }

    /** Network lost or back: the connectivity state and its broadcast, as the system sends them. */
    public static void network(boolean up) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
    }
}
