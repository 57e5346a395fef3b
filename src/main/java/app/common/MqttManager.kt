/*
 * Wraps a Paho MQTT Android client that receives snapshot messages. The constructor builds the
 * client only when the saved MQTT settings parse and MQTT is enabled. Otherwise every call does
 * nothing, and connect reports nothing either. Callers connect, wait for onConnectSuccess, then
 * subscribe. The message callback is installed only after a successful connect, and each payload
 * that arrives is parsed into a snapshot response and passed to the ConnectionCallback.
 */
package app.common

import android.content.Context
import android.util.Log
import app.api.ApiResponse
import com.google.gson.Gson
import app.utils.AppPreferences
import org.eclipse.paho.android.service.MqttAndroidClient
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.IMqttToken
import org.eclipse.paho.client.mqttv3.MqttCallback
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import welratec.trakzee.models.MqttInfo
import welratec.trakzee.models.SnapShotResponse
import java.util.UUID

class MqttManager(private val context: Context, private val onConnectionCallback: ConnectionCallback,) {

    interface ConnectionCallback {
        fun onConnectSuccess()
        fun onConnectionFailed(error: Throwable?)
        fun onSnapShotReceived(snapShotResponse: ApiResponse<SnapShotResponse>)
        fun onConnectionStatus(connected:Boolean)
    }

    companion object {
        private var TAG:String = MqttManager::class.java.simpleName
    }

    private var pahoClient: MqttAndroidClient? = null
    private var connectOptions: MqttConnectOptions? = null
    /**
     * Empty until the first successful connect. Each successful connect replaces it with a new
     * random UUID.
     */
    var connectionId:String = ""
    private var clientId:String? = null
 private var connected:Boolean = false
    private var activeCallback: ConnectionCallback = onConnectionCallback
    init {
        val appPaper = AppPreferences.getInstance(context)
        val mqttInfo = Gson().fromJson(appPaper.getMqttInfo(), MqttInfo::class.java)
        if (mqttInfo != null && appPaper.isMqttEnabled()){
            val address = "${mqttInfo.serverIp}:${mqttInfo.serverPort}"
            clientId = MqttClient.generateClientId()
            pahoClient = MqttAndroidClient(context, "tcp://$address", clientId)
            connectOptions = MqttConnectOptions()
            // A missing username or password in the saved settings becomes an empty string, not
            // null.
            connectOptions?.setUserName(mqttInfo.username ?: "")
            connectOptions?.setPassword((mqttInfo.password ?: "").toCharArray())
        }
    }

    private fun setMessageListener() {
        pahoClient?.setCallback(object : MqttCallback {
            override fun deliveryComplete(token: IMqttDeliveryToken?) {

            }

            // Sends the stored connected flag to the callback, but only while a client exists.
            override fun connectionLost(cause: Throwable?) {
                Log.d(TAG,"Connection Lost"+cause?.localizedMessage)
                if (pahoClient != null) {
                    activeCallback.onConnectionStatus(connected)
                }
            }

            override fun messageArrived(topic: String?, message: MqttMessage?) {
                Log.d(TAG,"Message Arrived")
                message?.payload?.let {
                val str =     it.decodeToString()
                    // The type token keeps the generic ApiResponse<SnapShotResponse> type, which a
                    // plain class reference would lose. A payload that is not valid JSON makes
                    // Gson throw here.
                    val  snapShotResponse =  Gson().fromJson<ApiResponse<SnapShotResponse>>(str, SnapShotTypeToken().type)
                activeCallback.onSnapShotReceived(snapShotResponse)
                    Log.d(TAG,str)
                }
            }

        })
    }

    fun connect() {
        try {
            // Reset before each attempt, because the connect result arrives later on the action
            // listener.
            connected = false

            pahoClient?.connect(connectOptions)?.setActionCallback(object : IMqttActionListener {
                override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
                    exception?.printStackTrace()
                    Log.d(TAG,"Connection Fail")
                    activeCallback.onConnectionFailed(exception)
                }

                override fun onSuccess(asyncActionToken: IMqttToken?) {
                    connectionId =  UUID.randomUUID().toString()
                    Log.d(TAG,"Connection Success")
                    activeCallback.onConnectSuccess()
                    setMessageListener()
                }

            })
        } catch (mqttException: Exception) {
            mqttException.printStackTrace()
            activeCallback.onConnectionFailed(mqttException)
        }
    }

    fun isClientConnected(): Boolean {
        // False when no client was built.
        return pahoClient?.isConnected ?: false
    }

    fun publish(topicName: String, payload: String) {
        Log.d("MQTT","Publish Message")
        val mqttMessage = MqttMessage(payload.toByteArray())
        // Sent with MqttMessage's default QoS and retain settings. Nothing happens when no client
        // exists.
        pahoClient?.publish(topicName, mqttMessage)
    }

    fun subscribe(topicName: String) {
        // QoS 1 asks for at-least-once delivery. The context goes only into the token's user
        // context, and the result is only logged.
        pahoClient?.subscribe(topicName, 1, context, SubscribeCallback())
    }
}
