/*
 * Builds an AppDeviceInfo from the provider's identifiers and OS and model data, the build id read
 * through the context, and the version strings fixed at construction.
 */
package app.launcher;

import android.content.Context;

import java.util.Map;
import java.util.UUID;

class AppDeviceInfoFactory {
  private final DeviceInfoProvider infoProvider;
  private final String appVersionCode;
  private final String appVersionName;
  private final Context context;

  public AppDeviceInfoFactory(Context context, DeviceInfoProvider infoProvider, String appVersionCode, String appVersionName) {
    this.context = context;
    this.infoProvider = infoProvider;
    this.appVersionCode = appVersionCode;
    this.appVersionName = appVersionName;
  }

  public AppDeviceInfo create() {
    // The map is fetched once, so all three device ids come from the same map; a missing key gives
    // null for that field.
    Map<DeviceInfoProvider.DeviceIdType, String> deviceIds = infoProvider.getDeviceIdentifiers();

    // executionId is a new random UUID on every call, so two create calls give different
    // executionIds; betaDeviceToken is taken from the FONT_TOKEN entry.
    return new AppDeviceInfo(
        infoProvider.getAppBundleId(),
        UUID.randomUUID().toString(),
        infoProvider.getInstallationId(),
        deviceIds.get(DeviceInfoProvider.DeviceIdType.ANDROID_ID),
        deviceIds.get(DeviceInfoProvider.DeviceIdType.ANDROID_ADVERTISING_ID),
        infoProvider.isLimitAdTrackingEnabled(),
        deviceIds.get(DeviceInfoProvider.DeviceIdType.FONT_TOKEN),
        BuildInfo.getBuildId(context),
        infoProvider.getOsVersion(),
        infoProvider.getDeviceModel(),
        appVersionCode,
        appVersionName);
  }
}
