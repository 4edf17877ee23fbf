/*
 * Records crash and exception reports to a private app file and then hands fatal crashes on to the
 * handler that was installed before it. Constructing it captures the previous default handler,
 * caches a screen description and registers itself as the default handler. writeReport writes a
 * header, device, screen, uptime and memory details, the stack trace and a dump of the default
 * shared preferences. Each report opens the file in mode 0, which replaces its contents, so the
 * file holds only the newest report.
 */
package app.launcher;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class CrashLogger implements Thread.UncaughtExceptionHandler {
    /**
     * Set when the class is initialized, so the run time in a report counts from then, not from
     * this object's construction.
     */
    private static final long startTime = SystemClock.uptimeMillis();

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private String logFileName;
    private Context context;
    private String screenInfo;

    public CrashLogger(Context context, String fileName) {
        this.context = context.getApplicationContext();
        // Read before registering this instance, so the saved handler is the earlier one and never
        // this object.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        logFileName = fileName;

        // Screen details are cached up front, so writing a report needs no resource lookup;
        // callers can refresh them through updateScreenInfo.
        updateScreenInfo(context.getResources().getDisplayMetrics());

        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void updateScreenInfo(final DisplayMetrics dm) {
        screenInfo =  dm.widthPixels + "x" + dm.heightPixels  + "  @ " + dm.densityDpi + " (" + dm.density + ")" + "  xdpi=" + dm.xdpi + " ydpi=" + dm.ydpi;
    }

    public void logException(Throwable t) {
        writeReport(t, false);
    }

    private void writeReport(Throwable t, boolean fatal) {
        try {
            final OutputStreamWriter out = new OutputStreamWriter(context.openFileOutput(logFileName, 0));

            final StringBuilder buf = new StringBuilder();

            final Time now = new Time();
            now.setToNow();
            if (fatal) {
                buf.append("Crash at ").append(now.format2445()).append('\n');
            } else {
                buf.append("Exception at ").append(now.format2445()).append('\n');
            }
            buf.append("System: ").append(Build.VERSION.RELEASE).append(' ');
            buf.append(Build.VERSION.SDK_INT);
            buf.append(' ').append(Build.DISPLAY);
            buf.append('\n');
            // Each section is moved from the builder to the writer and the builder emptied, so it
            // can be reused for the next section.
            out.write(buf.toString()); buf.setLength(0);

            final String manufacturer = Build.MANUFACTURER;
            buf.append("Model: ").append(Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1)).append(' ').append(Build.MODEL).append("\n");
            buf.append("Screen: ").append(screenInfo).append('\n');
            out.write(buf.toString()); buf.setLength(0);

            final long runtime = SystemClock.uptimeMillis() - startTime;
            buf.append("Run time: ").append(runtime).append(" ms").append('\n');
            out.write(buf.toString()); buf.setLength(0);

            // Memory details are optional: any failure is swallowed, and whatever was appended
            // before it is still written below.
            try {
                final Runtime runtimeInst = Runtime.getRuntime();
                buf.append("Memory: ").append(runtimeInst.freeMemory()).append(" free of ").append(runtimeInst.totalMemory()).append(" total with ").append(runtimeInst.maxMemory()).append(" max\n");

                final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ActivityManager ax = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                ax.getMemoryInfo(memoryInfo);
                buf.append("System Memory: ").append(memoryInfo.availMem).append(" low ").append(memoryInfo.lowMemory).append(" thres ").append(memoryInfo.threshold);
                // totalMem is only read when isJellyBean is set.
                if (BuildVersionFlags.isJellyBean) buf.append(" total ").append(memoryInfo.totalMem);
            } catch (Throwable x) {
                // failures while collecting memory details are ignored
            }
            if (buf.length() > 0) {
                buf.append('\n');
                out.write(buf.toString()); buf.setLength(0);
            }

            out.write("\n\n    ----\n\n");
            ErrorLogger.printStackTrace(t, new PrintWriter(out));
            out.write("\n\n    ----\n\n");

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The preference dump fills the builder, which is empty at this point, and is written
            // last.
            BadgePrefs.dumpPrefs(prefs, buf);
            out.write(buf.toString());

            out.close();
        } catch (FileNotFoundException e) {
            ErrorLogger.log(e);
        } catch (IOException e) {
            ErrorLogger.log(e);
        } catch (Throwable x) {
            ErrorLogger.log(x);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        writeReport(t, true);

        defaultHandler.uncaughtException(thread, t);
    }
}
