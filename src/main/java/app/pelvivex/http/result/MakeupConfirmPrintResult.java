package app.pelvivex.http.result;

public class MakeupConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
