package app.pelvivex.http.entity;

public class SysParam {
    public String SP_ID = "";
    public String SP_Value = "";
}
