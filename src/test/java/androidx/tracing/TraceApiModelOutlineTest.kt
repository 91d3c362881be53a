package androidx.tracing

import android.app.NotificationManager
import android.app.job.JobInfo
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.TracingConfig
import androidx.recyclerview.R
import androidx.tracing.`Trace$$ExternalSyntheticApiModelOutline0` as Outline
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class TraceApiModelOutlineTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun helpersBuildWhatTheyName() {
        val channel = Outline.m("trace", "Tracing", NotificationManager.IMPORTANCE_LOW)
        assertEquals("trace", channel.id)
        assertEquals("Tracing", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.importance)

        val notification = Outline.m(context, "trace").build()
        assertEquals("trace", notification.channelId)

        val uri = Uri.parse("content://media/external")
        val trigger = Outline.m(uri, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS)
        assertEquals(uri, trigger.uri)
        assertEquals(JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS, trigger.flags)

        val config = Outline.m().setTracingMode(TracingConfig.RECORD_UNTIL_FULL).build()
        assertEquals(TracingConfig.RECORD_UNTIL_FULL, config.tracingMode)

        val editorInfo = EditorInfo()
        val types = arrayOf("image/png")
        Outline.m(editorInfo, types)
        assertSame(types, editorInfo.contentMimeTypes)
    }

    @Test
    fun recyclerViewAttributeDataIsSaved() {
        ReflectionHelpers.setStaticField(View::class.java, "sDebugViewAttributes", true)
        val recyclerView = RecyclerView(context)
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.spanCount, "3").build()
        val typed = context.obtainStyledAttributes(attrs, R.styleable.RecyclerView, 0, 0)
        Outline.m(recyclerView, context, R.styleable.RecyclerView, attrs, typed, 0, 0)
        typed.recycle()
        assertTrue(recyclerView.attributeSourceResourceMap.containsKey(R.attr.spanCount))
    }
}
