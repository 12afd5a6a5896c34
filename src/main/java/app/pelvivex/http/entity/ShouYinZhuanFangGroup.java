package app.pelvivex.http.entity;

// cashier room-transfer slip from the page
public class ShouYinZhuanFangGroup {
    public String Reprint = "";
    public String Hand = "";
}
