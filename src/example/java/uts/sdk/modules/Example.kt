package uts.sdk.modules

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.location.LocationManager
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as TraceOutline
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.androidFloatwindow.FloatWindow
import uts.sdk.modules.xtfAmap.AmapsLocation
import uts.sdk.modules.xtfAmap.LocOptInit
import uts.sdk.modules.xtfAmap.feedGpsFix
import uts.sdk.modules.xtfAmap.initOptByJs
import uts.sdk.modules.xtfAmap.onLocationCallbackByJs
import uts.sdk.modules.xtfAmap.stopByJs
import uts.sdk.modules.xtfMqtt.MqttControlByJs
import uts.sdk.modules.xtfMqtt.MqttOptJSONObject

/**
 * Plays the uni-app page under Robolectric, the Android host: builds the activity the runtime
 * would give, hands it to the io.dcloud.uts stand-in and calls each module as a page's script
 * would, printing what comes back. Run with: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    private val page = Page()

    private fun await(name: String): List<Any?> = checkNotNull(page.nextOf(name)) { "no $name came" }

    @Test
    fun page() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UTSAndroid.setUniActivity(activity, "__UNI__EXAMPLE")
        floatWindow(activity)
        location(activity)
        mqtt()
        val channel = TraceOutline.m("example", "Example channel", NotificationManager.IMPORTANCE_DEFAULT)
        console.log("tracing: notification channel", channel.id, channel.name, channel.importance)
    }

    private fun floatWindow(activity: Activity) {
        val floatWindow = FloatWindow()
        floatWindow.setFixedWidthHeight(true, floatWindow.convertHtmlPxToAndroidPx(300), floatWindow.convertHtmlPxToAndroidPx(200))
        floatWindow.setGravityMore(51, 20, 40)
        floatWindow.setDragEnable(true)
        floatWindow.setSidePattern(3)
        floatWindow.createAndShow()
        floatWindow.loadStaticHtmlFile("/hybrid/html/float.html")
        val web = shadowOf(floatWindow.getWebView())
        console.log("float: window shows", floatWindow.isShow(), "over", activity.localClassName, "loading", web.lastLoadedUrl)
        floatWindow.sendDataToJs(1, "hello page")
        console.log("float: the page's script got", web.lastEvaluatedJavascript)
        floatWindow.dismiss()
        console.log("float: after dismiss it shows", floatWindow.isShow())
    }

    private fun location(activity: Activity) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        onLocationCallbackByJs(page.callback("location"))
        initOptByJs(LocOptInit(key = "example-key", interval = 2000, locationMode = 2))
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var result: List<Any?>? = null
        for (round in 1..20) {
            feedGpsFix(locationManager)
            result = page.events.poll()
            if (result != null) break
        }
        val loc = checkNotNull(result) { "no location came" }[1] as AmapsLocation
        console.log("location: state", loc.state, "latitude", loc.locaton?.latitude, "longitude", loc.locaton?.longitude,
            "accuracy", loc.locaton?.accuracy, "provider", loc.locaton?.provider)
        stopByJs()
    }

    private fun mqtt() {
        val url = System.getProperty("mqtt.url", "tcp://127.0.0.1:1883")
        val mqtt = MqttControlByJs()
        mqtt.connectByJs(MqttOptJSONObject().apply {
            host = url
            clientId = "example-" + System.nanoTime()
            username = ""
            password = ""
            topic = _uA("example/page")
            qos = _uA<Number>(1)
            connectSuccess = page.callback("connectSuccess")
            messageArrived = page.callback("messageArrived")
            deliveryComplete = page.callback("deliveryComplete")
        })
        console.log("mqtt: connectSuccess", await("connectSuccess")[1], "to", url)
        mqtt.publishByJs("example/page", "hello broker", 1, false)
        val arrived = await("messageArrived")
        console.log("mqtt: messageArrived", arrived[1], arrived[2])
        mqtt.disconnectByJs()
        Thread.sleep(500)
        console.log("mqtt: after disconnect isConnected", mqtt.isConnectedByJs())
    }
}
