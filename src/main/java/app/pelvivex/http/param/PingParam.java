package app.pelvivex.http.param;

public class PingParam {
    public String Mac = "";
}
