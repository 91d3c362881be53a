/*
 * Aliases give the MQTT option types the parameter names callers use.
 */
package uts.sdk.modules.xtfMqtt

typealias mqttConnectParams = MqttOpt

typealias subscribeParams = SubscribeOpt

typealias unSubscribeParams = UnSubscribeOpt

typealias publishParams = PublishOpt
