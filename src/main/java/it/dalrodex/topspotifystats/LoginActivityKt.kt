@file:JvmName("LoginActivityKt")

package it.dalrodex.topspotifystats

/**
 * Intent extra key holding the login URL. The JvmName annotation fixes the Java-visible class name
 * to LoginActivityKt.
 */
const val LoginActivity_LOGINURL = "LoginActivity_LOGINURL"
