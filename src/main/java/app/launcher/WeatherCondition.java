package app.launcher;

/**
 * The current conditions at the user's location: condition ids (1 clear, 2 cloudy, 3 foggy,
 * 4 hazy, 5 icy, 6 rainy, 7 snowy, 8 stormy, 9 windy; the first one is the main condition) and
 * the temperature, kept in Celsius and converted on request.
 */
public final class WeatherCondition {
    private final int[] conditionIds;
    private final float celsius;

    public WeatherCondition(final int[] conditionIds, final float celsius) {
        this.conditionIds = conditionIds;
        this.celsius = celsius;
    }

    public int[] getConditionIds() {
        return conditionIds;
    }

    float getCelsius() {
        return celsius;
    }

    /**
     * Rounded to whole degrees in the unit given by its TemperatureUnit code (2 Celsius,
     * 1 Fahrenheit).
     */
    public int getTemperature(final int unitCode) {
        if (unitCode == TemperatureUnit.FAHRENHEIT.code) {
            return Math.round(celsius * 9f / 5f + 32f);
        }
        return Math.round(celsius);
    }
}
