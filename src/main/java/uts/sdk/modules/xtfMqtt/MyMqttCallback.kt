package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended
import org.eclipse.paho.client.mqttv3.MqttMessage

public open class MyMqttCallback : MqttCallbackExtended {
    private val opt: MqttOpt
    private val control: MqttControl

    public constructor(opt: MqttOpt,control: MqttControl){
        this.opt = opt
        this.control = control
    }
    override fun connectionLost(throwable: Throwable){
        if(opt.connectLost != null){
            opt.connectLost?.invoke()
        }
    }
    override fun messageArrived(s: String, mqttMessage: MqttMessage){
        if(opt.messageArrived != null){
            opt.messageArrived?.invoke(s,String(mqttMessage.getPayload()))
        }
    }
    override fun deliveryComplete(iMqttDeliveryToken: IMqttDeliveryToken) {
        if(opt.deliveryComplete != null){
            opt.deliveryComplete?.invoke()
        }
    }

    /**
     * This runs on the first connect and on each automatic reconnect, so the subscription is
     * renewed and connectSuccess can fire again. When both topic and qos are null, nothing is
     * subscribed and connectSuccess is not called; when only one is set, the other counts as empty.
     */
    override fun connectComplete(reconnect: Boolean, serverURI: String) {
        console.log("connectComplete",reconnect,serverURI)
        if(opt.qos!=null || opt.topic!=null){
            control.subscribe(opt.topic ?: UTSArray(),opt.qos ?: UTSArray()){ sub:Boolean ->
                if(sub){
                    if(opt.connectSuccess!=null) {
                        opt.connectSuccess!!.invoke(true)
                    }
                    console.log("subscribe  success")
                }else{
                    // A failed subscribe drops the connection and reports connect failure.
                    control.disconnect()
                    if(opt.connectSuccess!=null){
                        opt.connectSuccess!!.invoke(false)
                    }
                }
            }
        }
    }
}
