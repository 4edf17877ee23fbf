/*
 * Finds backup locations and moves launcher state into and out of a zip archive. An archive holds
 * up to two entries: the default shared preferences written as XML and a raw copy of launcher.db.
 * writeBackup closes the provider's database and copies the file under the database file lock.
 * restoreBackup unbinds the model, closes the database and finishes the launcher under that same
 * lock before it replaces preferences and database. requestFinish starts the launcher's shutdown,
 * and cleanupTask removes backup files from the external cache.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.android.launcher3.LauncherProvider;
import com.qualemex.launcher.NovaLauncher;
import com.qualemex.launcher.NovaShortcutHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.xmlpull.v1.XmlPullParserException;

public class BackupUtils
{
    /**
     * Candidate external SD card mount points, tried in order; only the first readable one is
     * used.
     */
    @SuppressLint("SdCardPath")
    private final static String[] externalSdPaths = new String[]
            {
                    "/storage/extSdCard/",
                    "/sdcard-ext",
                    "/storage/sdcard1",
                    "/storage/external_SD"
            };

    /**
     * The result lists the external SD card first if there is one, then primary storage, then the
     * document and share targets. With forWriting true, writes are tested and the share target is
     * added; with false, the document target is added only when it reports itself available.
     */
    public static List<BackupTarget> listLocations(Context c, boolean forWriting)
    {
        final Resources r = c.getResources();
        List<BackupTarget> ret = new ArrayList<>();

        for (String path : externalSdPaths)
        {
            File base = new File(path);
            if (!base.canRead()) continue;

            boolean canWrite = false;
            if (forWriting)
            {
                try
                {
                    // A location counts as writable only if a temp file can be created there and
                    // deleted again; an IOException leaves it out.
                    File test = File.createTempFile(".test", "txt", base);
                    if (test.exists() && test.delete()) canWrite = true;
                }
                catch (IOException e)
                {
                    ErrorLogger.log(e);
                }
            }

            if (!forWriting || canWrite)
                ret.add(new FileBackupTarget(
                        R.drawable.ic_action_sdcard,
                        r.getString(R.string.backup_location_extsd),
                        "EXTSDCARD",
                        new File(path, "/data/com.qualemex.launcher/backup")));

            // The loop stops at the first readable path even when its write test failed, so later
            // candidates are never tried.
            break;
        }

        // Primary external storage is always offered, without checking whether it exists or can be
        // written.
        ret.add(new FileBackupTarget(
                R.drawable.ic_action_usb,
                r.getString(R.string.backup_location_usb),
                "USB",
                new File(Environment.getExternalStorageDirectory()
                    + "/data/com.qualemex.launcher/backup")));

        if (forWriting)
        {
            if (BuildVersionFlags.isKitKat)
                ret.add(new DocumentBackupTarget(c));
            ret.add(new ShareBackupTarget(c));
        }
        else
        {
            DocumentBackupTarget dt = new DocumentBackupTarget(c);
            if (dt.isAvailable())
                ret.add(dt);
        }

        return ret;
    }

    /**
     * Only entry names are read, to report whether a preferences entry is present; the stream is
     * closed in every case, so a restore afterwards needs a fresh stream.
     */
    public static boolean containsPreferences(InputStream in)
    {
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
        try
        {
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null)
            {
                if ("com.qualemex.launcher_preferences.xml".equals(ze.getName()))
                    return true;
            }
        }
        catch (IOException e)
        {
            // unreadable archive: treated as not containing preferences
        }
        finally
        {
            try
            {
                zin.close();
                in.close();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    @SuppressLint("ApplySharedPref")
    public static void restoreBackup(Context c, InputStream in)
    {
        // Model callbacks are dropped first so nothing binds from the database while it is being
        // replaced.
        LauncherAppState.getInstance().getModel().unbindCallbacks();

        // Holding this lock keeps writeBackup from copying the database in the middle of a
        // restore.
        synchronized (LauncherProvider.DATABASE_FILE_LOCK)
        {
            LauncherProvider p = LauncherAppState.getLauncherProviderRef();
            if (p != null) p.closeDatabase();

            final NovaLauncher launcher = NovaLauncher.getInstance();
            // Any running launcher activity is finished before its data is replaced.
            if (launcher != null) launcher.finish();

            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in));
            try
            {
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null)
                {
                    if ("com.qualemex.launcher_preferences.xml".equals(ze.getName()))
                    {
                        try
                        {
                            Map<String, ?> preferences = PreferencesXml.read(zin);

                            final SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(c).edit();
                            // Existing preferences are cleared, so keys missing from the backup
                            // are removed; values of any type not handled below are dropped.
                            ed.clear();

                            for (String k : preferences.keySet())
                            {
                                Object v = preferences.get(k);
                                if (v instanceof Boolean)
                                    ed.putBoolean(k, (boolean) v);
                                else if (v instanceof Float)
                                    ed.putFloat(k, (float) v);
                                else if (v instanceof Integer)
                                    ed.putInt(k, (int) v);
                                else if (v instanceof Long)
                                    ed.putLong(k, (long) v);
                                else if (v instanceof String)
                                    ed.putString(k, (String) v);
                                else if (v instanceof Set)
                                    ed.putStringSet(k, (Set<String>) v);
                            }

                            // Set after the restored values, so a value from the backup cannot
                            // override it.
                            ed.putBoolean("widget_reset_ids", true);
                            // commit writes synchronously, so the preferences are on disk by the
                            // time restoreBackup returns.
                            ed.commit();
                        }
                        catch (Exception e)
                        {
                            // A bad preferences entry is reported and skipped; the loop goes on to
                            // the database entry.
                            Toast.makeText(c, "Error processing preferences (" + e.getMessage() + "), restoring desktop only", Toast.LENGTH_SHORT).show();
                            ErrorLogger.log(e);
                        }
                    }
                    else if ("launcher.db".equals(ze.getName()))
                    {
                        // The copy goes to a side file that takes the database's place only once the
                        // whole entry was read, so a cut or corrupt archive leaves the database as it was.
                        final File part = new File(c.getDatabasePath("launcher.db").getPath() + ".part");
                        OutputStream o = new FileOutputStream(part);
                        try
                        {
                            byte[] buffer = new byte[4096];
                            int read = zin.read(buffer);
                            while (read != -1)
                            {
                                o.write(buffer, 0, read);
                                read = zin.read(buffer);
                            }
                        }
                        finally
                        {
                            o.close();
                        }
                        part.renameTo(c.getDatabasePath("launcher.db"));
                    }
                }

                // The journal left over belongs to the old database; deleting it stops it from
                // being applied to the restored file.
                SystemClock.sleep(1000);
                c.getDatabasePath("launcher.db-journal").delete();
                zin.close();
            }
            catch (FileNotFoundException e)
            {
                // A missing file is only logged, while other I/O errors also show a toast.
                ErrorLogger.log(e);
            }
            catch (IOException e)
            {
                Toast.makeText(c, "Error restoring desktop (" + e.getMessage() + ")", Toast.LENGTH_SHORT).show();
                ErrorLogger.log(e);
            }
            finally
            {
                try
                {
                    zin.close();
                }
                catch (IOException e)
                {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Preferences are written first and the database second; a serialization error in the
     * preferences drops that entry, but the database is still written.
     */
    public static void writeBackup(Context c, OutputStream out)
    {
        final ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(out));
        try
        {
            try
            {
                zout.putNextEntry(new ZipEntry("com.qualemex.launcher_preferences.xml"));
                Map<String, ?> prefMap = PreferenceManager.getDefaultSharedPreferences(c).getAll();
                // The bug report user id is removed from the map before writing, so it never goes
                // into a backup.
                prefMap.remove("bug_report_userid");
                PreferencesXml.write(prefMap, zout);
                zout.closeEntry();
            }
            catch (XmlPullParserException e)
            {
                ErrorLogger.log(e);
            }

            LauncherProvider p = LauncherAppState.getLauncherProviderRef();
            // The database is closed so that its file on disk holds every change before it is
            // copied.
            if (p != null) p.closeDatabase();

            synchronized (LauncherProvider.DATABASE_FILE_LOCK)
            {
                writeFileEntry(zout, new ZipEntry("launcher.db"), c.getDatabasePath("launcher.db"));
            }
        }
        catch (IOException e)
        {
            ErrorLogger.log(e);
        }
        finally
        {
            try
            {
                zout.close();
            }
            catch (Exception e)
            {
                ErrorLogger.log(e);
            }
        }
    }

    private static void writeFileEntry(ZipOutputStream zout, ZipEntry entry, File e) throws IOException
    {
        // A missing file produces no entry rather than an empty one, so a restore from this
        // archive leaves the database untouched.
        if (!e.exists()) return;

        zout.putNextEntry(entry);

        FileInputStream in = new FileInputStream(e);
        try
        {
            byte[] buffer = new byte[4096];
            int read = in.read(buffer);
            while (read != -1)
            {
                zout.write(buffer, 0, read);
                read = in.read(buffer);
            }
        }
        finally
        {
            in.close();
        }
        zout.closeEntry();
    }

    /**
     * Marks the launcher as shutting down, then sends ACTION_FINISH to the shortcut handler
     * activity; NEW_TASK lets c be any Context, not only an activity.
     */
    public static void requestFinish(Context c)
    {
        NovaLauncher.sShuttingDown = true;

        Intent finishIntent = new Intent("ACTION_FINISH");
        finishIntent.setComponent(NovaShortcutHandler.component);
        finishIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        c.startActivity(finishIntent);
    }

    /**
     * Deletes backup files left in the external cache directory; it does nothing when that
     * directory is missing or can't be listed.
     */
    public final static Runnable cleanupTask = new Runnable()
    {
        @Override
        public void run()
        {
            Context c = LauncherAppState.getInstance().getAppContext();
            File out = c.getExternalCacheDir();
            File[] files = out != null ? out.listFiles() : null;
            if (files == null) return;
            for (File file : files)
            {
                if (file.getName().endsWith(".novabackup"))
                    file.delete();
            }
        }
    };
}
