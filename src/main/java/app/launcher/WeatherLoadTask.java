package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

/**
 * One weather load: binds to the context manager (Awareness) service of the Play services app,
 * asks it for the weather and hands the reading, as WeatherData, to a WeatherSaveCallback. The
 * service answers through this pending-result stub; once the reading is stored, or the load has
 * failed, the task lets go of the service and tells the presenter that it is done.
 */
final class WeatherLoadTask extends ContextManagerPendingResultStub implements ServiceConnection {
    private static final String SERVICE_ACTION = "com.google.android.gms.contextmanager.service.ContextManagerService.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";

    private final Context context;
    private final WeatherIntents presenter;

    WeatherLoadTask(final Context context, final WeatherIntents presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * False when the service can't be bound (the Play services app is missing); then no load runs.
     */
    boolean start() {
        final Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        try {
            new ContextManagerServiceProxy(service).registerListener(this, context.getPackageName(), null, null,
                    new ContextParams(ContextParams.TYPE_WEATHER));
        } catch (RemoteException e) {
            ErrorLogger.log(e);
            finish();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }

    @Override
    public void onResult(final Status status, final ContextData data) {
        if (status.isSuccess() && data != null) {
            new WeatherSaveCallback(presenter, this::finish).onWeatherLoaded(new WeatherData(
                    new WeatherCondition(data.getConditions(), data.getCelsius()), data.getTime()));
        } else {
            ContextLog.logError("WeatherLoadTask", String.valueOf(status));
            finish();
        }
    }

    /**
     * The weather request is answered with ContextData only; any other answer ends the load.
     */
    @Override
    public void onResult(final Status status) {
        finish();
    }

    @Override
    public void onResult(final Status status, final DataHolder holder) {
        finish();
    }

    @Override
    public void onResult(final Status status, final DataHolder holder1, final DataHolder holder2) {
        finish();
    }

    @Override
    public void onResult(final Status status, final ContextBundle bundle) {
        finish();
    }

    @Override
    public void onResult(final Status status, final ContextResponse response) {
        finish();
    }

    @Override
    public void onResult(final Status status, final ContextItemList items) {
        finish();
    }

    private void finish() {
        context.unbindService(this);
        presenter.loadFinished();
    }
}
