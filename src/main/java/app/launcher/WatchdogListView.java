/*
 * List view for widget collections that reports problems to the enclosing LauncherWidgetHostView.
 * layoutChildren catches any throwable and forwards it to that host. On attach, the view finds the
 * host and registers it in a static weak map keyed by the remote adapter's service connection.
 * AnrCheckRunnable, when run, releases the adapter cache's index views and posts an ANR error
 * carrying its label to the host's handler.
 */
package app.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class WatchdogListView extends ListView {
    private static final int anrTimeoutMs = BuildVersionFlags.isJellyBean ? 5000 : 4000;
    
    private final PowerManager powerManager;
	/**
	 * Set on each attach. Until then it is null, and layout errors are swallowed without a report.
	 */
	private LauncherWidgetHostView anrListener;
	
	AnrCheckRunnable anrChecker = new AnrCheckRunnable(this);

    public WatchdogListView (Context context, AttributeSet attrs) {
        super(context, attrs);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
    }
    @Override
    public void layoutChildren() {
    	try {
    		// Any throwable from layout, including Errors, is kept from reaching the caller.
    		super.layoutChildren();
    	} catch(Throwable t) {
    	    if(anrListener != null)
    	        anrListener.reportError(t);
    	}
    };

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
    	return super.onTouchEvent(ev);
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	static final class AnrCheckRunnable implements Runnable {
		/**
		 * Held weakly so a pending check doesn't keep the list alive. Once the list is collected,
		 * run does nothing.
		 */
		WeakReference<WatchdogListView> listRef;
		/**
		 * Appended to the ANR message; null unless a caller sets it.
		 */
		String label = null;
		
		AnrCheckRunnable(WatchdogListView listView) {
			listRef = new WeakReference<WatchdogListView>(listView);
		}

		@Override
		public void run() {
			WatchdogListView view = listRef.get();
            if(view != null) {
			      // proactively break any pending layouts 
			      ReflectionHelpers.FixedSizeRemoteViewsCacheAccessor.releaseIndexRemoteViews(
			              ReflectionHelpers.RemoteViewsAdapterAccessor.getCache(view.getAdapter()));
				  final LauncherWidgetHostView host = view.anrListener;
                  // The error is posted to the host's handler. getHandler returns null when the
                  // host isn't attached, and then nothing is reported.
                  Handler handler = host.getHandler();
                  if(handler != null)
                      handler.post(new Runnable() {
    
                          @Override
                          public void run() {
                                host.reportError(new Throwable("ANR " + label));
                          }
                       });
			}
		}
	}
    static WeakHostMap hostRegistry = new WeakHostMap();

	static final class WeakHostMap {
		/**
		 * Keys are weak and hosts are held through WeakReference, so the registry keeps neither
		 * alive. lookup returns null once the host is gone.
		 */
		private WeakHashMap<Object, WeakReference<LauncherWidgetHostView>> entries =
				new WeakHashMap<Object, WeakReference<LauncherWidgetHostView>>();

		public void register(Object key, LauncherWidgetHostView host) {
			entries.put(key, new WeakReference<LauncherWidgetHostView>(host));
		}

		public void unregister(Object key) {
			entries.remove(key);
		}

		public LauncherWidgetHostView lookup(Object key) {
			WeakReference<LauncherWidgetHostView> ref = entries.get(key);
			if (ref != null) {
				return ref.get();
			} else {
				return null;
			}
		}
	}
    @Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		anrListener = LauncherWidgetHostView.findHostView(getParent());
		// The registry key is the remote adapter's service connection, read through reflection, so
		// code holding that connection can find this list's host.
		Object serviceConnection = ReflectionHelpers.RemoteViewsAdapterAccessor.getServiceConnection(ReflectionHelpers.AbsListViewAccessor.getRemoteAdapter(this));
		hostRegistry.register(serviceConnection, anrListener);
	}

}
