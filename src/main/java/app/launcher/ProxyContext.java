/*
 * Wraps a context so that it, and each package context made from it, inflates views and hands out
 * services in its own way. createPackageContext and createPackageContextAsUser wrap any
 * non-ProxyContext result in a new ProxyContext with the same flag and package name.
 * getSystemService returns one cached LayoutInflater cloned into this context. Its factory builds
 * WatchdogListView for "ListView" tags when Compat enables it, and UriImageView for "ImageView"
 * tags. On Lollipop, the first app widget lookup replaces the service inside AppWidgetManager with
 * a RemoteViewsProxy proxy.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

@SuppressLint("InlinedApi")
public class ProxyContext extends ContextWrapper {

    private final Object inflaterLock = new Object();
    /**
     * Passed to each UriImageView this inflater creates, and copied unchanged into derived
     * contexts.
     */
    private final boolean isPackageProxy;
    private final String packageName;
    private ProxyContext wrapper;
    /**
     * Set once setService succeeds; later lookups then take the plain path.
     */
    private boolean appWidgetBound = false;

    public ProxyContext(Context base, String packageName) {
        super(base);

        this.isPackageProxy = false;
        this.packageName = packageName;
    }

    private ProxyContext(Context base, boolean isPackageProxy, String packageName) {
        super(base);

        this.isPackageProxy = isPackageProxy;
        this.packageName = packageName;
    }


    @Override
    public String toString() {
        return "ProxyContext(" + isPackageProxy + " " + hashCode() + " " + wrapper + ")";
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        final Context wrapped = super.createPackageContext(packageName, flags);
        ProxyContext result;
        // A result that is already a ProxyContext is returned as is, so contexts are not wrapped
        // twice.
        if (!(wrapped instanceof ProxyContext)) {
            result = new ProxyContext(wrapped, this.isPackageProxy, this.packageName);
        } else result = (ProxyContext) wrapped;
        return result;
    }

    @TargetApi(17)
    @Override
    public Context createPackageContextAsUser(String packageName, int flags, UserHandle user) throws PackageManager.NameNotFoundException {
        // Goes through the reflection helper on the base context, not through super.
        final Context context = ReflectionHelpers.PackageContextAccessor.createPackageContextAsUser(this.getBaseContext(), packageName, flags, user);
        ProxyContext result;
        if (!(context instanceof ProxyContext)) {
            result = new ProxyContext(context, this.isPackageProxy, this.packageName);
        } else result = (ProxyContext) context;
        return result;
    }

    LayoutInflater inflater = null;

    @Override
    public Object getSystemService(String name) {
        Object result;
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                // Created on first request and reused; cloneInContext(this) gives inflated views
                // this context, so their own service lookups come back here.
                inflater = LayoutInflater.from(this.getBaseContext()).cloneInContext(this);
                inflater.setFactory(new LayoutInflater.Factory() {
                    @Override
                    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
                        // Returning null lets the inflater create every other tag the usual way.
                        View result = null;
                        if ("ListView".equals(name) && Compat.isListViewWatchdogEnabled()) {
                            // An existing ProxyContext is reused; otherwise the view's context is
                            // wrapped with this package name.
                            final ProxyContext wrapper = !(context instanceof ProxyContext) ? new ProxyContext(context, ProxyContext.this.packageName) : (ProxyContext) context;
                            result = new WatchdogListView(wrapper, attrs);

                        } else if ("ImageView".equals(name)) {
                            final UriImageView iv = new UriImageView(context, attrs, ProxyContext.this.isPackageProxy);
                            if (ProxyContext.this.packageName != null) {
                                // UriImageView keeps its placeholder for packages that start with
                                // either of two fixed prefixes.
                                if (ProxyContext.this.packageName.startsWith("com.qualemex.") || ProxyContext.this.packageName.startsWith("cloudtv.")) {
                                    iv.keepPlaceholder = true;
                                }
                            }
                            result = iv;
                        }
                        return result;
                    }
                });

            }
            result = inflater;
        } else if (BuildVersionFlags.isLollipop && "appwidget".equals(name) && !appWidgetBound) {
            // The caller still gets the usual manager; only the service object inside it is
            // swapped.
            result = super.getSystemService(name);
            final AppWidgetManager appWidgetManager = (AppWidgetManager) result;
            final RemoteViewsProxy proxyHelper = RemoteViewsProxy.getInstance();
            final Object service = ReflectionHelpers.AppWidgetServiceAccessor.getService(appWidgetManager);
            // If no service is found or setService fails, appWidgetBound stays false and the next
            // lookup tries again.
            if (service != null) {
                appWidgetBound = ReflectionHelpers.AppWidgetServiceAccessor.setService(appWidgetManager, proxyHelper.getProxy(service));
            }
        } else result = super.getSystemService(name);

        return result;
    }


}
