package app.pelvivex.http.result;

public class RechargeConfirmPrintResult {
    public String err = "";
    public String msg = "";
}
