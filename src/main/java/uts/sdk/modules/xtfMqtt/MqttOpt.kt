/*
 * Carries the MQTT connection settings and the event callbacks that MqttControlByJs.connectByJs
 * passes to connect, as a UTSObject. Only host and clientId must be supplied. Every other
 * constructor parameter defaults to null, which is how MqttControlByJs.connectByJs and other
 * callers leave a setting unset. The init block copies each parameter into a mutable property of
 * the same name, so callers can also change a setting after construction.
 */
package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class MqttOpt(host:String,
                   clientId:String,
                   username:String?=null,
                   password: String?=null,
                   willTopic: String?=null,
                   willMsg: String?=null,
                   willQos: Number?=null,
                   willRetain: Boolean?=null,
                   topic: UTSArray<String>?=null,
                   qos: UTSArray<Number>?=null,
                   cleanSession: Boolean?=null,
                   automaticReconnect: Boolean?=null,
                   keepAliveInterval: Number?=null,
                   connectionTimeout: Number?=null,
                   connectSuccess: ((res: Boolean) -> Unit)?=null,
                   connectLost: (()-> Unit)?=null,
                   messageArrived: ((topic: String, msg: String) -> Unit)?=null,
                   deliveryComplete: (()-> Unit)?=null,
): UTSObject() {
    @JsonNotNull
    var host:String
    @JsonNotNull
    var clientId:String
    var username:String?
    var password:String?
    var willTopic:String?
    var willMsg:String?
    var willQos:Number?
    var willRetain:Boolean?
    var topic:UTSArray<String>?
    var qos:UTSArray<Number>?
    var cleanSession:Boolean?
    var automaticReconnect:Boolean?
    var keepAliveInterval:Number?
    var connectionTimeout:Number?
    var connectSuccess:((res: Boolean) -> Unit)?
    var connectLost:(()-> Unit)?
    var messageArrived:((topic: String, msg: String) -> Unit)?
    var deliveryComplete:(()-> Unit)?
    init {
        // The properties are declared without initializers, so Kotlin requires this block to
        // assign every one of them, including those that are null.
        this.host = host
        this.clientId = clientId
        this.username = username
        this.password = password
        this.willTopic = willTopic
        this.willMsg = willMsg
        this.willQos = willQos
        this.willRetain = willRetain
        this.topic = topic
        this.qos = qos
        this.cleanSession = cleanSession
        this.automaticReconnect = automaticReconnect
        this.keepAliveInterval = keepAliveInterval
        this.connectionTimeout = connectionTimeout
        // These four hold plain Kotlin lambdas, unlike the UTSCallback fields of
        // MqttOptJSONObject. connectByJs wraps each of those into one of these.
        this.connectSuccess = connectSuccess
        this.connectLost = connectLost
        this.messageArrived = messageArrived
        this.deliveryComplete = deliveryComplete
    }
}
