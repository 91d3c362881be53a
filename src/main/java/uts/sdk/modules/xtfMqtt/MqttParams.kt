package uts.sdk.modules.xtfMqtt

import io.dcloud.uts.UTSObject

/**
 * The parameter types that Index.kt names for subscribe, unsubscribe and publish; nothing reads
 * a field of them.
 */
open class SubscribeOpt : UTSObject()

open class UnSubscribeOpt : UTSObject()

open class PublishOpt : UTSObject()
