package app.pelvivex.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.pelvivex.utils.PubVariable;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * MQTT client as a bound service. Connecting starts when the callback is handed over (the host may
 * create the service before MQTT_Host is known); the topics are subscribed again after every
 * (re)connect.
 */
public class MQTTService extends Service {

    // 完整的 paho 地址，MainActivity 从 /redirect 的 MQTT_Host 设置; 未登录前的默认地址可由系统属性 mqtt.host 指向别处
    public static String MQTT_Host = System.getProperty("mqtt.host", "tcp://login.cashier.example:1883");

    private static final int RETRY_DELAY = 5000;

    private final Set<String> topics = new LinkedHashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MqttAsyncClient client;
    private IGetMessageCallBack IGetMessageCallBack;
    private boolean started = false;
    private volatile boolean destroyed = false;

    public class CustomBinder extends Binder {
        public MQTTService getService() {
            return MQTTService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CustomBinder();
    }

    public void setIGetMessageCallBack(IGetMessageCallBack IGetMessageCallBack) {
        this.IGetMessageCallBack = IGetMessageCallBack;
        if (!started) {
            started = true;
            connect();
        }
    }

    private synchronized void connect() {
        if (destroyed) return;
        try {
            // 地址变了（或第一次）就换一个客户端
            if (client == null || !client.getServerURI().equals(MQTT_Host)) {
                if (client != null) {
                    try {
                        client.close(true);
                    } catch (MqttException e) {
                    }
                }
                String clientId = "cash_" + PubVariable.deviceMac.replace(":", "");
                client = new MqttAsyncClient(MQTT_Host, clientId, new MemoryPersistence());
                client.setCallback(mqttCallback);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            options.setMaxReconnectDelay(RETRY_DELAY);
            options.setConnectionTimeout(10);
            options.setKeepAliveInterval(20);
            System.out.println("---MQTT connect:" + MQTT_Host + " clientId:" + client.getClientId());
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    System.out.println("---MQTT connected:" + MQTT_Host);
                    if (destroyed) {//连接途中服务已销毁，断开这个迟到的连接
                        try {
                            asyncActionToken.getClient().disconnectForcibly(0, 1000);
                        } catch (MqttException e) {
                            System.out.println("---MQTT late disconnect:" + e);
                        }
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    System.out.println("---MQTT connect failed:" + exception);
                    retryConnect();
                }
            });
        } catch (Exception e) {
            System.out.println("---MQTT connect error:" + e);
            retryConnect();
        }
    }

    // 第一次连接失败时每 5 秒重试，直到连上（之后由 paho 自动重连）
    private void retryConnect() {
        if (destroyed) return;
        Thread retry = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    return;
                }
                connect();
            }
        }, "MQTT retry");
        retry.setDaemon(true);
        retry.start();
    }

    private final MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            System.out.println("---MQTT connectComplete reconnect:" + reconnect + " " + serverURI);
            List<String> list;
            synchronized (topics) {
                list = new ArrayList<>(topics);
            }
            for (String topic : list) {
                doSubscribe(topic);
            }
        }

        @Override
        public void connectionLost(Throwable cause) {
            System.out.println("---MQTT connectionLost:" + cause);
        }

        @Override
        public void messageArrived(final String topic, MqttMessage message) {
            final String msg = new String(message.getPayload(), StandardCharsets.UTF_8);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (IGetMessageCallBack != null) {
                        IGetMessageCallBack.getMqttMsg(topic, msg);
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    private void doSubscribe(String topic) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) return;
        try {
            c.subscribe(topic, 1);
            System.out.println("---MQTT subscribe:" + topic);
        } catch (MqttException e) {
            System.out.println("---MQTT subscribe failed:" + topic + " " + e);
        }
    }

    public void subscript(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        doSubscribe(topic);
    }

    public void cancelSubscript(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) return;
        try {
            c.unsubscribe(topic);
            System.out.println("---MQTT unsubscribe:" + topic);
        } catch (MqttException e) {
            System.out.println("---MQTT unsubscribe failed:" + topic + " " + e);
        }
    }

    private synchronized void disconnect() {
        destroyed = true;
        if (client == null) return;
        try {
            if (client.isConnected()) {
                client.disconnectForcibly(0, 1000);
            }
        } catch (MqttException e) {
        }
        try {
            client.close(true);
        } catch (MqttException e) {
        }
        client = null;
        System.out.println("---MQTT disconnected");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        disconnect();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        disconnect();
        super.onDestroy();
    }
}
