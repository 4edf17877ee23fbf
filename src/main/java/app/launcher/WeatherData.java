package app.launcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * One weather reading for the search bar. It is stored as JSON in the "latest_weather"
 * preference, so the bar can show the last known weather straight after a restart; a reading
 * without a condition (nothing stored yet, or unreadable) is invalid and shown as "?".
 */
public final class WeatherData {
    private final WeatherCondition condition;
    private final long updateTime;

    public WeatherData(final WeatherCondition condition, final long updateTime) {
        this.condition = condition;
        this.updateTime = updateTime;
    }

    public boolean isValid() {
        return condition != null;
    }

    public WeatherCondition getCondition() {
        return condition;
    }

    /**
     * When the reading was taken, in milliseconds since the epoch; 0 when unknown.
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Whether the reading falls in the night (20:00 to 6:00 local time), so the search bar shows
     * the moon rather than the sun for a clear sky. A reading of unknown time counts as now.
     */
    public boolean declared() {
        final java.util.Calendar calendar = java.util.Calendar.getInstance();
        if (updateTime > 0) {
            calendar.setTimeInMillis(updateTime);
        }
        final int hour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        return hour < 6 || hour >= 20;
    }

    /**
     * Names the main condition (the first id, see WeatherCondition) for the "label, Updated h:mm"
     * line; empty when there is none.
     */
    public String getLabel() {
        final int[] ids = condition != null ? condition.getConditionIds() : null;
        if (ids == null || ids.length == 0) {
            return "";
        }
        switch (ids[0]) {
            case 1: return "Clear";
            case 2: return "Cloudy";
            case 3: return "Foggy";
            case 4: return "Hazy";
            case 5: return "Icy";
            case 6: return "Rainy";
            case 7: return "Snowy";
            case 8: return "Stormy";
            case 9: return "Windy";
            default: return "";
        }
    }

    /**
     * Fills a format such as "%d°%c" with the whole-degree temperature and the unit letter.
     */
    public static String formatTemperature(final String format, final int temperature, final Character unit) {
        return String.format(Locale.getDefault(), format, temperature, unit);
    }

    public String toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put("time", updateTime);
            if (condition != null) {
                final JSONArray ids = new JSONArray();
                final int[] conditionIds = condition.getConditionIds();
                if (conditionIds != null) {
                    for (final int id : conditionIds) {
                        ids.put(id);
                    }
                }
                json.put("conditions", ids);
                json.put("celsius", (double) condition.getCelsius());
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        return json.toString();
    }

    /**
     * Reads what toJson wrote; null, empty or unreadable text gives an invalid reading.
     */
    public static WeatherData fromJson(final String text) {
        if (text == null || text.isEmpty()) {
            return new WeatherData(null, 0);
        }
        try {
            final JSONObject json = new JSONObject(text);
            final long time = json.optLong("time", 0);
            if (!json.has("conditions") || !json.has("celsius")) {
                return new WeatherData(null, time);
            }
            final JSONArray ids = json.getJSONArray("conditions");
            final int[] conditionIds = new int[ids.length()];
            for (int i = 0; i < conditionIds.length; i++) {
                conditionIds[i] = ids.getInt(i);
            }
            return new WeatherData(new WeatherCondition(conditionIds, (float) json.getDouble("celsius")), time);
        } catch (JSONException e) {
            ErrorLogger.log(e);
            return new WeatherData(null, 0);
        }
    }
}
