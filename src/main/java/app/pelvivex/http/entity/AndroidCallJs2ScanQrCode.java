package app.pelvivex.http.entity;

// camera scan result for the page
public class AndroidCallJs2ScanQrCode {
    public String method = "";
    public String scanType = "";
    public String scanResult = "";
}
