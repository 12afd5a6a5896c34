package app.pelvivex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.KeyEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String[] countNames = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    //毫秒时间戳 -> 本机时区的时间文本
    public static String stampToTime(String stamp, String pattern) {
        try {
            long ms = Long.parseLong(stamp.trim());
            return new SimpleDateFormat(pattern).format(new Date(ms));
        } catch (Exception e) {
            return "";
        }
    }

    public static String dateToTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static float strToFloat(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    //两位小数
    public static String formatFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    //多联打印时每联的名称
    public static String getPrintCountName(int n) {
        if (n >= 1 && n <= countNames.length) {
            return "第" + countNames[n - 1] + "联";
        }
        return "第" + n + "联";
    }

    public static String StrtoMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            System.out.println("---getFileMD5 error:" + e);
            return "";
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    //扫码枪按键 -> 字符
    public static String keyCodeToChar(int keyCode, boolean shift) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            int d = keyCode - KeyEvent.KEYCODE_0;
            if (shift) {
                return String.valueOf(")!@#$%^&*(".charAt(d));
            }
            return String.valueOf((char) ('0' + d));
        }
        if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
            char c = (char) ('a' + keyCode - KeyEvent.KEYCODE_A);
            return String.valueOf(shift ? Character.toUpperCase(c) : c);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
                return shift ? "_" : "-";
            case KeyEvent.KEYCODE_EQUALS:
                return shift ? "+" : "=";
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return shift ? "{" : "[";
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return shift ? "}" : "]";
            case KeyEvent.KEYCODE_BACKSLASH:
                return shift ? "|" : "\\";
            case KeyEvent.KEYCODE_SEMICOLON:
                return shift ? ":" : ";";
            case KeyEvent.KEYCODE_APOSTROPHE:
                return shift ? "\"" : "'";
            case KeyEvent.KEYCODE_COMMA:
                return shift ? "<" : ",";
            case KeyEvent.KEYCODE_PERIOD:
                return shift ? ">" : ".";
            case KeyEvent.KEYCODE_SLASH:
                return shift ? "?" : "/";
            case KeyEvent.KEYCODE_GRAVE:
                return shift ? "~" : "`";
            case KeyEvent.KEYCODE_SPACE:
                return " ";
            default:
                return "";
        }
    }

    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //已挂载的U盘路径，没有返回""
    public static String getUsbStoragePath(Context context) {
        if (Build.VERSION.SDK_INT < 24) return "";
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            if (!volume.isRemovable() || !Environment.MEDIA_MOUNTED.equals(volume.getState())) continue;
            try {
                File dir;
                if (Build.VERSION.SDK_INT >= 30) {
                    dir = volume.getDirectory();
                } else {
                    dir = (File) StorageVolume.class.getMethod("getPathFile").invoke(volume);
                }
                if (dir != null) {
                    return dir.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
