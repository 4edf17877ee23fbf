/*
 * Immutable record of app and device identifiers plus build and version strings, set once through
 * the constructor and read through public final fields. toString joins every field as name=value
 * pairs separated by commas and caches that text, which stays valid because no field can change
 * after construction.
 */
package app.launcher;

final class AppDeviceInfo {
  public final String appBundleId;
  public final String executionId;
  public final String installationId;
  public final String androidId;
  public final String advertisingId;
  public final Boolean limitAdTrackingEnabled;
  public final String betaDeviceToken;

  public final String buildId;
  public final String osVersion;
  public final String deviceModel;
  public final String appVersionCode;
  public final String appVersionName;
  /**
   * Holds the rendered text after the first toString call and stays null until then.
   */
  private String cachedString;

  public AppDeviceInfo(String appBundleId, String executionId, String installationId, String androidId, String advertisingId, Boolean limitAdTrackingEnabled, String betaDeviceToken, String buildId, String osVersion, String deviceModel, String appVersionCode, String appVersionName) {
    this.appBundleId = appBundleId;
    this.executionId = executionId;
    this.installationId = installationId;
    this.androidId = androidId;
    this.advertisingId = advertisingId;
    this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    this.betaDeviceToken = betaDeviceToken;
    this.buildId = buildId;
    this.osVersion = osVersion;
    this.deviceModel = deviceModel;
    this.appVersionCode = appVersionCode;
    this.appVersionName = appVersionName;
  }

  @Override
  public String toString() {
    // The text is built only on the first call and reused afterwards; null fields, including a
    // null limitAdTrackingEnabled, appear as the text null.
    if (cachedString == null) {
      cachedString = "appBundleId=" + appBundleId
      + ", executionId=" + executionId
      + ", installationId=" + installationId
      + ", androidId=" + androidId
      + ", advertisingId=" + advertisingId
      + ", limitAdTrackingEnabled=" + limitAdTrackingEnabled
      + ", betaDeviceToken=" + betaDeviceToken
      + ", buildId=" + buildId
      + ", osVersion=" + osVersion
      + ", deviceModel=" + deviceModel
      + ", appVersionCode=" + appVersionCode
      + ", appVersionName=" + appVersionName;
    }
    return cachedString;
  }
}
