package app.pelvivex.http.entity;

// page's full-URL request
public class HttpGroup {
    public String url = "";
    public String body = "";
}
