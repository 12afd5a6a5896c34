package app.pelvivex.http.param;

// body of /oauth/device and /oauth/miniQR
public class DeviceLoginParam {
    public String Mac = "";
    public String IP = "";
}
