/*
 * Holds the connection options as they come from JavaScript, with the same fields as MqttOpt
 * except that callbacks are UTSCallback values. connectByJs reads it field by field.
 */
package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

 open class MqttOptJSONObject(): UTSJSONObject() {
    /**
     * lateinit means reading host or clientId before it is set throws, and connectByJs reads both.
     */
    lateinit var host:String
    lateinit var clientId:String
    var username:String? = null
    var password:String? = null
    var willTopic:String? = null
    var willMsg:String? = null
    var willQos:Number? = null
    var willRetain:Boolean? = null
    var topic:UTSArray<String>? = null
    var qos:UTSArray<Number>? = null
    var cleanSession:Boolean? = null
    var automaticReconnect:Boolean? = null
    var keepAliveInterval:Number? = null
    var connectionTimeout:Number? = null
    var connectSuccess:UTSCallback? = null
    var connectLost:UTSCallback? = null
    var messageArrived:UTSCallback? = null
    var deliveryComplete:UTSCallback? = null
}
