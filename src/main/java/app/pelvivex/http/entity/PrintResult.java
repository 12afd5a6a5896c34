package app.pelvivex.http.entity;

// outcome of one print job (MainActivity PRINT_RESULT); printState 0 ok, 1 failed, 2 not connected
public class PrintResult {
    public int printState = 0;
    public int printMode = 0;
    public String printIp = "";
    public String printCallApi = "";
    public PrintGroup printGroup;
    public TransferGroup transferGroup;
    public JiuCanGroup jiuCanGroup;
    public SettleGroup settleGroup;
    public RechargeGroup rechargeGroup;
    public TaiPiaoGroup taiPiaoGroup;
    public MakeupGroup makeupGroup;
}
