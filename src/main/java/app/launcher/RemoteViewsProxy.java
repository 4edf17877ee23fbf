/*
 * A singleton Interceptor that puts the app widget service and remote views factories behind
 * dynamic proxies. A bindRemoteViewsService call gets its connection argument replaced by a Stub.
 * Once connected, the Stub forwards to the original connection, puts a proxy in place of the
 * connection's factory, and records factory to connection. If getViewAt on a proxy throws a
 * checked exception, it is logged and null is returned. A recorded connection with a registered
 * host is removed, and the host is told the error on its handler.
 */
package app.launcher;

import android.os.IBinder;
import android.os.RemoteException;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.WeakHashMap;

public class RemoteViewsProxy implements Interceptor {


    /**
     * Each proxy implements both interfaces, whatever its target.
     */
    static final Class<?>[] PROXY_INTERFACES = new Class<?>[]{
            ReflectionHelpers.AppWidgetServiceAccessor.appWidgetServiceClass,
            ReflectionHelpers.RemoteViewsFactoryAccessor.factoryInterface
    };

    /**
     * Values are WeakReferences, so a proxy can be collected and rebuilt by getProxy.
     */
    WeakHashMap<Object, Object> proxies = new WeakHashMap<>();
    WeakHashMap<Object, WeakReference<Object>> remoteViewsMap = new WeakHashMap<>();
    ProxyFactory proxyFactory = new ProxyFactory();

    static RemoteViewsProxy instance;

    public static RemoteViewsProxy getInstance() {
        if (instance == null) {
            instance = new RemoteViewsProxy();
        }
        return instance;
    }

    private RemoteViewsProxy() {
    }

    public Object getProxy(final Object target) {
        final Object cached = this.proxies.get(target);
        // A cleared reference is treated like a miss, and a new proxy is made.
        Object result = cached == null ? null : ((WeakReference<?>) cached).get();
        if (result == null) {
            result = this.proxyFactory.newProxy(target, this,
                    PROXY_INTERFACES);
            this.proxies.put(target, new WeakReference<Object>(result));
        }
        return result;
    }

    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        Object result;
        final Object[] args = invocation.getArguments();
        final Method method = invocation.getMethod();

        if ("getViewAt".equals(method.getName())) {
            try {
                // RemoteException and RuntimeException are rethrown unchanged; only other
                // throwables take the recovery path.
                result = invocation.proceed();
            } catch (RemoteException ex) {
                throw ex;
            } catch (RuntimeException ex) {
                throw ex;
            } catch (final Throwable ex) {
                ErrorLogger.log(ex);
                final Object remoteViewsFactory = invocation.getProxy();
                WeakReference<Object> rttmp = remoteViewsMap.get(remoteViewsFactory);
                final Object remoteViewsConnection = rttmp == null ? null : rttmp.get();
                if (remoteViewsConnection != null) {
                    // The entry and the registration are removed, so the same failure is not
                    // reported again through them.
                    remoteViewsMap.remove(remoteViewsFactory);
                    final LauncherWidgetHostView widgetHost = WatchdogListView.hostRegistry.lookup(remoteViewsConnection);
                    if (widgetHost != null) {
                        WatchdogListView.hostRegistry.unregister(remoteViewsConnection);
                        // Posted so reportError runs on the host's handler thread, not the binder
                        // thread.
                        widgetHost.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                widgetHost.reportError(ex);
                            }
                        });
                    }
                }
                // null takes the place of the failed view.
                result = null;
            }
        } else {
            if ("bindRemoteViewsService".equals(method.getName()) && (args.length == 3 || args.length == 4)) {
                // The connection argument is at index 3 on Lollipop and index 2 before it.
                final int pos = BuildVersionFlags.isLollipop ? 3 : 2;
                final IBinder rv = (IBinder) args[pos];
                args[pos] = new RemoteViewsAdapterConnection.Stub() {
                    @Override
                    public void onServiceConnected(IBinder service) {
                        try {
                            // The original connection is told first, so it has its factory before
                            // that factory is read and replaced with the proxy.
                            ReflectionHelpers.RemoteViewsConnectionAccessor.onServiceConnected(rv, service);
                            final Object factory = ReflectionHelpers.RemoteViewsFactoryAccessor.getRemoteViewsFactory(rv);
                            final Object proxyFactory = RemoteViewsProxy.this.getProxy(factory);
                            final WeakReference<Object> rttmp = RemoteViewsProxy.this.remoteViewsMap.get(factory);
                            // A new mapping is stored only when none exists or it points to
                            // another connection.
                            if (rttmp == null || rttmp.get() != rv) {
                                RemoteViewsProxy.this.remoteViewsMap.put(factory, new WeakReference<Object>(rv));
                            }
                            ReflectionHelpers.RemoteViewsFactoryAccessor.setRemoteViewsFactory(rv, proxyFactory);
                        } catch (Throwable ex) {
                            // Any failure goes to the default uncaught exception handler instead
                            // of leaving the callback.
                            final Thread currentThread = Thread.currentThread();
                            final Thread.UncaughtExceptionHandler ueh = Thread.getDefaultUncaughtExceptionHandler();
                            ueh.uncaughtException(currentThread, ex);
                        }
                    }

                    @Override
                    public void onServiceDisconnected() {
                        ReflectionHelpers.RemoteViewsConnectionAccessor.onServiceDisconnected(rv);
                    }
                };
            }
            result = invocation.proceed();
        }
        return result;
    }

}
