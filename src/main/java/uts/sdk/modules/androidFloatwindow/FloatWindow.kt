/*
 * Wraps a WindowFloatManger, built once from the current uni activity, and exposes its floating
 * web window operations to script callers. Number arguments are turned into Int before each
 * manager call. Permission checks go through UTSAndroid, and there is also a shortcut to the
 * overlay settings screen. Web console messages, web data and permission results come back through
 * small local listener classes that forward to the caller's lambda. WebView teardown is posted to
 * the main dispatcher, and startApp launches another installed app through its launcher activity.
 */
package uts.sdk.modules.androidFloatwindow

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView

import com.lzf.easyfloat.WindowFloatManger

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.console

open class FloatWindow {


    constructor() {
        // The activity is force-unwrapped, so building this object before a uni activity exists
        // throws; manger stays bound to that activity's manager for this object's life.
        this.manger = WindowFloatManger(UTSAndroid.getUniActivity()!!);
    }

    open fun isHavePermision(pername: String): Boolean {
        return UTSAndroid.checkSystemPermissionGranted(
            UTSAndroid.getUniActivity()!!,
            _uA<String>(pername)
        );
    }

    open fun requestPermisons(
        pername: String,
        callback: (state: Boolean) -> Unit
    ): Unit {
        // When the permission is already granted, the callback fires at once with true and no
        // system request is made.
        if (this.isHavePermision(pername)) {

            callback.invoke(true)
            return
        }

        // The first lambda forwards the grant result and the second reports false, so the caller
        // always gets a single boolean.
        UTSAndroid.requestSystemPermission(
            UTSAndroid.getUniActivity()!!,
            _uA<String>(pername),
            { allRight: Boolean, _ ->
                callback.invoke(allRight)
            },
            { _: Boolean, _ ->
                callback.invoke(false)
            }
        );
    }

    open fun goNotifationSetting(): Unit {

        // Opens the system screen for drawing over other apps, scoped to this app by the package:
        // URI.
        var intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + UTSAndroid.getUniActivity()!!.packageName));
        UTSAndroid.getUniActivity()!!.startActivityForResult(intent, 0);
    }

    /**
     * Assigned in the constructor and used by every window method below.
     */
    var manger: WindowFloatManger;
    open fun onSetWebViewConsole(callback: (msg: String) -> Unit): Unit {
        // A local adapter from the library's listener interface to the caller's lambda; each call
        // registers a new instance.
        class MyOnWebviewConsoleListener(val callback: (msg: String) -> Unit) : WindowFloatManger.OnWebviewConsoleListener {
            override fun onConsoleMessage(msg: String) {
                this.callback.invoke(msg)
            }
        }
        this.manger.setOnWebviewConsoleListener(MyOnWebviewConsoleListener(callback));
    }

    open fun setFixedWidthHeight(fixed: Boolean, width: Number, height: Number): Unit {
        // Number values are truncated by toInt, so a width of 120.7 becomes 120.
        this.manger.setFixedWidthHeight(fixed, width.toInt(), height.toInt());
    }

    open fun checkPermission(): Boolean {
        return this.manger.checkPermission();
    }

    open fun loadUrl(url: String): Unit {
        this.manger.loadUrl(url);
    }

    open fun getWebView(): WebView {
        return this.manger.getWebView();
    }

    open fun runInMainThread(callback: () -> Unit): Unit {

        // Queues the callback on the main dispatcher instead of running it inline.
        UTSAndroid.getDispatcher("main").async({ _ ->
            callback.invoke()
        }, null);
    }

    open fun loadStaticHtmlFile(url: String): Unit {
        val path = "file:///android_asset/apps/" + UTSAndroid.getAppId() + "/www/" + url.removePrefix("/");
        console.log(path);
        this.manger.loadUrl(path);
    }

    open fun setGravity(type: Number): Unit {
        this.manger.setGravity(type.toInt());
    }

    open fun setFullscreen(full: Boolean): Unit {
        this.manger.setFullscreen(full);
    }

    /**
     * Same as setGravity but with x and y offsets, each truncated to Int.
     */
    open fun setGravityMore(type: Number, ofx: Number, ofy: Number): Unit {
        this.manger.setGravity(type.toInt(), ofx.toInt(), ofy.toInt());
    }

    open fun setDragEnable(d: Boolean): Unit {
        this.manger.setDragEnable(d);
    }

    open fun setBorder(l: Number, t: Number, r: Number, b: Number): Unit {
        this.manger.setBorder(l.toInt(), t.toInt(), r.toInt(), b.toInt());
    }

    open fun createAndShow(): Unit {
        this.manger.createAndShow();
    }

    open fun show(): Unit {
        this.manger.show();
    }

    open fun hasEditText(have: Boolean): Unit {
        this.manger.hasEditText(have);
    }

    open fun setSidePattern(type: Number): Unit {
        this.manger.setSidePattern(type.toInt());
    }

    open fun setShowPattern(type: Number): Unit {
        this.manger.setShowPattern(type.toInt());
    }

    open fun dismiss(): Unit {
        this.manger.dismiss();
    }

    open fun hide(): Unit {
        this.manger.hide();
    }

    open fun isShow(): Boolean {
        return this.manger.isShow();
    }

    open fun updateWindow(): Unit {
        this.manger.updateWindow();
    }

    open fun showOnePxWindow(show: Boolean): Unit {
        if (show) {
            // Showing passes 0 to the library; hiding goes through its separate hide call.
            this.manger.showOnePxWindow(0)
        } else {
            this.manger.hideOnePxWindow()
        }
    }

    open fun sendDataToJs(type: Number, msg: String): Unit {
        // The numeric type is truncated to Int and sent with the message to the page's script.
        this.manger.execJsMethod(type.toInt(), msg);
    }

    open fun convertHtmlPxToAndroidPx(htmlPx: Number): Number {
        // The input is truncated to Int before conversion, so fractional pixel values lose their
        // fraction.
        return this.manger.convertHtmlPxToAndroidPx(htmlPx.toInt());
    }

    open fun convertAndroidPxToHtmlPx(androidPx: Number): Number {
        return this.manger.convertAndroidPxToHtmlPx(androidPx.toInt());
    }

    open fun setLocation(x: Number, y: Number): Unit {

        this.manger.setLocation(x.toInt(), y.toInt());
    }

    open fun setImmersionStatusBar(over: Boolean): Unit {
        this.manger.setImmersionStatusBar(over)
    }

    open fun onListenerWebData(callback: (type: Number, msg: String) -> Unit) {
        // A local adapter that hands web page data to the caller, passing the Int type on as a
        // Number.
        class MyOnDataFormWebListener(val callback: (type: Number, msg: String) -> Unit) :
            WindowFloatManger.OnDataFormWebListener {
            override fun onDataFormWeb(dataType: Int, msg: String) {
                this.callback.invoke(dataType, msg)
            }
        }
        this.manger.setOnDataFormWebListener(MyOnDataFormWebListener(callback));
    }

    open fun requestPermision(callback: (state: Boolean) -> Unit) {
        class MyOnPermisionResult(val callback: (state: Boolean) -> Unit) :
            WindowFloatManger.OnPermisionResult {
            override fun OnPermisionResult(state: Boolean) {
                this.callback.invoke(state)
            }
        }
        // The result listener is set before the request starts, so the outcome has somewhere to
        // go.
        this.manger.setOnPermisionResult(MyOnPermisionResult(callback))
        this.manger.requestPermission(UTSAndroid.getUniActivity()!!)
    }

    open fun destoyWebView() {

        // Destruction runs through runInMainThread because WebView methods must be called on the
        // UI thread.
        this.runInMainThread({
            this.manger.destroyWebView()
        });

    }

    open fun getPkgName(): String {
        // Returns the host app's package name from the application context.
        return UTSAndroid.getAppContext()!!.packageName;
    }

    open fun startApp(packagename: String): Unit {
        // Stays null when the lookup throws; the exception is printed and the block below then
        // returns without launching anything.
        var packageInfo: PackageInfo? = null;
        try {
            packageInfo =
                UTSAndroid.getAppContext()!!.packageManager.getPackageInfo(packagename, 0);
        } catch (e: Exception) {
            e.printStackTrace();
        }
        try {
            if (packageInfo == null) {
                return;
            }
            // Queries launcher activities inside the target package to find its entry point.
            var resolveIntent = Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.`package` = packageInfo.packageName;
            var resolveInfoList: List<ResolveInfo> =
                UTSAndroid.getAppContext()!!.packageManager.queryIntentActivities(resolveIntent, 0);
            // Takes the first match. On an empty list, next() throws NoSuchElementException, which
            // the outer catch prints, so nothing is launched.
            val resolveInfo: ResolveInfo? = resolveInfoList.iterator().next()
            if (resolveInfo != null) {
                // packagename = 参数packname

                val packageName: String = resolveInfo.activityInfo.packageName
                // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
                val className: String = resolveInfo.activityInfo.name;
                var intent1: Intent = Intent(Intent.ACTION_MAIN);
                intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                // This flag is needed because startActivity is called on the application context
                // rather than on an activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//设置程序在一个新的任务中运行

                // The explicit component names the exact launcher activity found above.
                var cn: ComponentName = ComponentName(packageName, className);
                intent1.setComponent(cn);
                UTSAndroid.getAppContext()!!.startActivity(intent1);
            }

        } catch (e: Exception) {

            e.printStackTrace();
        }

    }


}
