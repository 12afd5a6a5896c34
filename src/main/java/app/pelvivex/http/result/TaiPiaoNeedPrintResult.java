package app.pelvivex.http.result;

import app.pelvivex.http.entity.TaiPiaoGroup;

import java.util.ArrayList;
import java.util.List;

public class TaiPiaoNeedPrintResult {
    public String err = "";
    public String msg = "";
    public List<TaiPiaoGroup> data = new ArrayList<>();
}
