/*
 * Static helpers that each make one Android platform call: building notification channels,
 * notification and tracing-config builders, or job trigger URIs, setting editor MIME types, and
 * saving a RecyclerView's styled attribute data. They share no state, so calls can come in any
 * order.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.webkit.TracingConfig;

import androidx.recyclerview.widget.RecyclerView;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static void m$1() {
    }

    public static void m$2() {
    }

    /**
     * The id, name and importance go to the constructor unchanged, with no checks here.
     */
    public static NotificationChannel m(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Notification.Builder m(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    /**
     * Each call returns a new, separate builder.
     */
    public static TracingConfig.Builder m() {
        return new TracingConfig.Builder();
    }

    public static void m_3() {
    }

    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        // Stores the caller's array itself, not a copy, so later edits to that array show up in
        // the EditorInfo.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attrs, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        // Passes all six values through in the same order and returns nothing.
        recyclerView.saveAttributeDataForStyleable(context, styleable, attrs, typedArray, defStyleAttr, defStyleRes);
    }
}
