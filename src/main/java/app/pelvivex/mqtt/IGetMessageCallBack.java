package app.pelvivex.mqtt;

public interface IGetMessageCallBack {
    void getMqttMsg(String topic, String msg);
}
