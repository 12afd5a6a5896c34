package app.pelvivex.http.result;

public class UpdateDeviceResult {
    public String err = "";
    public String msg = "";
}
