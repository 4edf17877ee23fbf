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
