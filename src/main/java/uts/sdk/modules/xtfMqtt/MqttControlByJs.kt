/*
 * Lets JavaScript callers drive the MQTT operations of the inherited MqttControl by converting
 * their options and callbacks into the Kotlin types it expects and then delegating. connectByJs
 * builds an MqttOpt from an MqttOptJSONObject. subscribeByJs and unsubscribeByJs each turn a
 * UTSCallback into a (Boolean) -> Unit wrapper stored on the callback's fnJS field. The remaining
 * methods pass straight through.
 */
package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback

open class MqttControlByJs: MqttControl() {
    open fun connectByJs(opt : MqttOptJSONObject){
        // Each event lambda forwards to the matching optional JS callback with ?.invoke, so an
        // event whose callback was not supplied is simply dropped.
        var realOpt = MqttOpt(
            opt.host,
            opt.clientId,
            opt.username,
            opt.password,
            opt.willTopic,
            opt.willMsg,
            opt.willQos,
            opt.willRetain,
            opt.topic,
            opt.qos,
            opt.cleanSession,
            opt.automaticReconnect,
            opt.keepAliveInterval,
            opt.connectionTimeout,
            { res: Boolean ->
                opt.connectSuccess?.invoke(res)
            },
            {
              opt.connectLost?.invoke()
            },
            { topic: String, msg: String ->
                opt.messageArrived?.invoke(topic, msg)
            },
            {
               opt.deliveryComplete?.invoke()
            },
        )
        connect(realOpt)
    }

    open fun subscribeByJs(topic: UTSArray<String>, qos: UTSArray<Number>, callback: UTSCallback) {
        // Reuse the callback's cached JS function so the same instance is passed on every call
        val fn = if(callback.fnJS != null) callback.fnJS else {
            callback.fnJS = fun (state: Boolean){
                 callback.invoke(state)
            }
            callback.fnJS
        }
        subscribe(topic, qos, fn as (state: Boolean) -> Unit)
    }

    open fun unsubscribeByJs(topic: String,callback: UTSCallback) {
        // The same fnJS caching as in subscribeByJs, so one UTSCallback used for both subscribe
        // and unsubscribe shares a single wrapper instance.
        val fn = if(callback.fnJS != null) callback.fnJS else {
            callback.fnJS = fun (state: Boolean){
                 callback.invoke(state)
            }
            callback.fnJS
        }
        unsubscribe(topic, fn as (state: Boolean) -> Unit)
    }

    open fun isConnectedByJs(): Boolean {
       return isConnected()
    }

    /**
     * qos and retained go to the inherited publish unchanged; no range check is made here.
     */
    open fun publishByJs(topic: String, msg: String, qos: Number,retained: Boolean) {
        publish(topic, msg, qos,retained)
    }

    open fun disconnectByJs() : Unit {
        disconnect()
    }

}
