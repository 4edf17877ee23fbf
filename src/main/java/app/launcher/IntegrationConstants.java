/*
 * Holds two fixed strings, a first-run preference key and a logging tag, exposed only through
 * static getters.
 */
package app.launcher;

public final class IntegrationConstants {
  private static String firstRunKey = "first_run";
  private static String tag = "Nova.Integrations";

  public static final String getFirstRunKey() {
    return firstRunKey;
  }

  public static final String getTag() {
    return tag;
  }
}
