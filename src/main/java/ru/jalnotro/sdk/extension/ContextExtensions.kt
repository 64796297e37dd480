/*
 * Context helpers that find a service by intent action, or start activities and links, so that a
 * missing target does not crash the caller.
 */
package ru.jalnotro.sdk.extension

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.getServiceStartIntent(action: String): Intent? {
    val intent = Intent(action)
    val services = packageManager.queryIntentServices(intent, 0)
    if (services.isEmpty())
        return null
    // If several services match, the first one in the list wins. Naming its package and class
    // makes the copied intent explicit.
    return Intent(intent).apply { component = ComponentName(services[0].serviceInfo.packageName, services[0].serviceInfo.name) }
}

fun Context.openLink(link: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
    }
}

inline fun <reified T : Activity> Context.activityExist(): Boolean {
    val intent = Intent(this, T::class.java)
    return intent.resolveActivityInfo(packageManager, 0) != null
}

/**
 * Any exception thrown while building or starting the intent comes back as a failed Result instead
 * of propagating.
 */
inline fun <reified T : Activity> Context.startActivitySafe(
    intentBlock: Intent.() -> Unit
): Result<Unit> = runCatching {
    val intent = Intent(this, T::class.java).apply(intentBlock)
    startActivity(intent)
}
