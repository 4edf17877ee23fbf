/*
 * Serves deep-shortcut data and icons to two allowed caller packages. query lists the current
 * profile's dynamic and manifest shortcuts as MatrixCursor rows, and each row carries an icon URI.
 * That URI is android.resource when the shortcut has an icon resource; otherwise it is a content
 * URI of the form icon/serial/package/id that points back at this provider. openFile resolves
 * those content URIs by returning a cached PNG if one exists, otherwise by looking the shortcut up
 * and returning its icon file descriptor, or by rendering its drawable to a cached PNG. Both entry
 * points check the caller first and return null for anyone else.
 */
package com.qualemex.launcher.deepshortcutproxy

import android.annotation.TargetApi
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.LauncherApps
import android.content.pm.LauncherApps.ShortcutQuery
import android.content.pm.ShortcutInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.ParcelFileDescriptor
import app.launcher.ProfileHandle
import app.launcher.ShortcutReflection
import app.launcher.TaggedLogger
import app.launcher.UserProfileManager
import app.launcher.Utilities
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

@TargetApi(25)
class DSPProvider : ContentProvider() {

    /**
     * Lazy because context is only available once the provider is attached; cached icons live
     * below it as serial/package/id.
     */
    private val iconCachePath: File by lazy { File(context!!.cacheDir, "deepShortcutIcons") }


    override fun onCreate(): Boolean {
        return true
    }

    /**
     * Evaluated on every access, because callingPackage reflects the package behind the request
     * currently being handled.
     */
    private val isCallerAuthorized
        get() = "ninja.sesame.app.edge" == callingPackage
                || "com.qualemex.launcher" == callingPackage

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor? {
        if (!isCallerAuthorized) {
            TaggedLogger.forTag("Nova.DSP").warn("Rejecting unauthorized package `$callingPackage` from accessing DeepShortcutProxyProvider")
            return null
        }
        val apps = context!!.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val q = ShortcutQuery()
        q.setQueryFlags(ShortcutQuery.FLAG_MATCH_DYNAMIC
                or ShortcutQuery.FLAG_MATCH_MANIFEST)
        // A null result is treated as no shortcuts, which yields an empty cursor with only the
        // column names.
        val shortcuts =
            apps.getShortcuts(q, ProfileHandle.current().handle) ?: emptyList<ShortcutInfo>()
        val shortcutCache = UserProfileManager.getInstance(context!!)
        val shortcutCursor = MatrixCursor(arrayOf(
            "package", "id", "label", "longLabel", "activity", "categories", "disabledMessage",
            "extras", "lastChangedTimestamp", "rank", "userHandleId",
            "hasKeyFieldsOnly", "isDeclaredInManifest", "isDynamic", "isEnabled", "isImmutable", "isPinned", "iconUri"
        ))
        for (deepShortcut in shortcuts) {
            val userH = ProfileHandle.of(deepShortcut.userHandle)
            val iconResId =
                if (ShortcutReflection.hasIconResource(deepShortcut))
                    ShortcutReflection.getIconResourceId(deepShortcut) else 0
            // The id is encoded with Uri.encode and then encoded again by appendPath; openFile
            // undoes both because pathSegments decodes once and Uri.decode decodes again.
            val iconUri = if (iconResId != 0) Uri.Builder().scheme("android.resource")
                .authority(deepShortcut.`package`).appendPath(iconResId.toString()) else
                Uri.Builder().scheme("content")
                    .authority("com.qualemex.launcher.deepshortcut")
                    .appendPath("icon")
                    .appendPath(shortcutCache.getLastModified(userH).toString())
                    .appendPath(deepShortcut.`package`)
                    .appendPath(Uri.encode(deepShortcut.id))
            // Values are positional and must stay in the same order as the column names passed to
            // the MatrixCursor above.
            val row = arrayOf<Any?>(deepShortcut.`package`, deepShortcut.id, deepShortcut.shortLabel,
                deepShortcut.longLabel, deepShortcut.activity?.flattenToShortString(), "TODO",
                deepShortcut.disabledMessage, deepShortcut.extras, deepShortcut.lastChangedTimestamp,
                deepShortcut.rank, shortcutCache.getLastModified(userH),
                deepShortcut.hasKeyFieldsOnly(), deepShortcut.isDeclaredInManifest,
                deepShortcut.isDynamic, deepShortcut.isEnabled, deepShortcut.isImmutable,
                deepShortcut.isPinned, iconUri, )
            shortcutCursor.addRow(row)
        }
        return shortcutCursor
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun getType(uri: Uri): String? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("Not yet implemented")
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        if (!isCallerAuthorized) {
            TaggedLogger.forTag("Nova.DSP").warn("Rejecting unauthorized package `$callingPackage` from accessing DeepShortcutProxyProvider")
            return null
        }
        // The caller passed the permission check. Find the corresponding file.
        // This should be of the form /icon/$userSerial/$packageName/$encodedId
        val pathSegments = uri.pathSegments
        // Exactly four segments are accepted, for example icon/0/com.example/abc; any other shape
        // is reported as a missing file.
        if (pathSegments.size != 4 || pathSegments[0] != "icon") {
            throw FileNotFoundException("Invalid path $uri, should start with /icon/")
        }

        // userSerial should be a number
        val userSerial = pathSegments[1].toLong()

        val packageName = pathSegments[2]
        var id = pathSegments[3]
        id = Uri.decode(id)
        if (id.isBlank() || id == "." || id == "..") {
            // These ids would refer to the current or parent directory.
            id = "_" // Replace them with an underscore.
        }
        // Encode package and id to avoid nasty /../ paths
        val filename = "$userSerial/${Uri.encode(packageName)}/${Uri.encode(id)}"
        if (filename.contains("/../")) {
            throw FileNotFoundException("Invalid path $uri, should not contain '/../'")
        }
        // The cache name comes only from serial, package and id, so repeated requests for the same
        // triple reuse the stored PNG without querying LauncherApps.
        val iconFile = File(iconCachePath, filename)
        // Callers only ever receive read-only descriptors, both for cached files and for freshly
        // written ones.
        val flags = ParcelFileDescriptor.MODE_READ_ONLY
        if (iconFile.exists()) {
            return ParcelFileDescriptor.open(iconFile, flags)
        }

        // Write the icon to the cache
        val apps = context!!.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps
        val q = ShortcutQuery()
        q.setPackage(packageName)
        q.setShortcutIds(listOf(id))
        q.setQueryFlags(ShortcutQuery.FLAG_MATCH_DYNAMIC
                or ShortcutQuery.FLAG_MATCH_MANIFEST)
        val shortcuts = apps.getShortcuts(
            q,
            UserProfileManager.getInstance(context!!).getItemById(userSerial).handle
        ) ?: emptyList()
        // Reached when the package or id does not match any dynamic or manifest shortcut for that
        // user.
        if (shortcuts.size <= 0) {
            throw FileNotFoundException("No icon exists at $uri")
        }
        val info = shortcuts.first()
        // When the system keeps the icon as a file, its descriptor is returned directly and
        // nothing is cached; a null descriptor falls through to rendering.
        if (ShortcutReflection.hasIconFile(info)) {
            val parcelFileDescriptor = ShortcutReflection.openShortcutIconFd(apps, info)
            if (parcelFileDescriptor != null) {
                return parcelFileDescriptor
            }
        }
        // Renders at the device's display density, so the cached PNG is sized for this screen.
        val bitmap = Utilities.createIconBitmap(apps.getShortcutIconDrawable(
            info, context!!.getResources().getDisplayMetrics().densityDpi
        ), context!!)
        val parent = iconFile.parentFile
        // Creates the serial and encoded-package directories the first time an icon for that pair
        // is cached.
        parent.mkdirs()
        // Store the rendered icon as PNG in the cache
        FileOutputStream(iconFile).use { os ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 // quality
                , os)
        }
        // Reopens the file just written, so the caller gets the same read-only descriptor as a
        // cache hit would give.
        return ParcelFileDescriptor.open(iconFile, flags)
    }

}
