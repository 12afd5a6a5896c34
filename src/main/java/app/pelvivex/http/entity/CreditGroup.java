package app.pelvivex.http.entity;

// credit repayment slip from the page
public class CreditGroup {
    public String Reprint = "";
}
