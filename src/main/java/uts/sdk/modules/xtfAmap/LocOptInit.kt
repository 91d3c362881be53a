/*
 * Carries the options for setting up AMap location as optional fields on a UTSObject, with a
 * general key plus a separate iOS key. Every field defaults to null, so a caller sets only the
 * options it needs. Mode and scene are plain numbers, and timeouts and intervals are in
 * milliseconds.
 */
package uts.sdk.modules.xtfAmap

import io.dcloud.uts.UTSObject

/**
 * Callers can build this with named arguments in any order, because each field is a named
 * parameter with a default; IRootType, by contrast, is filled by position.
 */
open class LocOptInit (
    /**
     * 客户申请的key
     */
    var key: String? = null,

    /**
     * 客户申请的ios端的key
    */
    var ios_key: String? = null,
    /**
     * 定位模式：Location_Mode_Hight_Accuracy(高精度模式),
     * Location_Mode_Battery_Saving(低功耗模式),
     * Location_Mode_Only_Device(仅设备模式),
     * Location_Mode_Only_Network(仅网络模式)
     */
    var locationMode: Number? = null,
    /**
     * 是否允许模拟位置：true 允许继续定位，false 禁止模拟位置。
     * 可在定位结果的回调中根据AMapLocation的isMock()拿到是否模拟状态
     */
    var mockEnable: Boolean? = null,
    /**
     * 设置是否优先使用GPS定位：false 网络方式，true GPS方式
     */
    var gpsFirst: Boolean? = null,
    /**
     * 设置GPS定位超时，单位毫秒
     */
    var gpsFirstTimeout: Number? = null,
    /**
     * 持续定位间隔，单位毫秒
     */
    var interval: Number? = null,
    /**
     * 设置定位场景：无场景、签到场景、运动场景
     */
    var sceneType: Number? = null,
    /**
     * 是否后台持续定位
     */
    var backgroundLoc: Boolean? = null,
    /**
     * 后台定位通知的图标名字
    */
    var notificationIconName: String? = null,
    /**
     * 前台通知通道名
     */
    var notificationChannel: String? = null,
    /**
     * 通知标题
     */
    var notificationTitle: String? = null,
    /**
     * 通知内容
     */
    var notificationMsg: String? = null,
    /**
     * 是否优先使用北斗或GPS定位
     */
    var beidouFirst: Boolean? = null,
    /**
     * 获取详细地址信息
     */
    var needAddress: Boolean? = null,

): UTSObject()
