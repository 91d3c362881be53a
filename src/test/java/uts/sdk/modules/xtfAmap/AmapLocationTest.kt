package uts.sdk.modules.xtfAmap

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.content.Context
import android.location.LocationManager
import android.provider.Settings
import com.amap.api.location.AMapLocationClientOption
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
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

@RunWith(RobolectricTestRunner::class)
class AmapLocationTest {
    private lateinit var controller: ActivityController<Activity>
    private lateinit var activity: Activity
    private lateinit var locationManager: LocationManager
    private val results = mutableListOf<AmapsLocation>()

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        activity = controller.get()
        UTSAndroid.setUniActivity(activity)
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        onLocationCallbackByJs(object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = results.add(args[0] as AmapsLocation)
        })
    }

    private fun grantLocation() =
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun feedFixesUntil(count: Int, rounds: Int = 20, satellitesInView: Boolean = true) {
        repeat(rounds) {
            if (results.size >= count) return
            feedGpsFix(locationManager, satellitesInView)
        }
    }

    @Test
    fun fixReachesThePageAndStopAndStartFollow() {
        grantLocation()
        initOptByJs(LocOptInit(key = "test-key", interval = 2000, locationMode = 2))
        feedFixesUntil(1)
        val first = results.first()
        assertTrue(first.state)
        val snapshot = first.locaton!!
        assertEquals(39.9, snapshot.latitude!!.toDouble(), 0.01)
        assertEquals(116.4, snapshot.longitude!!.toDouble(), 0.01)
        assertEquals(5f, snapshot.accuracy)
        assertEquals(LocationManager.GPS_PROVIDER, snapshot.provider)
        assertEquals(0, snapshot.errorCode)

        stopByJs()
        val stoppedAt = results.size
        feedFixesUntil(stoppedAt + 1, rounds = 5)
        assertEquals(stoppedAt, results.size)

        startByJs(LocOptInit())
        feedFixesUntil(stoppedAt + 1)
        assertTrue(results.last().state)
    }

    @Test
    fun fixWithoutSatellitesInViewIsMockedAndReachesThePageAsStateFalse() {
        grantLocation()
        initOptByJs(LocOptInit(key = "test-key", interval = 2000, locationMode = 2))
        feedFixesUntil(1, satellitesInView = false)
        assertFalse(results.first().state)
        assertNull(results.first().locaton)
    }

    @Test
    fun initOptWritesDefaultsAndAppliesOptions() {
        val opt = LocOptInit(key = "test-key")
        initOptByJs(opt)
        assertNull(opt.locationMode)
        val written = systemLocOptInit!!
        assertEquals(listOf<Any?>(0, 0, false, false, true, true, false), listOf(written.locationMode, written.interval,
            written.backgroundLoc, written.beidouFirst, written.gpsFirst, written.needAddress, written.mockEnable))
        var option = aMapLocationClientOption!!
        assertEquals(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy, option.locationMode)
        assertTrue(option.isOnceLocation && option.isOnceLocationLatest && option.isGpsFirst && option.isNeedAddress)
        assertFalse(option.isMockEnable)

        initOptByJs(LocOptInit(key = "test-key", locationMode = 1, interval = 3000, beidouFirst = true,
            needAddress = false, mockEnable = true, gpsFirst = false))
        option = aMapLocationClientOption!!
        assertEquals(AMapLocationClientOption.AMapLocationMode.Battery_Saving, option.locationMode)
        assertEquals(3000L, option.interval)
        assertFalse(option.isOnceLocation)
        assertTrue(option.isBeidouFirst && option.isMockEnable)
        assertFalse(option.isNeedAddress || option.isGpsFirst)

        initOptByJs(LocOptInit(key = "test-key", sceneType = 2))
        assertEquals(AMapLocationClientOption.AMapLocationPurpose.Sport, aMapLocationClientOption!!.locationPurpose)
    }

    @Test
    fun backgroundLocationRunsWithTheIconsNotification() {
        grantLocation()
        initOptByJs(LocOptInit(key = "test-key", backgroundLoc = true, notificationTitle = "Tracking", notificationMsg = "in the background"))
        feedFixesUntil(1, rounds = 3)
        val service = shadowOf(activity.application).nextStartedService
        assertEquals("com.amap.api.location.APSService", service.component!!.className)
        val extras = service.extras!!
        val values = extras.keySet().map { extras.get(it) }
        val notification = values.filterIsInstance<Notification>().single()
        assertTrue(values.contains(6234542))
        assertTrue(uts.sdk.modules.R.drawable.icons != 0)
        assertEquals(uts.sdk.modules.R.drawable.icons, notification.smallIcon.resId)
        assertEquals("Tracking", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("in the background", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("location", activity.getSystemService(android.app.NotificationManager::class.java)!!
            .getNotificationChannel(activity.packageName).name)
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun permissionAndProviderCallsAnswerFromAndroid() {
        val answers = mutableListOf<Any?>()
        val callback = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = answers.add(args[0])
        }
        assertFalse(isHavePermisionByJs(Manifest.permission.ACCESS_FINE_LOCATION))
        requestPermisonByJs(Manifest.permission.ACCESS_FINE_LOCATION, callback)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        controller.pause().resume()
        grantLocation()
        requestPermisonByJs(Manifest.permission.ACCESS_FINE_LOCATION, callback)
        assertTrue(isHavePermisionByJs(Manifest.permission.ACCESS_FINE_LOCATION))
        assertEquals(listOf<Any?>(false, true), answers)

        assertTrue(isProviderEnabledByJs())
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertFalse(isProviderEnabledByJs())
        openLocSettingByJs()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
