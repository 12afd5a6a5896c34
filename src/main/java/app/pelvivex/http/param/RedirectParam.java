package app.pelvivex.http.param;

public class RedirectParam {
    public String CS_ID = "";
    public String SPD_ID = "";
}
