package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The measurement service as its clients (MeasurementImpl's tasks) call it: they hand it what the
 * app logs and read back what it keeps.
 */
interface IMeasurementService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    void logAppLaunch(AppMetadataParcel app) throws RemoteException;

    void setUserAttribute(UserAttributeParcel attribute, AppMetadataParcel app) throws RemoteException;

    void setMeasurementEnabled(AppMetadataParcel app) throws RemoteException;

    void resetData(AppMetadataParcel app) throws RemoteException;

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName) throws RemoteException;

    String getAppInstanceId(AppMetadataParcel app) throws RemoteException;

    List<UserAttributeParcel> getUserProperties(AppMetadataParcel app, boolean includeInternal) throws RemoteException;

    List<UserAttributeParcel> getUserProperties(String origin, String name, boolean includeInternal,
            AppMetadataParcel app) throws RemoteException;

    List<UserAttributeParcel> getUserProperties(String appId, String origin, String name, boolean includeInternal)
            throws RemoteException;

    List<DataRecord> getConditionalUserProperties(String origin, String name, AppMetadataParcel app)
            throws RemoteException;

    List<DataRecord> getConditionalUserProperties(String appId, String origin, String name) throws RemoteException;
}
