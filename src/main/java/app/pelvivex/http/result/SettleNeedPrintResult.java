package app.pelvivex.http.result;

import app.pelvivex.http.entity.SettleGroup;

import java.util.ArrayList;
import java.util.List;

public class SettleNeedPrintResult {
    public String err = "";
    public String msg = "";
    public List<SettleGroup> data = new ArrayList<>();
}
