package app.pelvivex.http.result;

import app.pelvivex.http.entity.SysParam;

import java.util.ArrayList;
import java.util.List;

public class GetSysParamResult {
    public String err = "";
    public String msg = "";
    public List<SysParam> data = new ArrayList<>();
}
