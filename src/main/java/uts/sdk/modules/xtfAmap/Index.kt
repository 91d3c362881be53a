/*
 * Wraps the AMap location client for a UTS plugin, keeping one client, its option object and the
 * caller's listener in file-level variables. initOpt does the main work: it records the options,
 * fills in defaults, builds the option object, can enable background location with a notification,
 * attaches myAMapLocationListener and starts locating. start and stop reuse that client, so
 * initOpt must run first or their non-null assertions throw. The ByJs functions are the
 * script-facing layer: they copy option objects, cache script callbacks as Kotlin functions and
 * delegate to the lambdas above, which also check permissions and the GPS provider.
 */
package uts.sdk.modules.xtfAmap

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uA
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals

/**
 * Set once the notification channel has been created and never reset, so later calls keep the
 * first channel's name and settings.
 */
var isCreateChannel = false
var mLocationClient: AMapLocationClient? = null //声明AMapLocationClient类对象
var aMapLocationClientOption: AMapLocationClientOption? = null
/**
 * The options passed to the latest initOpt, including the defaults it wrote into them.
 */
var systemLocOptInit: LocOptInit? = null
/**
 * Holds the most recent listener set by onLocationCallback; each call replaces the previous one.
 */
var onLocListener:OnLocListener? = null

//构建通知
fun buildNotification(icon: String, channel: String, title: String, msg: String): Notification {
    val manager = UTSAndroid.getAppContext()!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    var builder: Notification.Builder
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The package name serves as the channel id, so the app gets a single channel from this
        // code.
        val CHANNEL_ID = UTSAndroid.getAppContext()!!.packageName

        if (!isCreateChannel) {
            val notificationChannel = NotificationChannel(CHANNEL_ID, channel, NotificationManager.IMPORTANCE_DEFAULT)
            console.log(CHANNEL_ID, channel)

            notificationChannel.enableLights(true)
            notificationChannel.setLightColor(Color.BLUE)
            notificationChannel.setShowBadge(true)

            manager.createNotificationChannel(notificationChannel)
            isCreateChannel = true
        }
        builder = Notification.Builder(UTSAndroid.getAppContext()!!, CHANNEL_ID)
    } else {
        builder = Notification.Builder(UTSAndroid.getAppContext()!!)
    }
    // Looks up the icon by drawable name in the app package; getIdentifier returns 0 when no such
    // drawable exists, and the same id is used for both the small icon and the decoded large icon.
    val identifier = UTSAndroid.getAppContext()!!.resources.getIdentifier(icon, "drawable", UTSAndroid.getAppContext()!!.packageName)
    builder.setSmallIcon(identifier)
        .setContentTitle(title)
        .setContentText(msg)
        .setLargeIcon(BitmapFactory.decodeResource(UTSAndroid.getAppContext()!!.resources, identifier))
        .setWhen(System.currentTimeMillis())
    return builder.build()
}

//判断权限是否授予
val isHavePermision = fun (pername: String): Boolean {
    // Wraps the single permission name in a UTS array, so the result is that one permission's
    // grant state.
    return UTSAndroid.checkSystemPermissionGranted(UTSAndroid.getUniActivity()!!, _uA(
        pername
    ))
}

//请求权限
val requestPermison = fun (permission: String, callback: (granted: Boolean) -> Unit) {
    // The grant callback forwards its all-granted flag, while the denial callback always reports
    // false.
    UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, _uA(
        permission
    ), { allRight, _ ->
        callback(allRight)
    }, { _, _ ->
        callback(false)
    })
}

//是否开启定位
val isProviderEnabled = fun (): Boolean {
    // Only the GPS provider is checked, so a device with network location on but GPS off reports
    // false.
    var locationManager: LocationManager =
        UTSAndroid.getUniActivity()!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        return true;
    } else {
        return false;
    }

}
//开启定位设置
val openLocSetting = fun (): Unit {
    var intent1: Intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    UTSAndroid.getUniActivity()?.startActivity(intent1)
}
//定位监听
val onLocationCallback = fun(callback: (location: AmapsLocation) -> Unit) {
    // The callback is only wrapped here; nothing reaches it until onRecvice is called on the
    // stored listener.
    onLocListener = object :OnLocListener{
        override fun onRecvice(location: AmapsLocation) {
            callback(location)
        }
    }
}
//开始定位
val start = fun (opt: LocOptInit): Unit {
    // Applies the option object built by the last initOpt and starts locating again; throws if
    // initOpt has not run, since mLocationClient is assigned only there.
    mLocationClient!!.setLocationOption(aMapLocationClientOption);
    mLocationClient!!.startLocation();
}

//地图定位监听器的子类
var myAMapLocationListener:MyAMapLocationListener = MyAMapLocationListener()
/**
 * Defaults are written back into opt itself, so systemLocOptInit ends up holding the resolved
 * values; locating starts at the end without a separate start call.
 */
val initOpt = fun (opt: LocOptInit): Unit {
    systemLocOptInit = opt;
    AMapLocationClient.updatePrivacyAgree(UTSAndroid.getAppContext()!!, true);
    //隐私政策-显示
    AMapLocationClient.updatePrivacyShow(UTSAndroid.getAppContext()!!, true, true);
    // 设置定位key
    AMapLocationClient.setApiKey(opt.key);
    // 初始化AMapLocationClient,并绑定监听; a client from an earlier initOpt is destroyed first
    mLocationClient?.onDestroy();
    mLocationClient = AMapLocationClient(UTSAndroid.getAppContext()!!);
    //设置定位相关参数
    aMapLocationClientOption = AMapLocationClientOption();
    //location_mode
    if (opt.locationMode == null) {
        opt.locationMode = 0;
    }
    // locationMode values other than 0, 1 or 2 set no mode, leaving the option object's own
    // default.
    if (numberEquals(opt.locationMode, 0)) {
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        aMapLocationClientOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    } else if (numberEquals(opt.locationMode, 1)) {
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        aMapLocationClientOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
    } else if (numberEquals(opt.locationMode, 2)) {
        //设置定位模式为AMapLocationMode.Device_Sensors，仅设备模式。
        aMapLocationClientOption?.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
    }
    if (opt.backgroundLoc == null) {
        opt.backgroundLoc = false;
    }
    //background_loc
    if (opt.backgroundLoc == true) {
        if (opt.notificationIconName == null) {
            opt.notificationIconName = "icons";
        }
        if (opt.notificationChannel == null) {
            opt.notificationChannel = "location";
        }
        if (opt.notificationTitle == null) {
            opt.notificationTitle = "location";
        }
        if (opt.notificationMsg == null) {
            opt.notificationMsg = "正在后台定位";
        }
        if (mLocationClient != null) {
            var notification = buildNotification(opt.notificationIconName!!, opt.notificationChannel!!, opt.notificationTitle!!, opt.notificationMsg!!)
            // The notification is bound to the client before the background-location permission is
            // checked below.
            mLocationClient!!.enableBackgroundLocation(6234542, notification);
        }
        // SDK_INT above 28 means API 29 and later, where background location is a separate
        // permission; the request's result is discarded and initOpt carries on without waiting for
        // it.
        if (Build.VERSION.SDK_INT > 28) {
            //检测权限
            if (!isHavePermision("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                requestPermison("android.permission.ACCESS_BACKGROUND_LOCATION", fun(b: Boolean) {
                    return
                });
            }
        }
    }
    //interval
    if (opt.interval == null) {
        opt.interval = 0;
    }
    // Interval 0, which is also the default, selects a single fix and takes the most recent one;
    // an interval of 2000, for example, instead requests an update every 2000 ms.
    if (numberEquals(opt.interval, 0)) {
        //单次定位
        aMapLocationClientOption!!.setOnceLocation(true);
        aMapLocationClientOption!!.setOnceLocationLatest(true);
    } else {
        //设置定位间隔,单位毫秒
        aMapLocationClientOption!!.setInterval(opt.interval!!.toLong());
    }
    //beidou_first
    if (opt.beidouFirst == null) {
        opt.beidouFirst = false;
    }
    // Only true is passed on; false or null leaves the option's own Beidou setting.
    if (opt.beidouFirst == true) {
        aMapLocationClientOption!!.setBeidouFirst(opt.beidouFirst!!);
    }
    if (opt.gpsFirst == null) {
        opt.gpsFirst = true;
    }
    // 设置是否优先返回GPS定位结果
    aMapLocationClientOption!!.setGpsFirst(opt.gpsFirst!!);
    //need_address
    if (opt.needAddress == null) {
        opt.needAddress = true;
    }
    //设置是否返回地址信息
    aMapLocationClientOption!!.setNeedAddress(opt.needAddress!!);
    // 设置定位场景
    if (opt.sceneType != null) {
        // A null sceneType or any value other than 0, 1 or 2 sets no location purpose.
        if (numberEquals(opt.sceneType, 0)) {
            aMapLocationClientOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        } else if (numberEquals(opt.sceneType, 1)) {
            aMapLocationClientOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Transport);
        } else if (numberEquals(opt.sceneType, 2)) {
            aMapLocationClientOption!!.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        }
    }
    if (opt.mockEnable == null) {
        opt.mockEnable = false;
    }
    // 设置是否允许模拟位置
    aMapLocationClientOption!!.setMockEnable(opt.mockEnable!!);
    //注册监听函数
    mLocationClient!!.setLocationOption(aMapLocationClientOption!!);
    // The same myAMapLocationListener instance is attached to every new client.
    mLocationClient!!.setLocationListener(myAMapLocationListener);
    mLocationClient!!.startLocation();
}
//停止定位
val stop = fun(): Unit {
    // Throws if initOpt never ran; the client is kept, so start can resume it with the same
    // options.
    mLocationClient!!.stopLocation();
}
fun isHavePermisionByJs(pername: String): Boolean {
    return isHavePermision(pername)
}
fun requestPermisonByJs(pername: String, callback: UTSCallback) {
    // fnJS caches the Kotlin wrapper on the UTSCallback, so repeated calls with the same callback
    // reuse one function instead of creating another.
    requestPermison(pername, (if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(granted: Boolean) {
            callback(granted)
        }
        callback.fnJS
    }) as (granted: Boolean) -> Unit)
}
fun isProviderEnabledByJs(): Boolean {
    return isProviderEnabled()
}
fun openLocSettingByJs() {
    openLocSetting()
}
fun onLocationCallbackByJs(callback: UTSCallback) {
    // Uses the same caching as requestPermisonByJs; the wrapper forwards each AmapsLocation to the
    // script callback.
    onLocationCallback((if (callback.fnJS != null) {
        callback.fnJS
    } else {
        callback.fnJS = fun(loc: AmapsLocation) {
            callback(loc)
        }
        callback.fnJS
    }) as (loc: AmapsLocation) -> Unit)
}
fun startByJs(opt: LocOptInit): Unit {
    // Passing a fresh LocOptInit copy keeps the caller's object separate from the one handed on.
    start(LocOptInit(key=opt.key, ios_key=opt.ios_key, mockEnable=opt.mockEnable, interval=opt.interval,
                    locationMode=opt.locationMode, sceneType=opt.sceneType, backgroundLoc=opt.backgroundLoc,
                    notificationIconName=opt.notificationIconName, notificationChannel=opt.notificationChannel,
                    notificationTitle=opt.notificationTitle, notificationMsg=opt.notificationMsg, gpsFirst=opt.gpsFirst,
                    gpsFirstTimeout=opt.gpsFirstTimeout, beidouFirst=opt.beidouFirst, needAddress=opt.needAddress));
}
fun initOptByJs(opt: LocOptInit): Unit {
    // The copy receives the defaults that initOpt writes, so the script's own option object keeps
    // its null fields.
    initOpt(LocOptInit(key=opt.key, ios_key=opt.ios_key, mockEnable=opt.mockEnable, interval=opt.interval,
                    locationMode=opt.locationMode, sceneType=opt.sceneType, backgroundLoc=opt.backgroundLoc,
                    notificationIconName=opt.notificationIconName, notificationChannel=opt.notificationChannel,
                    notificationTitle=opt.notificationTitle, notificationMsg=opt.notificationMsg, gpsFirst=opt.gpsFirst,
                    gpsFirstTimeout=opt.gpsFirstTimeout, beidouFirst=opt.beidouFirst, needAddress=opt.needAddress));
}
fun stopByJs() {
    stop()
}
