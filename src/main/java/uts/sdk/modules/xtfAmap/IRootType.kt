/*
 * Holds one location result from AMap as a flat set of optional fields on a UTSObject.
 * MyAMapLocationListener fills it from each AMapLocation and passes it on only when the error code
 * is 0.
 */
package uts.sdk.modules.xtfAmap

import io.dcloud.uts.UTSObject

/**
 * Every property defaults to null, and MyAMapLocationListener fills them by position. Changing the
 * order of these parameters shifts values silently: swapping two of the same type, such as city
 * and cityCode, still compiles. That listener always leaves seven of them null, including
 * complete, time and verticalAccuracyMeters.
 */
open class IRootType (
    var accuracy: Number? = null,
    var adCode: String? = null,
    var address: String? = null,
    var altitude: Number? = null,
    var aoiName: String? = null,
    var bearing: Number? = null,
    var bearingAccuracyDegrees: Number? = null,
    var buildingId: String? = null,
    var city: String? = null,
    var cityCode: String? = null,
    var complete: Boolean? = null,
    var conScenario: Number? = null,
    var coordType: String? = null,
    var country: String? = null,
    var elapsedRealtimeNanos: Number? = null,
    var errorCode: Number? = null,
    var errorInfo: String? = null,
    var fixLastLocation: Boolean? = null,
    var floor: String? = null,
    var district: String? = null,
    var fromMockProvider: Boolean? = null,
    var gpsAccuracyStatus: Number? = null,
    var latitude: Number? = null,
    var locationDetail: String? = null,
    var locationType: Number? = null,
    var longitude: Number? = null,
    var mock: Boolean? = null,
    var offset: Boolean? = null,
    var poiName: String? = null,
    var provider: String? = null,
    var province: String? = null,
    var road: String? = null,
    var satellites: Number? = null,
    var speed: Number? = null,
    var speedAccuracyMetersPerSecond: Number? = null,
    var street: String? = null,
    var streetNum: String? = null,
    var time: Number? = null,
    var trustedLevel: Number? = null,
    var verticalAccuracyMeters: Number? = null,
) : UTSObject()
