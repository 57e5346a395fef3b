/*
 * Logs under the "MQTT" tag whether an MQTT subscribe request succeeded; on failure the exception
 * is neither logged nor rethrown.
 */
package app.common

import android.util.Log
import org.eclipse.paho.client.mqttv3.IMqttActionListener
import org.eclipse.paho.client.mqttv3.IMqttToken

class SubscribeCallback : IMqttActionListener {
    override fun onFailure(asyncActionToken: IMqttToken?, exception: Throwable?) {
        Log.d("MQTT","Subscribe Fail")
    }

    override fun onSuccess(asyncActionToken: IMqttToken?) {
        Log.d("MQTT","Subscribe")
    }

}
