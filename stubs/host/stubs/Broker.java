// Stand-in for the venue's MQTT broker (the /redirect MQTT_Host): moquette 0.17 in the same JVM on 127.0.0.1,
// anonymous, in memory; publish() pushes a message the way the backend would.
package stubs;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Broker {

    public final int port;
    private final Server server;

    private Broker(int port) throws IOException {
        this.port = port;
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("websocket_port", "disabled");
        props.setProperty("telemetry_enabled", "false");
        // tickets and bills can be larger than the 8 KB default
        props.setProperty("netty.mqtt.message_size", String.valueOf(1024 * 1024));
        server = new Server();
        server.startServer(new MemoryConfig(props));
        System.out.println("---Broker listening on tcp://127.0.0.1:" + port);
    }

    public static Broker start(int port) throws IOException {
        return new Broker(port);
    }

    public void publish(String topic, String payload) {
        MqttPublishMessage message = MqttMessageBuilders.publish()
                .topicName(topic)
                .retained(false)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8)))
                .build();
        System.out.println("---Broker publish " + topic + ": " + payload);
        server.internalPublish(message, "host");
    }

    public void close() {
        server.stopServer();
        System.out.println("---Broker stopped");
    }
}
