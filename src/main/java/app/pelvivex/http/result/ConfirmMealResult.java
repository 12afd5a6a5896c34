package app.pelvivex.http.result;

// /ticket/meal/confirm: MsgID is spoken
public class ConfirmMealResult {
    public String msg = "";
    public String MsgID = "";
}
