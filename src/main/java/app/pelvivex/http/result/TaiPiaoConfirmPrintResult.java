package app.pelvivex.http.result;

public class TaiPiaoConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
