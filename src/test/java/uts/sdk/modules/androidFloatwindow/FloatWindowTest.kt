package uts.sdk.modules.androidFloatwindow

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class FloatWindowTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var floatWindow: FloatWindow

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        UTSAndroid.setUniActivity(activity, "__UNI__TEST")
        floatWindow = FloatWindow()
    }

    private fun windowViews() = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views - activity.window.decorView

    private fun window() = floatWindow.getWebView().parent as View

    private fun params() = window().layoutParams as WindowManager.LayoutParams

    @Test
    fun runtimePermissionIsAskedAndAnsweredFromTheGrantState() {
        val answers = mutableListOf<Boolean>()
        assertFalse(floatWindow.isHavePermision(Manifest.permission.ACCESS_FINE_LOCATION))
        floatWindow.requestPermisons(Manifest.permission.ACCESS_FINE_LOCATION) { answers.add(it) }
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller.pause().resume()
        assertTrue(floatWindow.isHavePermision(Manifest.permission.ACCESS_FINE_LOCATION))
        floatWindow.requestPermisons(Manifest.permission.ACCESS_FINE_LOCATION) { answers.add(it) }
        floatWindow.requestPermisons(Manifest.permission.CAMERA) { answers.add(it) }
        controller.pause().resume()
        assertEquals(listOf(true, true, false), answers)
    }

    @Test
    fun overlayPermissionOpensTheOverlayScreen() {
        val answers = mutableListOf<Boolean>()
        assertFalse(floatWindow.checkPermission())
        floatWindow.requestPermision { answers.add(it) }
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.action)
        assertEquals("package:" + activity.packageName, opened.dataString)
        ShadowSettings.setCanDrawOverlays(true)
        controller.pause().resume()
        assertTrue(floatWindow.checkPermission())
        floatWindow.requestPermision { answers.add(it) }
        assertEquals(listOf(true, true), answers)

        floatWindow.goNotifationSetting()
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
    }

    @Test
    fun windowIsShownHiddenAndDismissedWithItsSettings() {
        floatWindow.setFixedWidthHeight(true, 300.7, 200)
        floatWindow.setGravityMore(Gravity.BOTTOM or Gravity.RIGHT, 10, 20)
        floatWindow.hasEditText(true)
        floatWindow.setImmersionStatusBar(true)
        floatWindow.setShowPattern(1)
        floatWindow.createAndShow()
        assertEquals(listOf(window()), windowViews())
        assertTrue(floatWindow.isShow())
        var p = params()
        assertEquals(300, p.width)
        assertEquals(200, p.height)
        assertEquals(Gravity.BOTTOM or Gravity.RIGHT, p.gravity)
        assertEquals(10, p.x)
        assertEquals(20, p.y)
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type)
        assertEquals(0, p.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        assertTrue(p.flags and WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN != 0)

        floatWindow.setFullscreen(true)
        floatWindow.setLocation(5, 6)
        floatWindow.setGravity(Gravity.TOP)
        floatWindow.hasEditText(false)
        floatWindow.updateWindow()
        p = params()
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, p.width)
        assertEquals(Gravity.TOP, p.gravity)
        assertEquals(5, p.x)
        assertTrue(p.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)

        floatWindow.hide()
        assertFalse(floatWindow.isShow())
        floatWindow.show()
        assertTrue(floatWindow.isShow())
        floatWindow.dismiss()
        assertFalse(floatWindow.isShow())
        assertTrue(windowViews().isEmpty())
    }

    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        floatWindow.getWebView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun dragMovesTheWindowInsideTheBorderAndSettlesToItsSide() {
        floatWindow.setFixedWidthHeight(true, 100, 100)
        floatWindow.setBorder(0, 0, 400, 600)
        floatWindow.setSidePattern(3)
        floatWindow.createAndShow()
        shadowOf(Looper.getMainLooper()).idle()
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 30f, 40f)
        assertEquals(0, params().x)
        floatWindow.setDragEnable(true)
        touch(MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(MotionEvent.ACTION_MOVE, 230f, 1000f)
        assertEquals(220, params().x)
        assertEquals(500, params().y)
        touch(MotionEvent.ACTION_UP, 230f, 1000f)
        assertEquals(300, params().x)
    }

    @Test
    fun contentIsLoadedAndTheWebViewDestroyedOnTheMainThread() {
        floatWindow.loadUrl("https://example.org/page.html")
        assertEquals("https://example.org/page.html", shadowOf(floatWindow.getWebView()).lastLoadedUrl)
        for (name in listOf("/hybrid/html/float.html", "hybrid/html/float.html")) {
            floatWindow.loadStaticHtmlFile(name)
            assertEquals("file:///android_asset/apps/__UNI__TEST/www/hybrid/html/float.html",
                shadowOf(floatWindow.getWebView()).lastLoadedUrl)
        }
        assertTrue(floatWindow.getWebView().settings.javaScriptEnabled)

        var ranOn: Thread? = null
        floatWindow.runInMainThread { ranOn = Thread.currentThread() }
        floatWindow.createAndShow()
        floatWindow.destoyWebView()
        assertNull(ranOn)
        assertFalse(shadowOf(floatWindow.getWebView()).wasDestroyCalled())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Looper.getMainLooper().thread, ranOn)
        assertTrue(shadowOf(floatWindow.getWebView()).wasDestroyCalled())
        assertTrue(windowViews().isEmpty())
    }

    @Test
    fun dataAndConsoleLinesTravelBetweenPageAndApp() {
        val data = mutableListOf<Pair<Number, String>>()
        val console = mutableListOf<String>()
        floatWindow.onListenerWebData { type, msg -> data.add(type to msg) }
        floatWindow.onSetWebViewConsole { console.add(it) }
        floatWindow.sendDataToJs(2, "it's \"on\"")
        val web = shadowOf(floatWindow.getWebView())
        assertEquals("onDataFromAndroid(2, \"it's \\\"on\\\"\")", web.lastEvaluatedJavascript)

        val bridge = web.getJavascriptInterface("floatWindow")
        bridge.javaClass.getMethod("sendData", Int::class.java, String::class.java).invoke(bridge, 3, "from page")
        web.webChromeClient.onConsoleMessage(ConsoleMessage("page ready", "float.html", 1, ConsoleMessage.MessageLevel.LOG))
        assertEquals(listOf<Pair<Number, String>>(3 to "from page"), data)
        assertEquals(listOf("page ready"), console)
    }

    @Test
    fun onePxWindowAndPixelConversion() {
        floatWindow.showOnePxWindow(true)
        val onePx = windowViews().single()
        assertEquals(1, onePx.layoutParams.width)
        assertEquals(1, onePx.layoutParams.height)
        floatWindow.showOnePxWindow(false)
        assertTrue(windowViews().isEmpty())

        val density = activity.resources.displayMetrics.density
        assertEquals(Math.round(100 * density), floatWindow.convertHtmlPxToAndroidPx(100))
        assertEquals(Math.round(300 / density), floatWindow.convertAndroidPxToHtmlPx(300))
    }

    @Test
    fun startAppStartsAnInstalledLauncherActivityOnly() {
        assertEquals(activity.packageName, floatWindow.getPkgName())
        val launcher = ComponentName("com.example.other", "com.example.other.MainActivity")
        val packages = shadowOf(activity.packageManager)
        packages.addActivityIfNotPresent(launcher)
        packages.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        floatWindow.startApp("com.example.other")
        val started = shadowOf(activity.application).nextStartedActivity
        assertEquals(launcher, started.component)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        floatWindow.startApp("com.example.missing")
        assertNull(shadowOf(activity.application).nextStartedActivity)
    }
}
