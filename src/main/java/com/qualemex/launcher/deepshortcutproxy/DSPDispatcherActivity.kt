/*
 * Launches another app's deep shortcut through LauncherApps on behalf of a single hard-coded
 * caller package. onCreate first requires an identifiable caller, then rejects any other package.
 * It then reads the package name, shortcut id, bounds, options and user from the intent extras and
 * starts the shortcut. It sets RESULT_OK on success or RESULT_CANCELED on rejection or failure
 * before finishing.
 */
package com.qualemex.launcher.deepshortcutproxy

import android.app.Activity
import android.content.ComponentName
import android.content.pm.LauncherApps
import android.os.Bundle
import android.os.UserHandle
import android.text.TextUtils
import android.widget.Toast
import app.launcher.UserProfileManager
import app.launcher.TaggedLogger

class DSPDispatcherActivity : Activity() {

    companion object {
        /**
         * Explicit component that points at this activity inside the launcher package.
         */
        val dispatcherComponent = ComponentName("com.qualemex.launcher",
            DSPDispatcherActivity::class.java.name)
        private val logTag = "Nova.DSP"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // callingPackage is only set when the activity was started for a result, so an empty value
        // means the caller cannot be identified.
        if (intent == null || TextUtils.isEmpty(callingPackage)) {
            TaggedLogger.forTag(logTag).warn("Could not verify callers identity, did you forget to startActivityForResult?")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        if ("ninja.sesame.app.edge" != callingPackage) {
            TaggedLogger.forTag(logTag).warn("Rejecting unauthorized package $callingPackage from DeepShortcutProxyDispatcherActivity")
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        val apps = getSystemService(LAUNCHER_APPS_SERVICE) as LauncherApps
        val intent = intent
        val packageName = intent.getStringExtra("packageName")
        val shortcutId = intent.getStringExtra("id")
        val sourceBounds = intent.sourceBounds
        val activityOptions = intent.getBundleExtra("activityOptions")
        // Without an explicit user handle, resolve it from the "userId" serial number (Long or Int)
        val user = intent.getParcelableExtra<UserHandle?>("userHandle")
            ?: UserProfileManager.getInstance(this)
                .getItemById(intent.extras?.get("userId").let {
                    // A missing or non-numeric userId falls back to serial 0L; for example, an Int
                    // 10 becomes 10L before the profile lookup.
                    when (it) {
                        is Long -> it
                        is Int -> it.toLong()
                        else -> 0L
                    }
                }).handle
        try {
            // The !! assertions throw inside the try when packageName or id is absent, so that
            // case is reported like any other failed launch.
            apps.startShortcut(packageName!!, shortcutId!!, sourceBounds, activityOptions, user)
            setResult(RESULT_OK)
        } catch (e: Exception) {
            Toast.makeText(this, e.localizedMessage, Toast.LENGTH_SHORT).show()
            TaggedLogger.error(e, "Unable to start shortcut ${intent.toUri(0)} $packageName $shortcutId $user")
            setResult(RESULT_CANCELED)
        }
        finish()
    }

}
