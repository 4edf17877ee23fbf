package app.launcher;

import java.util.Map;

/**
 * The identifiers of the app and device that AppDeviceInfoFactory puts into each AppDeviceInfo.
 */
interface DeviceInfoProvider {
    enum DeviceIdType {
        ANDROID_ID,
        ANDROID_ADVERTISING_ID,
        FONT_TOKEN
    }

    /** Only the identifiers that could be read. */
    Map<DeviceIdType, String> getDeviceIdentifiers();

    String getAppBundleId();

    String getInstallationId();

    /** Null when the advertising settings could not be read. */
    Boolean isLimitAdTrackingEnabled();

    String getOsVersion();

    String getDeviceModel();
}
