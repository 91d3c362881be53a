/*
 * Wraps one Paho MqttClient so that every call except isConnected does its work on the "io"
 * dispatcher and returns before that work finishes. connect copies opt into the shared
 * mqttConnectOptions, replaces the client and registers MyMqttCallback. That callback's
 * connectComplete calls subscribe with the configured topics and reports the outcome through
 * connectSuccess. subscribe, unsubscribe and publish expect connect to have created a client
 * first; until then, subscribe reports false while unsubscribe and publish send nothing.
 */
package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.parseInt
import io.dcloud.uts.plus
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence

public open class MqttControl {

    open var client :MqttClient? = null;
    /**
     * The options object persists across connects, so a setting from an earlier connect stays in
     * force unless a later opt sets it again.
     */
    open var mqttConnectOptions: MqttConnectOptions = MqttConnectOptions()

    open fun connect(opt: mqttConnectParams){
        UTSAndroid.getDispatcher("io").async({
            // Credentials are set only when either value is nonempty; a missing one is sent as an
            // empty string.
            if((opt.password ?: "")!="" || (opt.username ?: "")!=""){
                this.mqttConnectOptions.setUserName(opt.username ?: "")
                this.mqttConnectOptions.setPassword((opt.password ?: "").toCharArray())
            }
            if(opt.cleanSession!=null) {
                this.mqttConnectOptions.setCleanSession(opt.cleanSession!!)
            }
            if(opt.connectionTimeout!=null) {
                this.mqttConnectOptions.setConnectionTimeout(opt.connectionTimeout!!.toInt())
            }
            if(opt.keepAliveInterval!=null) {
                this.mqttConnectOptions.setKeepAliveInterval(opt.keepAliveInterval!!.toInt())
            }
            if(opt.automaticReconnect!=null) {
                this.mqttConnectOptions.setAutomaticReconnect(opt.automaticReconnect!!)
            }
            //设置遗嘱消息
            if(opt.willTopic!=null) {
                val will = (opt.willMsg ?: "").toByteArray()
                // Will QoS goes through a string to parseInt to get an Int; an unset will message
                // is empty and an unset will QoS is 0.
                this.mqttConnectOptions.setWill(opt.willTopic!!,will,parseInt((opt.willQos ?: 0) + "").toInt(),opt.willRetain == true)
            }
            try {
                // Each connect replaces the previous client, which is disconnected and closed
                // first; MemoryPersistence keeps in-flight state in memory only.
                if(this.client?.isConnected() == true) this.client!!.disconnect()
                this.client?.close()
                this.client = MqttClient(opt.host, opt.clientId, MemoryPersistence())
                this.client!!.setCallback(MyMqttCallback(opt,this))
                this.client!!.connect(this.mqttConnectOptions)
            } catch (e: Exception){
                e.printStackTrace()
                console.log(e)
                // Here false reports a failure to create or connect the client; a true result only
                // comes later, from the callback after subscribing.
                if(opt.connectSuccess!=null) {
                    opt.connectSuccess!!.invoke(false)
                }
            }
        }, null)
    }

    open fun subscribe(topic: UTSArray<String>, qos: UTSArray<Number>,callback:(sub: Boolean) -> Unit){
        UTSAndroid.getDispatcher("io").async({
            try{
                // An empty topic list reports true without touching the client.
                if(topic.length > 0){
                    val qosList = qos.toKotlinList()
                    // Paho pairs topics and QoS values by index, so qos [1, 0] becomes IntArray
                    // [1, 0] for topics [a, b].
                    val qosArray = IntArray(qosList.size)
                    for (i in qosList.indices) {
                        qosArray[i] = qosList[i].toInt()
                    }
                    // With no client, the non-null assertion throws, the catch logs it, and the
                    // callback gets false.
                    this.client!!.subscribe(topic.toKotlinList().toTypedArray(), qosArray)
                    callback(true)
                }else{
                    callback(true)
                }
            }catch (e: Exception){
                console.log(e)
                callback(false)
            }
        }, null)
    }

    open fun unsubscribe(topic: String, callback:(sub: Boolean) -> Unit){
        UTSAndroid.getDispatcher("io").async({
            try{
                // With no client, the safe call skips unsubscribing, but the callback still gets
                // true.
                this.client?.unsubscribe(topic)
                callback(true)
            }catch (e: Exception){
                callback(false)
            }
        }, null)
    }

    /**
     * Runs on the caller's thread and reads client directly, so it may not yet see the new client
     * while connect's async work is still pending.
     */
    open fun isConnected(): Boolean {
        return if(this.client != null){
            client?.isConnected()!!
        }else{
            false
        }
    }

    open fun publish(topic: String, msg: String, qos:Number, retained:Boolean){
        UTSAndroid.getDispatcher("io").async({
            try{
                // toByteArray encodes msg as UTF-8.
                val data = msg.toByteArray()
                val message = MqttMessage()
                message.setQos(qos.toInt())
                message.setPayload(data)
                message.setRetained(retained)
                // Failures are only printed and the caller gets no result; with no client, nothing
                // is sent.
                this.client?.publish(topic,message)
            }catch (e: Exception){
                e.printStackTrace()
            }
        }, null)

    }

    open fun disconnect(){
        UTSAndroid.getDispatcher("io").async({
            try{
                // Errors are ignored, and client stays set, so the next connect closes it before
                // replacing it.
                this.client?.disconnect()
            }catch (e: Exception){}
        }, null)
    }

}
