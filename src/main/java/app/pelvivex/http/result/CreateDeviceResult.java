package app.pelvivex.http.result;

public class CreateDeviceResult {
    public String err = "";
    public String msg = "";
}
