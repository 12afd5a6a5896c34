package app.pelvivex.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class Mac {
    //第一个启用的、非回环且有硬件地址的网卡的Mac，大写冒号分隔，没有返回""
    public static String getMac() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) continue;
                byte[] hw = ni.getHardwareAddress();
                if (hw == null || hw.length == 0) continue;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hw.length; i++) {
                    if (i > 0) sb.append(":");
                    sb.append(String.format("%02X", hw[i] & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
