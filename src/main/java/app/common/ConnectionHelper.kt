package app.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttAsyncClient
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import welratec.trakzee.models.MqttLiveData

/**
 * The live position feed of one vehicle: an MQTT connection to the broker at [address]
 * ("ip:port") subscribed to [topicFor] the vehicle. Each message is one MqttLiveData JSON object;
 * the listener hears of it, and of a lost connection, on the main thread.
 */
class ConnectionHelper(
    private val context: Context,
    private val address: String,
    private val username: String,
    private val password: String,
    private val vehicleId: Int,
    private val listener: Listener
) {

    interface Listener {
        fun onLiveDataReceived(response: MqttLiveData)
        fun onConnectivityChanged(isConnected: Boolean)
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var client: MqttAsyncClient? = null
    private var connecting = false

    /** Run on each tick of the screen's timer: a dropped connection is opened again. */
    var refreshCallback: (() -> Unit)? = {
        if (!isConnected()) connect()
    }

    fun isConnected(): Boolean = client?.isConnected == true

    fun connect() {
        if (connecting || isConnected()) return
        connecting = true
        try {
            val mqttClient = client ?: MqttAsyncClient("tcp://$address", MqttAsyncClient.generateClientId(), MemoryPersistence())
                .also { client = it }
            mqttClient.setCallback(object : MqttCallback {
                override fun connectionLost(cause: Throwable?) {
                    mainHandler.post { listener.onConnectivityChanged(false) }
                }

                override fun messageArrived(topic: String?, message: MqttMessage?) {
                    val payload = message?.payload?.decodeToString() ?: return
                    val liveData = runCatching { Gson().fromJson(payload, MqttLiveData::class.java) }.getOrNull() ?: return
                    mainHandler.post { listener.onLiveDataReceived(liveData) }
                }

                override fun deliveryComplete(token: IMqttDeliveryToken?) {}
            })
            val options = MqttConnectOptions().apply {
                isCleanSession = true
                if (this@ConnectionHelper.username.isNotEmpty()) userName = this@ConnectionHelper.username
                if (this@ConnectionHelper.password.isNotEmpty()) password = this@ConnectionHelper.password.toCharArray()
            }
            mqttClient.connect(options, null, object : IMqttActionListener {
                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    // A connection dropped (disconnect) while it was being made is closed, not used.
                    if (client !== mqttClient) {
                        mainHandler.post { runCatching { mqttClient.disconnectForcibly(500); mqttClient.close() } }
                        return
                    }
                    connecting = false
                    mqttClient.subscribe(topicFor(vehicleId), 1)
                    mainHandler.post { listener.onConnectivityChanged(true) }
                }

                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    connecting = false
                    Log.d("ConnectionHelper", "Connection failed: ${exception?.message}")
                }
            })
        } catch (e: Exception) {
            connecting = false
            e.printStackTrace()
        }
    }

    fun disconnect() {
        val mqttClient = client ?: return
        client = null
        connecting = false
        try {
            if (mqttClient.isConnected) mqttClient.disconnectForcibly(500)
            mqttClient.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Drops the current connection; the screen's connectivity receiver opens a new one. */
    fun unregister() {
        disconnect()
    }

    companion object {
        /** The topic the server publishes a vehicle's live positions on. */
        fun topicFor(vehicleId: Int): String = "vehicle/$vehicleId/live"
    }
}
