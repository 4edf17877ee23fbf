/*
 * Reports the current screen to the measurement service together with the app's package name. A
 * null screen is sent as zero and two nulls; otherwise the screen object's three fields are passed
 * as they are.
 */
package app.launcher;

import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurement;

final class ScreenViewTask implements Runnable {
    private MeasurementImpl measurement;
    private AppMeasurement.oa screen;
    
    ScreenViewTask(MeasurementImpl m, AppMeasurement.oa s){
        this.measurement = m;
        this.screen = s;
    }
    @Override
    public final void run() {
    	    IMeasurementService service = this.measurement.service;
        if (service == null) {
            this.measurement.getAnalytics().error().log("Failed to send current screen to service");
        } else {
            try {
                if (this.screen == null) {
                    service.setCurrentScreen(0L, null, null, this.measurement.getContext().getPackageName());
                } else {
                    service.setCurrentScreen(this.screen.fb, this.screen.aB, this.screen.mK, this.measurement.getContext().getPackageName());
                }
                // Only a successful call reaches onServiceCallDone; a missing service or a
                // RemoteException is logged instead.
                this.measurement.onServiceCallDone();
            } catch (RemoteException e) {
                this.measurement.getAnalytics().error().log("Failed to send current screen to the service", e);
            }
        }
    }
}
