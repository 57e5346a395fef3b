// Part of the stand-in for the app's tracking server: its MQTT broker (moquette, in-process) for live positions.
package stubs.server

import io.moquette.broker.Server
import io.moquette.broker.config.MemoryConfig
import io.netty.buffer.Unpooled
import io.netty.handler.codec.mqtt.MqttMessageBuilders
import io.netty.handler.codec.mqtt.MqttQoS
import java.net.InetAddress
import java.net.ServerSocket
import java.util.Properties

/** An anonymous, in-memory broker on 127.0.0.1 at a free [port]; started and stopped by [StandInServer]. */
class Broker {
    private val server = Server()
    val host = "127.0.0.1"
    var port = 0
        private set
    val url get() = "tcp://$host:$port"

    fun start() {
        port = ServerSocket(0, 1, InetAddress.getByName(host)).use { it.localPort }
        server.startServer(MemoryConfig(Properties().apply {
            put("host", host)
            put("port", port.toString())
            put("websocket_port", "disabled")
            put("allow_anonymous", "true")
            put("persistence_enabled", "false")
            put("telemetry_enabled", "false")
        }))
    }

    fun publish(topic: String, payload: String, retained: Boolean = false) {
        server.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_LEAST_ONCE).retained(retained)
            .payload(Unpooled.copiedBuffer(payload.toByteArray())).build(), "stand-in")
    }

    fun stop() = server.stopServer()
}
