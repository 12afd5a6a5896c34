package app.pelvivex.http.param;

public class ConfirmMealParam {
    public String M_ID = "";
    public String Code = "";
}
