/*
 * Carries two optional flags and an optional size as a script-facing object; every field defaults
 * to null.
 */
package uts.sdk.modules.xtfAmap

import io.dcloud.uts.UTSObject

open class Extras(
    open var empty: Boolean? = null,
    open var parcelled: Boolean? = null,
    open var size: Number? = null,
) : UTSObject()
