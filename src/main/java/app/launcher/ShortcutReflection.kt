/*
 * Calls ShortcutInfo and LauncherApps methods through reflection to learn how a shortcut's icon is
 * stored and to open or read it. The Method handles are looked up once when the object is first
 * initialized, and each can be null. Every wrapper logs invocation failures through ErrorLogger
 * and returns false, null or 0 instead of throwing.
 */
package app.launcher

import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.ParcelFileDescriptor
import android.os.UserHandle

import java.lang.reflect.Method

object ShortcutReflection {
    private val hasIconResourceMethod: Method? = ReflectionUtil.findDeclaredMethod(ShortcutInfo::class.java, "hasIconResource", *arrayOfNulls<Class<*>>(0))
    private val hasIconFileMethod: Method? = ReflectionUtil.findDeclaredMethod(ShortcutInfo::class.java, "hasIconFile", *arrayOfNulls<Class<*>>(0))
    private val getShortcutIconFdMethod: Method? = ReflectionUtil.findDeclaredMethod(LauncherApps::class.java, "getShortcutIconFd", String::class.java, String::class.java, UserHandle::class.java)
    private val getIconResourceIdMethod: Method? = ReflectionUtil.findDeclaredMethod(ShortcutInfo::class.java, "getIconResourceId")

    fun hasIconResource(shortcutInfo: ShortcutInfo): Boolean {
        // A missing method or a non-Boolean result both give false.
        if (hasIconResourceMethod == null) return false
        try {
            val result = hasIconResourceMethod.invoke(shortcutInfo)
            if (result is Boolean)
                return result
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return false
    }

    fun hasIconFile(shortcutInfo: ShortcutInfo): Boolean {
        if (hasIconFileMethod == null) return false
        try {
            val result = hasIconFileMethod.invoke(shortcutInfo)
            if (result is Boolean)
                return result
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return false
    }

    fun openShortcutIconFd(launcherApps: LauncherApps, shortcutInfo: ShortcutInfo): ParcelFileDescriptor? {
        return try {
            // A null handle makes the !! throw; the catch turns that, like any invocation or cast
            // failure (a null result included), into a logged null.
            getShortcutIconFdMethod!!.invoke(launcherApps, shortcutInfo.getPackage(), shortcutInfo.getId(), shortcutInfo.getUserHandle()) as ParcelFileDescriptor
        } catch (e: Exception) {
            ErrorLogger.log(e)
            null
        }
    }

    fun getIconResourceId(shortcutInfo: ShortcutInfo): Int {
        if (getIconResourceIdMethod == null) return 0
        try {
            // A null or non-Int result fails the cast and ends as 0, the same value as a missing
            // method.
            return getIconResourceIdMethod.invoke(shortcutInfo) as Int
        } catch (e: Exception) {
            ErrorLogger.log(e)
        }
        return 0
    }
}
