package app.pelvivex.http.result;

public class TransferConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
