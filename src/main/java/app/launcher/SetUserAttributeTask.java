/*
 * Forwards a user attribute and the request metadata to the service through sendToService,
 * replacing the attribute with null when the clear flag is true. A missing service discards the
 * data and logs an error.
 */
package app.launcher;

final class SetUserAttributeTask implements Runnable {
    private MeasurementImpl measurement;
    private boolean clearValue;
    private UserAttributeParcel attribute;
    private AppMetadataParcel request;
    
    SetUserAttributeTask(MeasurementImpl m, boolean b, UserAttributeParcel a, AppMetadataParcel r){
        this.measurement = m;
        this.clearValue = b;
        this.attribute = a;
        this.request = r;
    }
    @Override
    public final void run() {
    	    IMeasurementService service = this.measurement.service;
        if (service == null) {
            this.measurement.getAnalytics().error().log("Discarding data. Failed to set user attribute");
        } else {
            this.measurement.sendToService(service, this.clearValue ? null : this.attribute, this.request);
            this.measurement.onServiceCallDone();
        }
    }
}
