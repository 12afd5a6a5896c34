package app.pelvivex.http.result;

// song server reply: errcode "200" ok
public class BoYunCmdResult {
    public String errcode = "";
    public String errmsg = "";
    public Data data = new Data();

    public static class Data {
        public String store_id = "";
        public String hash_id = "";
    }
}
