@file:JvmName("Consts")

package code.utils.consts

/*
 * Kotlin view of the build flags kept in ConstsKt (Kotlin cannot import Java statics as top-level
 * functions). Both are fixed to false.
 */

fun isDebug(): Boolean = ConstsKt.isDebug()

fun isTest(): Boolean = ConstsKt.isTest()

val isDebug: Boolean
    @JvmName("isDebugFlag") get() = ConstsKt.isDebug()
