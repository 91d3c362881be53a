package uts.sdk.modules.xtfAmap

import io.dcloud.uts.UTSObject

/**
 * 定位质量报告
 */
open class LocationQualityReport(
  /**
   * 定位质量的建议信息
   */
   var adviseMessage: String? = null,
   /**
    * 获得当前可以看到的卫星数量
    */
   var gPSSatellites: Number? = null,
   /**
    * 获取GPS的当前状态
     */
    var gPSStatus: Number? = null,
    /**
     * 是否已经安装了模拟程序
     */
    var installedHighDangerMockApp: Boolean? = null,
    var netUseTime: Number? = null,
    var networkType: String? = null,
    /**
     * 获取当前wifi定位开关是否打开
     */
    var wifiAble: Boolean? = null,
): UTSObject()
