package uts.sdk.modules

import io.dcloud.uts.UTSCallback
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The page's side for the tests and the example: what its callbacks received, in order. */
class Page {
    val events = LinkedBlockingQueue<List<Any?>>()

    fun callback(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? = events.add(listOf(name) + args)
    }

    fun next(): List<Any?>? = events.poll(10, TimeUnit.SECONDS)

    fun nextOf(name: String): List<Any?>? {
        while (true) {
            val event = next() ?: return null
            if (event[0] == name) return event
        }
    }
}
