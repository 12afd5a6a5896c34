package app.pelvivex.http.param;

public class GetNotPrintListParam {
    public String Diff = "";
}
