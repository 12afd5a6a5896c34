package app.pelvivex.http.param;

import app.pelvivex.http.entity.JiuCanGroup;
import app.pelvivex.http.entity.LoginPrint;
import app.pelvivex.http.entity.MakeupGroup;
import app.pelvivex.http.entity.PrintGroup;
import app.pelvivex.http.entity.RechargeGroup;
import app.pelvivex.http.entity.SettleGroup;
import app.pelvivex.http.entity.TaiPiaoGroup;
import app.pelvivex.http.entity.TransferGroup;

import com.alibaba.fastjson.JSONArray;

// one print job for MainActivity HANDLE_PRINT: printer, content, confirm path and the job to confirm
public class HandlePrintParams {
    public LoginPrint printer;
    public JSONArray printContent = new JSONArray();
    public String callApi = "";
    public PrintGroup printGroup;
    public TransferGroup transferGroup;
    public JiuCanGroup jiuCanGroup;
    public SettleGroup settleGroup;
    public RechargeGroup rechargeGroup;
    public TaiPiaoGroup taiPiaoGroup;
    public MakeupGroup makeupGroup;
}
