/*
 * Keeps a bound IHotwordService told whether this launcher's package is active, driven by two
 * flags: screen on and assistant enabled. Each setter records its flag and queues the shared
 * update runnable on the launcher's background handler. The first pass binds to the service.
 * onServiceConnected then stores the binder and reschedules, and that later pass calls
 * setPackageActive. The runnable's synchronized run(), the connection callbacks and unbind all
 * lock on the runnable, so service, bound and registered change together. A failed bind clears
 * canBind and ends all later updates.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qualemex.launcher.NovaLauncher;

public class HotwordServiceController {
    IHotwordService service;
    boolean screenOn = false;
    boolean assistantEnabled = false;
    /**
     * Cleared once bindService returns false, and nothing in this class sets it back, so every
     * later pass returns at once.
     */
    boolean canBind = true;
    boolean bound = false;
    /**
     * True after setPackageActive(..., true) succeeded, until a false call, a disconnect or unbind
     * clears it.
     */
    boolean registered = false;
    final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder b) {
            // Same monitor as the synchronized run() below, so the binder is not replaced in the
            // middle of an update pass.
            synchronized (updateRunnable) {
                service = IHotwordService.Stub.asInterface(b);
            }
            // Runs the update again now that the binder exists; this second pass is the one that
            // registers.
            scheduleUpdate();
        }

        @Override
        public void onServiceDisconnected(final ComponentName componentName) {
            synchronized (updateRunnable) {
                // The binding itself is still held, so bound stays set for unbind.
                service = null;
                registered = false;
            }
        }
    };
    final Context context;
    private Runnable updateRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            if (!canBind) {
                return;
            }
            // With both flags set, the first pass binds, and the pass queued by onServiceConnected
            // registers; once registered, further passes do nothing.
            if (assistantEnabled && screenOn) {
                if (!registered) {
                    if (screenOn && !bound) {
                        if (!bound) {
                            final Intent intent = new Intent("com.google.android.googlequicksearchbox.HOTWORD_SERVICE");
                            intent.setPackage("com.google.android.googlequicksearchbox");
                            // Flag 1 is Context.BIND_AUTO_CREATE. A true result only means the
                            // connection is pending, so service stays null until
                            // onServiceConnected.
                            if (context.bindService(intent, connection, 1)) {
                                bound = true;
                            } else {
                                bound = false;
                                canBind = false;
                            }
                        }
                    } else if (service != null) {
                        try {
                            service.setPackageActive(context.getPackageName(), true);
                            registered = true;
                        } catch (RemoteException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
            else if (registered && service != null) {
                try {
                    service.setPackageActive(context.getPackageName(), false);
                    registered = false;
                } catch (RemoteException e) {
                    ErrorLogger.log(e);
                }
            }
        }
    };
    private DelayedHandler handler;

    /**
     * The launcher is both the context used for binding and the source of the background handler
     * that runs every update.
     */
    public HotwordServiceController(final NovaLauncher novaLauncher) {
        context = novaLauncher;
        handler = novaLauncher.getBackgroundHandler();
    }

    public void setScreenOn(final boolean screenOn) {
        this.screenOn = screenOn;
        scheduleUpdate();
    }

    public void setAssistantEnabled(final boolean assistantEnabled) {
        this.assistantEnabled = assistantEnabled;
        scheduleUpdate();
    }

    public void unbind() {
        // Clears the binding state as one unit under the update lock, so a queued pass sees either
        // the old binding or none; does nothing if no bind succeeded.
        synchronized (updateRunnable) {
            if (bound) {
                context.unbindService(connection);
                bound = false;
                service = null;
                registered = false;
            }
        }
    }

    void scheduleUpdate() {
        handler.schedule(updateRunnable);
    }
}
