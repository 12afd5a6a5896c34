package app.pelvivex.http.entity;

// one androidCallJs(method, androidParams) call to the page
public class AndroidCallJsObject {
    public String method = "";
    public String androidParams = "";
}
