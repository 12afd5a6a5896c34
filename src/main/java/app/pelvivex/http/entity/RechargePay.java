package app.pelvivex.http.entity;

public class RechargePay {
    public String Name = "";
    public String Amount = "";
}
