package app.pelvivex.http.result;

// /reward/qr/decode: a meal code's member and code, or a non-empty msg
public class DecodeQrResult {
    public String msg = "";
    public String M_ID = "";
    public String Code = "";
}
