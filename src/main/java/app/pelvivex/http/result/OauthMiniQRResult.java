package app.pelvivex.http.result;

public class OauthMiniQRResult {
    public String err = "";
    public String msg = "";
    public String QR = "";
}
