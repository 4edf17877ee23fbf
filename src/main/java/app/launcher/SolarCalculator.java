/*
 * Computes, from a time in epoch milliseconds and a position in degrees, the sunrise and sunset
 * around that time and whether the time falls outside them; results land in the public fields,
 * overwritten by each call.
 */
package app.launcher;

class SolarCalculator {

    static SolarCalculator instance;

    public long sunset;
    public int isNight;
    public long sunrise;

    public void calculate(long unixTime, double latitude, double longitude) {
        // days since 2000-01-01 12:00 UTC
        float dayNumber = (unixTime - 946728000000L) / 8.64E07f;
        // mean solar anomaly
        float meanAnomaly = 6.24006f + 0.01720197f * dayNumber;
        // ecliptic longitude
        double solarLng = meanAnomaly + 0.03341960161924362 * Math.sin(meanAnomaly)
                + 0.00034906598739326 * Math.sin(2.0f * meanAnomaly)
                + 5.236000106378924e-06 * Math.sin(3.0f * meanAnomaly) + 1.796593063 + Math.PI;
        // Longitude as a negated fraction of a day: a longitude of 90 gives -0.25, putting transit
        // six hours earlier than at longitude 0.
        double arcLongitude = -longitude / 360.0;
        double n = arcLongitude + (Math.round(dayNumber - 0.0009f - arcLongitude) + 0.0009f);
        // solar transit, in days since 2000-01-01 12:00 UTC
        double solarTransit = Math.sin(meanAnomaly) * 0.0053 + n + -0.0069 * Math.sin(2.0 * solarLng);
        // the declination of the sun
        double solarDec = Math.asin(Math.sin(solarLng) * Math.sin(0.4092797040939331));
        double latRad = 0.01745329238474369 * latitude;
        double cosHourAngle = (Math.sin(-0.10471975803375244) - Math.sin(latRad) * Math.sin(solarDec))
                / (Math.cos(solarDec) * Math.cos(latRad));
        if (cosHourAngle >= 1.0D) {
            // the sun stays below the horizon
            isNight = 1;
            sunset = -1;
            sunrise = -1;
        } else if (cosHourAngle <= -1.0D) {
            // the sun stays above the horizon
            isNight = 0;
            sunset = -1;
            sunrise = -1;
        } else {
            // Half the daylight span as a fraction of a day; cosHourAngle 0 gives 0.25, so sunrise
            // is six hours before transit and sunset six hours after.
            float hourAngle = (float) (Math.acos(cosHourAngle) / (2.0 * Math.PI));
            sunset = Math.round((hourAngle + solarTransit) * 8.64E07) + 946728000000L;
            sunrise = Math.round((solarTransit - hourAngle) * 8.64E07) + 946728000000L;

            // Day only strictly between sunrise and sunset; a time equal to either counts as
            // night.
            if (sunrise < unixTime && sunset > unixTime) {
                isNight = 0;
            } else {
                isNight = 1;
            }
        }
    }

}
