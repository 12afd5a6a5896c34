package app.pelvivex.http.entity;

public class CreditPay {
    public String PW_Name = "";
    public String Amount = "";
}
