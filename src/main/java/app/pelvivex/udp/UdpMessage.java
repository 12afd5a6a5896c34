package app.pelvivex.udp;

//type 0 等待注册的设备，1 已登录的设备(带场所)
public class UdpMessage {
    public int type = 0;
    public String csid = "";
    public String csname = "";
    public String mac = "";
    public long time = 0;
}
