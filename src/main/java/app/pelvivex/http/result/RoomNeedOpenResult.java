package app.pelvivex.http.result;

import app.pelvivex.http.entity.OpenGroup;

import java.util.ArrayList;
import java.util.List;

public class RoomNeedOpenResult {
    public String err = "";
    public String msg = "";
    public List<OpenGroup> data = new ArrayList<>();
}
