/*
 * Holds a location result: a required success flag, an optional numeric error with its reason, and
 * the location payload.
 */
package uts.sdk.modules.xtfAmap

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AmapsLocation(
    @JsonNotNull
    open var state: Boolean = false,
    open var error: Number? = null,
    open var reason: String? = null,
    open var locaton: IRootType? = null,
) : UTSObject()
