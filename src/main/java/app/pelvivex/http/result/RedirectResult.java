package app.pelvivex.http.result;

public class RedirectResult {
    public String err = "";
    public String msg = "";
    public String Url = "";
    public String Ver = "";
    public String MD5 = "";
    public String Note = "";
    public String API = "";
    public String MQTT_Host = "";
}
