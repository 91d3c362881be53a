/*
 * Receives location updates from the AMap SDK, copies each AMapLocation into an IRootType, and
 * forwards an AmapsLocation to the shared onLocListener. Nothing reaches the app unless an
 * OnLocListener has been stored in onLocListener first. The SDK calls onLocationChanged, which
 * builds the result and picks success or failure from the error code.
 */
package uts.sdk.modules.xtfAmap

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener

import io.dcloud.uts.numberEquals

class MyAMapLocationListener : AMapLocationListener {
  override fun onLocationChanged(location: AMapLocation) {
    // With no listener set, the update is dropped and no IRootType is built.
    if (onLocListener !== null) {
      // Arguments are positional and must follow IRootType's parameter order exactly; the null
      // entries keep the later values in their slots.
      val iRoot = IRootType(
        location.accuracy,
        location.adCode,
        location.address,
        location.altitude,
        location.aoiName,
        location.bearing,
        null,//bearingAccuracyDegrees 方向精度
        location.buildingId,
        location.city,
        location.cityCode,
        null,//complete 定位是否完成
        location.conScenario,
        location.coordType,
        location.country,
        null,//elapsedRealtimeNanos 开机后的纳秒时间
        location.errorCode,
        location.errorInfo,
        location.isFixLastLocation,
        location.floor,
        location.district,
        null,//fromMockProvider 是否来自模拟提供者
        location.gpsAccuracyStatus,
        location.latitude,
        location.locationDetail,
        location.locationType,
        location.longitude,
        location.isMock,//是否模拟位置
        location.isOffset,//是否偏移
        location.poiName,
        location.provider,
        location.province,
        location.road,
        location.satellites,
        location.speed,
        null,//speedAccuracyMetersPerSecond 定位速度精度
        location.street,
        location.streetNum,
        null,//time
        location.trustedLevel,
        null,//verticalAccuracyMeters 垂直误差
      )
      // Only errorCode 0 counts as success, and only then is the built IRootType passed on as
      // locaton.
      if (numberEquals(iRoot.errorCode, 0)) {
        onLocListener!!.onRecvice(AmapsLocation(true, locaton = iRoot))
      } else {
        // On any other code the listener gets false with no location, so errorCode and errorInfo
        // are not passed on.
        onLocListener!!.onRecvice(AmapsLocation(false))
      }


    }
  }

}
