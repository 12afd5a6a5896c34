package app.pelvivex.http.result;

public class JiuCanConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
