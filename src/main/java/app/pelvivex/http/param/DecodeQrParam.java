package app.pelvivex.http.param;

public class DecodeQrParam {
    public String QR = "";
}
