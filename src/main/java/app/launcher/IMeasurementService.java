package app.launcher;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * The calls that an app's measurement client makes to the measurement service, across a binder.
 * The service lives in the Play services app, which is not here: a binder is taken only when it
 * carries this interface in this process (MeasurementServiceConnection).
 */
interface IMeasurementService extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.measurement.internal.IMeasurementService";

    String getAppInstanceId(AppMetadataParcel request) throws RemoteException;

    void logAppLaunch(AppMetadataParcel request) throws RemoteException;

    void setMeasurementEnabled(AppMetadataParcel request) throws RemoteException;

    void resetData(AppMetadataParcel request) throws RemoteException;

    void setUserAttribute(UserAttributeParcel attribute, AppMetadataParcel request) throws RemoteException;

    void setCurrentScreen(long screenId, String screenName, String screenClass, String packageName)
            throws RemoteException;

    List getUserProperties(AppMetadataParcel request, boolean includeInternal) throws RemoteException;

    List getUserProperties(String origin, String name, boolean includeInternal, AppMetadataParcel request)
            throws RemoteException;

    List getUserProperties(String appId, String origin, String name, boolean includeInternal)
            throws RemoteException;

    List getConditionalUserProperties(String origin, String name, AppMetadataParcel request)
            throws RemoteException;

    List getConditionalUserProperties(String appId, String origin, String name) throws RemoteException;
}
