package app.pelvivex.http.result;

public class ConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
