/*
 * Stand-in for the uni-app runtime's value types and helpers (io.dcloud.uts): only what the
 * modules call, with the page-script (JavaScript) meaning where they mirror it.
 */
package io.dcloud.uts

open class UTSObject

open class UTSJSONObject : UTSObject()

open class UTSArray<T> : ArrayList<T>() {
    val length: Number
        get() = size

    fun toKotlinList(): List<T> = this
}

fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray<T>().apply { addAll(items) }

/** A function of the page's script, handed to a module; fnJS caches the Kotlin wrapper made for it. */
abstract class UTSCallback {
    var fnJS: Any? = null

    abstract operator fun invoke(vararg args: Any?): Any?
}

/** Marks a field that must not be null when the object is written as JSON. */
annotation class JsonNotNull

object console {
    fun log(vararg args: Any?) {
        println(args.joinToString(" "))
    }
}

fun numberEquals(a: Any?, b: Any?): Boolean =
    if (a is Number && b is Number) a.toDouble() == b.toDouble() else a == b

/** Like JavaScript's parseInt: the leading integer of the text, or NaN when there is none. */
fun parseInt(text: String): Number =
    Regex("^\\s*[-+]?\\d+").find(text)?.value?.trim()?.toDouble() ?: Double.NaN

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

/** Number + String as JavaScript joins them: whole numbers without a fraction. */
operator fun Number.plus(other: String): String {
    val d = toDouble()
    return (if (d % 1.0 == 0.0 && !d.isInfinite()) d.toLong().toString() else toString()) + other
}
