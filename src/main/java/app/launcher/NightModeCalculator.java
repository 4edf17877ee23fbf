package app.launcher;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;

import com.qualemex.launcher.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Tells DayNightManager whether it is night for the automatic night modes, and when that next
 * changes. AUTO and AUTO_DEBUG go from sunset to sunrise, worked out by SolarCalculator where the
 * user is (with "use location" on and permission held) or else from the time zone alone; CUSTOM
 * goes from the stored custom sunset to the stored custom sunrise, as minutes of the local day.
 */
public final class NightModeCalculator {
    private static final TaggedLogger.Tag LOG = TaggedLogger.forTag("NightModeCalculator");
    private static final long MINUTE_MS = 60 * 1000L;
    private static final long DAY_MS = 24 * 60 * MINUTE_MS;
    /**
     * Transitions are waited on one minute past, so the check after the wait lands on the new
     * side of the edge.
     */
    private static final long MARGIN_MS = MINUTE_MS;

    private final Context context;
    private final SolarCalculator solar = new SolarCalculator();
    private double latitude;
    private double longitude;
    /**
     * False when the position was guessed from the time zone.
     */
    private boolean fromLocation;

    public NightModeCalculator(final Context context) {
        this.context = context.getApplicationContext();
        refresh();
    }

    /**
     * Reads the position again; called when the settings, the clock or the time zone change.
     */
    public synchronized void refresh() {
        final Location location = LauncherPrefs.getInstance().nightModeLocation.get()
                ? lastKnownLocation() : null;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            fromLocation = true;
        } else {
            // A time zone gives a longitude, 15 degrees per hour of standard offset, but no
            // latitude; the equator is the one latitude whose nights are the same length all
            // year, so the guess is never a season off.
            latitude = 0;
            longitude = TimeZone.getDefault().getRawOffset() / (double) (60 * MINUTE_MS) * 15.0;
            fromLocation = false;
        }
    }

    /**
     * The newest fix any provider still holds; null without permission or without a fix.
     */
    private Location lastKnownLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager manager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (final String provider : manager.getProviders(false)) {
            try {
                final Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                LOG.warn(e, "No last location from %s", provider);
            }
        }
        return best;
    }

    private static BadgePrefs.SettingsTypes.DetectMode mode() {
        return LauncherPrefs.getInstance().nightMode.get();
    }

    /**
     * Always false outside the automatic modes, which DayNightManager settles without asking.
     */
    public synchronized boolean isNight() {
        final long now = System.currentTimeMillis();
        final BadgePrefs.SettingsTypes.DetectMode mode = mode();
        if (mode == BadgePrefs.SettingsTypes.DetectMode.CUSTOM) {
            return isCustomNight(minuteOfDay(now));
        }
        if (mode.isAutomatic()) {
            solar.calculate(now, latitude, longitude);
            return solar.isNight == 1;
        }
        return false;
    }

    /**
     * The wall-clock time, in milliseconds, at which isNight may next change. Modes that never
     * change are looked at again in a day.
     */
    public synchronized long nextUpdateTime() {
        final long now = System.currentTimeMillis();
        final BadgePrefs.SettingsTypes.DetectMode mode = mode();
        if (mode == BadgePrefs.SettingsTypes.DetectMode.CUSTOM) {
            final long sunset = nextTimeOfDay(now, customSunset());
            final long sunrise = nextTimeOfDay(now, customSunrise());
            return Math.min(sunset, sunrise);
        }
        if (!mode.isAutomatic()) {
            return now + DAY_MS;
        }
        solar.calculate(now, latitude, longitude);
        final long todaySunrise = solar.sunrise;
        final long todaySunset = solar.sunset;
        // Polar day or night: nothing happens today, so look again in half a day.
        if (todaySunrise == -1 || todaySunset == -1) {
            return now + DAY_MS / 2;
        }
        final long next;
        if (now < todaySunrise) {
            next = todaySunrise;
        } else if (now < todaySunset) {
            next = todaySunset;
        } else {
            solar.calculate(now + DAY_MS, latitude, longitude);
            next = solar.sunrise != -1 ? solar.sunrise : now + DAY_MS / 2;
        }
        return next + MARGIN_MS;
    }

    /**
     * The night's start and end in the user's time format; AUTO_DEBUG adds the position used and
     * when the next check is due.
     */
    public synchronized String getStatusText(final Context context) {
        final long now = System.currentTimeMillis();
        final java.text.DateFormat format = DateFormat.getTimeFormat(context);
        final BadgePrefs.SettingsTypes.DetectMode mode = mode();
        final String sunsetText;
        final String sunriseText;
        if (mode == BadgePrefs.SettingsTypes.DetectMode.CUSTOM) {
            sunsetText = format.format(new Date(nextTimeOfDay(now, customSunset())));
            sunriseText = format.format(new Date(nextTimeOfDay(now, customSunrise())));
        } else {
            solar.calculate(now, latitude, longitude);
            sunsetText = solar.sunset == -1 ? "-" : format.format(new Date(solar.sunset));
            sunriseText = solar.sunrise == -1 ? "-" : format.format(new Date(solar.sunrise));
        }
        final StringBuilder text = new StringBuilder()
                .append(context.getString(R.string.nightmode_sunset_time)).append(": ")
                .append(sunsetText).append('\n')
                .append(context.getString(R.string.nightmode_sunrise_time)).append(": ")
                .append(sunriseText);
        if (mode == BadgePrefs.SettingsTypes.DetectMode.AUTO_DEBUG) {
            text.append('\n').append(fromLocation ? "GPS " : "TZ ")
                    .append(String.format(java.util.Locale.ROOT, "%.2f, %.2f", latitude, longitude))
                    .append('\n').append("Next: ")
                    .append(format.format(new Date(nextUpdateTime())));
        }
        return text.toString();
    }

    private static int customSunset() {
        return LauncherPrefs.getInstance().nightModeCustomSunset.get();
    }

    private static int customSunrise() {
        return LauncherPrefs.getInstance().nightModeCustomSunrise.get();
    }

    /**
     * Night runs from sunset up to sunrise and may cross midnight (22:00 to 06:00); equal times
     * mean no night at all.
     */
    private static boolean isCustomNight(final int minute) {
        final int sunset = customSunset();
        final int sunrise = customSunrise();
        if (sunset < sunrise) {
            return minute >= sunset && minute < sunrise;
        }
        if (sunset > sunrise) {
            return minute >= sunset || minute < sunrise;
        }
        return false;
    }

    private static int minuteOfDay(final long time) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * The first instant after now at which the local clock shows the given minute of the day.
     */
    private static long nextTimeOfDay(final long now, final int minuteOfDay) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, minuteOfDay / 60);
        calendar.set(Calendar.MINUTE, minuteOfDay % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
}
