/*
 * Temperature units, each with an int code: Celsius 2, Fahrenheit 1.
 */
package app.launcher;

public enum TemperatureUnit {
	CELSIUS(2),
	FAHRENHEIT(1);

	public final int code;

	private TemperatureUnit(int code) {
		this.code = code;
	}
}
