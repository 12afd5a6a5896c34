package app.pelvivex.http.param;

public class CreateDeviceParam {
    public String Flag = "";
    public String CS_ID = "";
    public String Mac = "";
    public String IP = "";
}
