/*
 * Sends an app-launch notice to the measurement service, then passes the same request through
 * sendToService with no user attribute. Without a service the data is discarded and an error is
 * logged.
 */
package app.launcher;

import android.os.RemoteException;

final class AppLaunchTask implements Runnable {
    private MeasurementImpl measurement;
    private AppMetadataParcel request;
    
    AppLaunchTask(MeasurementImpl m, AppMetadataParcel r){
        this.measurement = m;
        this.request = r;
    }
    @Override
    public final void run() {
    	IMeasurementService service = this.measurement.service;
      if (service == null) {
          this.measurement.getAnalytics().error().log("Discarding data. Failed to send app launch");
          return;
      }
      try {
          service.logAppLaunch(this.request);
          this.measurement.sendToService(service, null, this.request);
          this.measurement.onServiceCallDone();
          return;
      } catch (RemoteException e) {
          this.measurement.getAnalytics().error().log("Failed to send app launch to the service", e);
          return;
      }
    }
}
