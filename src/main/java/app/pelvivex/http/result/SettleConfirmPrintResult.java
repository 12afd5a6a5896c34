package app.pelvivex.http.result;

public class SettleConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
