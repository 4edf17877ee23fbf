/*
 * Hosts one app widget inside the launcher and keeps the widget's failures from spreading. Drawing
 * and update errors go to reportError, which strips the widget's views and asks the launcher to
 * show the crash, while visibility and detach errors are only logged. Touches pass through
 * WidgetTouchHandler, which owns long-press detection, and the drag layer's touch-complete
 * callback cancels presses that never fired. Widget updates are applied at once on the main thread
 * or, while UiLock is held, queued in pendingUpdates and flushed by a PendingUpdateTask once the
 * lock goes idle. Auto-advancing child views are ticked on a schedule shared through a static set
 * of widget ids.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Advanceable;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;
import com.qualemex.launcher.NovaLauncher;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class LauncherWidgetHostView extends AppWidgetHostView implements DragLayer.TouchCompleteListener, PositionProvider {

	protected Launcher launcher;
	private Compat host;
	private WidgetTouchHandler touchHandler;
	LayoutInflater inflater;
	private DragLayer dragLayer;
	/**
	 * True only while super.setAppWidget runs, so setPadding can tell the padding applied for a
	 * new widget apart from later calls.
	 */
	private boolean applyingPadding = false;
	/**
	 * Last padding recorded during setAppWidget; getDefaultPadding hands out this same Rect, not a
	 * copy.
	 */
	private final Rect defaultPadding = new Rect();


	public LauncherWidgetHostView(Context context, Launcher launcher, Compat host) { 
		super(context);

		this.launcher = launcher;
		this.host = host;
		this.touchHandler = new WidgetTouchHandler(this);
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dragLayer = launcher.getDragLayer();
		// On Android O and later, the base view can inflate RemoteViews on this executor instead
		// of the main thread.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) setExecutor(Utilities.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		// A SecurityException thrown by the widget's views during visibility dispatch is reported
		// rather than propagated into the launcher.
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (SecurityException ex) {
			ErrorLogger.reportError(ex);
		}
	}

	@Override
	protected View getErrorView() {
		// Inflated with this view supplying layout params but without attaching it.
		return inflater.inflate(R.layout.appwidget_error, this, false);
	}

	/**
	 * Compares the current configuration orientation with the one recorded by updateOrientation at
	 * the last applied update; before any update the recorded value is 0.
	 */
	public boolean hasOrientationChanged() {
		int orientation = launcher.getResources().getConfiguration().orientation;
		return this.orientation != orientation;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		// A new gesture first drops any long press left from the previous one, then registers this
		// view so the drag layer reports when the gesture ends.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchHandler.cancelLongPress();
            dragLayer.setTouchCompleteListener(this);
		}

		// Once the handler has fired a long press, the rest of the gesture is intercepted (true)
		// so the widget's children stop seeing it; otherwise the handler only watches and children
		// keep receiving events.
		if (touchHandler.hasPerformedLongPress()) {
			touchHandler.cancelLongPress();
		} else {
			touchHandler.onTouchEvent(ev);
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                // For these two provider packages, lifting a finger tells the gesture handler that
                // the touch was over this widget.
                if ("com.example.dialer".equals(getAppWidgetProviderPackageName()) ||
                        "com.example.dialer.pro".equals(getAppWidgetProviderPackageName())) {
                    launcher.getGestureHandler().setIsOverWidget(this);
                }
            }
			intercept = false;
		}

		return intercept;
	}

    private String getAppWidgetProviderPackageName() {
        // Empty string when there is no provider info, so the equality checks never compare
        // against null.
        return getAppWidgetInfo() != null && getAppWidgetInfo().provider != null ?
                getAppWidgetInfo().provider.getPackageName() : "";
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
		// The handler sees every event this view receives, but false is returned, so this view
		// never claims the gesture.
		touchHandler.onTouchEvent(ev);
		return false;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		touchHandler.cancelLongPress();
	}

	@Override
	public void onTouchComplete() {
        // Called by the drag layer at the end of a gesture; a pending long press that has not
        // fired is cancelled, and one that has fired is left alone.
        if (!touchHandler.hasPerformedLongPress()) touchHandler.cancelLongPress();
    }

	@Override
	public int getDescendantFocusability() {
		// Focus never reaches the widget's children.
		return FOCUS_BLOCK_DESCENDANTS;
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Every call applies the padding, but only calls made inside setAppWidget are recorded as
		// the default.
		if(applyingPadding) {
			defaultPadding.set(left, top, right, bottom);
		}
		super.setPadding(left, top, right, bottom);
	}

	public Rect getDefaultPadding() {
		return defaultPadding;
	}

	@Override
	public void setAppWidget(int appWidgetId, AppWidgetProviderInfo info) {
		// Brackets super.setAppWidget so any padding it applies is captured by setPadding.
		applyingPadding = true; 
		super.setAppWidget(appWidgetId, info);
		applyingPadding = false; 
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		// Long clicks are detected by the touch handler, not by View's own machinery, so the
		// listener is handed to it; isLongClickable reports true regardless.
		touchHandler.setLongClickListener(listener);
	}

	@Override
	public boolean isLongClickable() {
		return true; 
	}

	@Override
	public float[] getPosition(Launcher launcher) {
		AppWidgetProviderInfo info = getAppWidgetInfo();
		if (info == null) {
			// With no provider info, a fixed {1, 1} is returned.
			return new float[] {1, 1};
		}
		return Launcher.getAppWidgetPosition(launcher, info);
	}

	public LauncherAppWidgetInfo getInfo() {
		final Object tag = getTag();
		// Null when the tag is unset or of another type.
		return (tag instanceof LauncherAppWidgetInfo) ? ((LauncherAppWidgetInfo)tag) : null;
	}

	public void reportError(Throwable t) {
		// Clearing adapters also removes every child view, so the broken content is gone before
		// the crash is shown.
		clearAdapters(this);
		System.gc();

		final LauncherAppWidgetInfo info = getInfo();
		// Label and provider come from the launcher's stored info first, falling back to the
		// provider in the widget's own AppWidgetProviderInfo; cn may stay null, which
		// describeError prints as "null".
		final String label = info != null ? info.toString() : "AppWidget(null)";
		ComponentName cn = info != null ? info.provider : null;
		if (null == cn) {
			AppWidgetProviderInfo appWidgetInfo = getAppWidgetInfo();
			if (null != appWidgetInfo) cn = appWidgetInfo.provider;
		}

		// An index error is logged with a hint about getViewTypeCount, and out-of-memory requests
		// another collection first. Any other error also reports its cause and that cause's cause,
		// going two levels deep at most.
		if (t instanceof ArrayIndexOutOfBoundsException) {
			IntentLogger.error("Nova.AppWidget", label + " is your getViewTypeCount() correct?\n"
					+ describeError(cn, t));
		} else if (t instanceof OutOfMemoryError) {
			System.gc();
			IntentLogger.error("Nova.AppWidget", describeError(cn, t));
		} else {
            IntentLogger.error("Nova.AppWidget", describeError(cn, t));
            if (t.getCause() != null) {
                ErrorLogger.reportError(t.getCause());
                if (t.getCause().getCause() != null) {
                    ErrorLogger.reportError(t.getCause().getCause());
                }
            }
        }
		((NovaLauncher)launcher).showWidgetCrash(info, this, t);
	}

	private static void clearAdapters(ViewGroup v) {
		// Iterating from the last child down keeps the indices of children not yet visited stable
		// while each visited one is removed.
		for (int i = v.getChildCount() - 1; i >= 0; i--) {
			View child = v.getChildAt(i);
			if (child instanceof AbsListView) {
				final Adapter a = ((AbsListView) child).getAdapter();
				((AbsListView) child).setAdapter(null);
				// When Compat is available and the platform is not flagged as Jelly Bean, a
				// remote-views adapter's worker thread is quit after the adapter is detached.
				if (Compat.isAvailable() && !BuildVersionFlags.isJellyBean && ReflectionHelpers.RemoteViewsAdapterAccessor.isRemoteViewsAdapter(a)) {
					ReflectionHelpers.RemoteViewsAdapterAccessor.getWorkerThread(a).quit();
				}
			} else if (child instanceof AdapterViewAnimator) {
				final Adapter a = ((AdapterViewAnimator) child).getAdapter();
				((AdapterViewAnimator) child).setAdapter(null);
				if (Compat.isAvailable() && !BuildVersionFlags.isJellyBean && ReflectionHelpers.RemoteViewsAdapterAccessor.isRemoteViewsAdapter(a)) {
					ReflectionHelpers.RemoteViewsAdapterAccessor.getWorkerThread(a).quit();
				}
			} else if (child instanceof AdapterView) {
				// other adapter views are not descended into
			} else if (child instanceof ViewGroup) {
				// Plain containers are emptied recursively before being removed themselves; other
				// AdapterViews are removed without detaching their adapters.
				clearAdapters((ViewGroup) child);
			}
			// Every child is removed, whatever its type.
			v.removeView(child);
		}
	}

	@Override
	public boolean drawChild(Canvas canvas, View child, long drawingTime) {
		try {
			// Any Throwable while drawing a child, errors included, becomes a widget crash, and
			// false is returned.
			return super.drawChild(canvas,child, drawingTime);
		} catch (Throwable t) {
			reportError(t);
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Below 10% alpha the event reaches no child and false is returned; otherwise children get
		// it and true is returned whatever they did, so the parent treats it as consumed.
		if (getAlpha() < 0.1f) {
			// App widget is faded out, don't let touches go through to it  
			return false;
		} else {
            super.dispatchTouchEvent(ev);
			return true;
		}
	}

	/**
	 * Set only while an update is being applied on the main thread, so views inflated inside
	 * super.updateAppWidget can find their host before they have a parent.
	 */
	private static LauncherWidgetHostView currentHostView = null;
	public static LauncherWidgetHostView getCurrentHostView() {
		return currentHostView;
	}

	public static LauncherWidgetHostView findHostView(ViewParent p) {
		// Walks up the parent chain; reaching the top without a host falls back to the view being
		// updated, which is null outside applyUpdate.
		if (p == null) return getCurrentHostView();
		if (p instanceof LauncherWidgetHostView) {
			return ((LauncherWidgetHostView) p);
		} else {
			return findHostView(p.getParent());
		}
	}

	private void applyUpdate(final RemoteViews views) {
		// Updates always run on the main thread: other threads repost here, and the update is
		// dropped if the view has no handler yet.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			if (getHandler() != null) {
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						applyUpdate(views);
					}
				});
			}
		} else {
			try {
				// currentHostView is cleared in finally, so it never outlives this call even when
				// the update throws.
				currentHostView = this;
				updateOrientation();
				super.updateAppWidget(views);
			} catch (Throwable t) {
				reportError(t);
			} finally {
				currentHostView = null;
			}
			// New content may add or remove the auto-advance view, so advancing is re-evaluated
			// after each update.
			refreshAdvancing();
		}
	}

	/**
	 * Non-null while a task is waiting; updateAppWidget uses it to keep queuing until the flush
	 * runs.
	 */
	AsyncTask<Void, Void, Void> pendingUpdateTask = null;
	/**
	 * Updates held back while the UI lock was busy, applied in arrival order.
	 */
	ArrayList<RemoteViews> pendingUpdates = new ArrayList<>();

	static class PendingUpdateTask extends AsyncTask<Void, Void, Void> {
		/**
		 * A weak reference, so a waiting task does not keep a discarded host view alive.
		 */
		private WeakReference<LauncherWidgetHostView> hostRef;
		PendingUpdateTask(LauncherWidgetHostView aHost) {
			hostRef = new WeakReference<>(aHost);
		}

		@Override
		protected Void doInBackground(Void... params) {
            // Blocks a background thread until UiLock reports idle; an interrupt ends the wait
            // early and the updates are applied anyway.
            awaitPendingUpdate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after the wait, so applyUpdate applies directly instead of
			// reposting.
			applyPendingUpdates();
		}

		protected void awaitPendingUpdate() {
			try {
				UiLock.waitForIdle("pendingWidgetUpdate");
			} catch (InterruptedException ex) {
				// no matter
			}
		}
		protected void applyPendingUpdates() {
			LauncherWidgetHostView host = hostRef.get();
			if (host != null) {
				// If the host is gone, nothing is applied and its queue is left as is.
				final int N = host.pendingUpdates.size();
				for (int i = 0; i < N; i++) {
					host.applyUpdate(host.pendingUpdates.get(i));
				}
				// Resetting the task field lets the next locked update start a fresh task.
				host.pendingUpdates.clear();
				host.pendingUpdateTask = null;
			}
		}
	}

	/**
	 * Decides whether two RemoteViews action lists can replace each other. Both null counts as
	 * equivalent, but a single null does not. Otherwise both must be ArrayLists of the same length
	 * whose actions match pairwise by class and target view id, plus method name for the two
	 * reflection kinds. Argument values are never compared, so lists setting different text on the
	 * same view match. Any action of another kind makes the lists non-equivalent.
	 */
	private static final boolean areEquivalent(Object a, Object b) {
		if (a == b || a == null || b == null) return a == b;
		if (a.getClass() != b.getClass()) {
			IntentLogger.verbose("Nova.AppWidget", "Not equivalent because " + a.getClass() + " != " + b.getClass());
			return false;
		}
		if (!(a instanceof ArrayList)) {
			IntentLogger.verbose("Nova.AppWidget", "Not equivalent because " + a + " not instanceof ArrayList<?>");
			return false;
		}
		final ArrayList aActions = ((ArrayList) a);
		final ArrayList bActions = ((ArrayList) b);
		final int N = aActions.size();

		if (bActions.size() != N) {
			IntentLogger.verbose("Nova.AppWidget", "Not equivalent because " + bActions.size() + " != " + N);
			return false;
		}

		for (int i = 0; i < N; i++) {
			final Object aAction = aActions.get(i);
			final Object bAction = bActions.get(i);

			// Null entries in the same slot match each other.
			if (aAction == null && bAction == null) continue;
			if (aAction == null || bAction == null) {
				IntentLogger.verbose("Nova.AppWidget", "not equivalent because null in " + aAction + " or " + bAction);
				return false;
			}
			if (aAction.getClass() != bAction.getClass()) {
				IntentLogger.verbose("Nova.AppWidget", "not equiv because " + aAction.getClass() + " != " + bAction.getClass());
				return false;
			}

			// Action kinds are recognised through ReflectionHelpers accessors, and only these four
			// kinds can match.
			if (ReflectionHelpers.RemoteViewsAccessor.ReflectionActionAccessor.isReflectionAction(aAction)) {
				final int aViewId = ReflectionHelpers.RemoteViewsAccessor.ReflectionActionAccessor.getViewId(aAction);
				final int bViewId = ReflectionHelpers.RemoteViewsAccessor.ReflectionActionAccessor.getViewId(bAction);
				if (aViewId != bViewId) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because " + aViewId + " != " + bViewId);
					return false;
				}
				String aMethodName = ReflectionHelpers.RemoteViewsAccessor.ReflectionActionAccessor.getMethodName(aAction);
				String bMethodName = ReflectionHelpers.RemoteViewsAccessor.ReflectionActionAccessor.getMethodName(bAction);
				if (!java.util.Objects.equals(aMethodName, bMethodName)) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because !Objects.equals " + aMethodName + " " + bMethodName);
					return false;
				}

			} else if (ReflectionHelpers.RemoteViewsAccessor.BitmapReflectionActionAccessor.isBitmapReflectionAction(aAction)) {
				final int aViewId = ReflectionHelpers.RemoteViewsAccessor.BitmapReflectionActionAccessor.getViewId(aAction);
				final int bViewId = ReflectionHelpers.RemoteViewsAccessor.BitmapReflectionActionAccessor.getViewId(bAction);
				if (aViewId != bViewId) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because " + aViewId + " != " + bViewId);
					return false;
				}

				String aMethodName = ReflectionHelpers.RemoteViewsAccessor.BitmapReflectionActionAccessor.getMethodName(aAction);
				String bMethodName = ReflectionHelpers.RemoteViewsAccessor.BitmapReflectionActionAccessor.getMethodName(bAction);
				if (!java.util.Objects.equals(aMethodName, bMethodName)) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because !Objects.equals " + aMethodName + " " + bMethodName);
					return false;
				}

			} else if (ReflectionHelpers.RemoteViewsAccessor.SetRemoteViewsAdapterIntentAccessor.isSetRemoteViewsAdapterIntent(aAction)) {
				final int aViewId = ReflectionHelpers.RemoteViewsAccessor.SetRemoteViewsAdapterIntentAccessor.getViewId(aAction);
				final int bViewId = ReflectionHelpers.RemoteViewsAccessor.SetRemoteViewsAdapterIntentAccessor.getViewId(bAction);
				if (aViewId != bViewId) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because " + aViewId + " != " + bViewId);
					return false;
				}

			} else if (ReflectionHelpers.RemoteViewsAccessor.SetOnClickPendingIntentAccessor.isSetOnClickPendingIntent(aAction)) {
				final int aViewId = ReflectionHelpers.RemoteViewsAccessor.SetOnClickPendingIntentAccessor.getViewId(aAction);
				final int bViewId = ReflectionHelpers.RemoteViewsAccessor.SetOnClickPendingIntentAccessor.getViewId(bAction);
				if (aViewId != bViewId) {
					IntentLogger.verbose("Nova.AppWidget", "not equiv because " + aViewId + " != " + bViewId);
					return false;
				}
			} else {
				return false;
			}
		}

		IntentLogger.verbose("Nova.AppWidget", "equiv because why not");

		return true;
	}

    @Override
    public void updateAppWidget(RemoteViews views) {
		// The host is told of every non-null update, whether it is applied now or queued.
		if (views != null) host.onWidgetUpdate();
        // Updates are queued when the localFlag preference is on and either a flush is already
        // pending, so later updates cannot overtake queued ones, or a non-null update arrives on
        // the main thread while UiLock is held.
        if (BadgePrefs.DEFAULT.localFlag && (pendingUpdateTask != null || (views != null && UiLock.isLocked() && UiLock.isMainThread()))) {
            IntentLogger.verbose("Nova.UiLock", "waiting for updateAppWidget " + getAppWidgetInfo().provider.getPackageName());

            final int pendingUpdatesSize = pendingUpdates.size();
            if (pendingUpdatesSize > 0) {
				// A single queued update whose actions are equivalent to the new one is dropped,
				// leaving only the new one queued.
				if (pendingUpdatesSize == 1
						&& areEquivalent(ReflectionHelpers.RemoteViewsAccessor.getActions(pendingUpdates.get(0)), ReflectionHelpers.RemoteViewsAccessor.getActions(views))) {
					pendingUpdates.clear();
				} else if (pendingUpdates.size() >= 3 && UiLock.isMainThread()) {
                    for (int i = 0; i < pendingUpdates.size(); i++) {
                        applyUpdate(pendingUpdates.get(i));
                    }
                    pendingUpdates.clear();
                    pendingUpdateTask = null;
                    applyUpdate(views);
					IntentLogger.warn("Nova.AppWidget",
							"Exceed pending update limit for widget " + (getAppWidgetInfo() != null ? getAppWidgetInfo().provider : null));
                    return;
                }
            }
            pendingUpdates.add(views);

            // Only one task is started at a time; further updates join its queue.
            if (null == pendingUpdateTask) {
                pendingUpdateTask = new PendingUpdateTask(this).execute();
            }
        } else {
            // Applying directly also discards anything still queued.
            pendingUpdates.clear();
            applyUpdate(views);
        }
    }

	/**
	 * Builds a label such as "v2.1 (45)", or "v(45)" when there is no version name; it is empty
	 * when cn is null or the package is not installed.
	 */
	public static final String getVersionLabel(ComponentName cn) {
		final Context context = LauncherAppState.getInstance().getAppContext();
		String versionLabel = "";
		if (null == cn) return "";
		try {
			PackageInfo installedPackageInfo = context.getPackageManager().getPackageInfo(cn.getPackageName(), 0);
			if (null == installedPackageInfo.versionName) {
				versionLabel = "v(" + installedPackageInfo.versionCode + ")";
			} else {
				versionLabel = "v" + installedPackageInfo.versionName + " (" + installedPackageInfo.versionCode + ")";
			}
		} catch (PackageManager.NameNotFoundException ex) {
			// sorry, no version info for you
		}
		return versionLabel;
	}

	public static final String describeError(ComponentName cn, Throwable t) {
		// The result is the short component name, the version label and ": ", followed by the
		// stack trace, with both parts written into one StringWriter.
		String flatCn = cn == null ? "null" : cn.flattenToShortString();
		Writer str = new StringWriter();
		PrintWriter out = new PrintWriter(str);
		try {
			str.append(flatCn).append(" ").append(getVersionLabel(cn)).append(": ");
		} catch (IOException e) {
			ErrorLogger.reportError(e);
		}
		ErrorLogger.printStackTrace(t, out);
		return str.toString();
	}


	/**
	 * Causes the permission prompt button to be drawn.
	 */
	@SuppressLint("NewApi")
	public void setNeedStoragePermission(boolean showPrompt) {
		// False does nothing, and an existing button is not removed.
		if (!showPrompt) return;
		// An icon-only 40dp square button pinned to the bottom end corner; tapping it opens a
		// dialog whose positive button asks the launcher for storage permission.
		Button btn = new Button(host.launcher);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                new MaterialDialog.Builder(host.launcher)
						.theme(Theme.LIGHT)
						.content("This widget is attempting to load images from your device storage, Nova Launcher requires additional permission to do so.")
                        .negativeText(R.string.cancel)
						.positiveText(R.string.ok)
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								((NovaLauncher)host.launcher).requestStoragePermission();
							}
						})
                        .show();
			}
		});
		btn.setGravity(Gravity.CENTER);
		btn.setTextAlignment(TEXT_ALIGNMENT_CENTER);
		// Empty text at size 0 leaves only the top compound drawable visible.
		btn.setText("");
		btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sd_permission, 0, 0);
		btn.setBackgroundResource(R.drawable.btn_mtrl_noinset);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0);
		btn.setMaxLines(1);
		btn.setSingleLine();
		btn.setPadding(btn.getPaddingLeft(), DimenUtils.dpToPx(10), btn.getPaddingRight(), DimenUtils.dpToPx(10));
		btn.setCompoundDrawablePadding(0);
		LayoutParams lp = new FrameLayout.LayoutParams(DimenUtils.dpToPx(40), DimenUtils.dpToPx(40));
		lp.gravity = Gravity.BOTTOM | Gravity.END;
		// addView also triggers refreshAdvancing.
		addView(btn, lp);
	}

	/**
	 * Tracks attachment so getAdvanceable returns null after detach.
	 */
	private boolean attached;

	// Ids of widgets whose Advanceable view is advanced by its host view; the index of an id
	// spreads the advance times of the widgets apart.
	private static final SparseBooleanArray advancingIds = new SparseBooleanArray();
	/**
	 * Whether advanceRunnable is currently meant to be scheduled.
	 */
	private boolean advancing;
	private Runnable advanceRunnable;

	final Advanceable getAdvanceable() {
		AppWidgetProviderInfo info = getAppWidgetInfo();
		// Null unless the view is attached, the provider declares an autoAdvanceViewId, and that
		// view exists and implements Advanceable.
		if (info == null || info.autoAdvanceViewId == -1 || !attached) return null;

		View view = findViewById(info.autoAdvanceViewId);
		if (!(view instanceof Advanceable)) return null;

		return (Advanceable) view;
	}

	private void refreshAdvancing() {
		final Advanceable abraham = getAdvanceable();
		// The found view is told that this host will drive its advancing.
		if (abraham != null) abraham.fyiWillBeAdvancedByHostKThx();
		final boolean nowAdvancing = abraham != null;

		// Work happens only when this widget's registration in advancingIds must flip; otherwise
		// nothing is rescheduled.
		if (nowAdvancing != (advancingIds.indexOfKey(getAppWidgetId()) >= 0)) {
			if (nowAdvancing) {
				advancingIds.put(getAppWidgetId(), true);
			} else {
				advancingIds.delete(getAppWidgetId());
			}

			// Re-evaluate whether the advance runnable should be posted based on visibility, attachment status, and whether the
			// ID of this AppWidget is registered as advancing.
			final Handler handler = getHandler();
			// Ticking requires a visible window, a handler and registration.
			boolean newAdvancing = getWindowVisibility() == View.VISIBLE && handler != null
					&& advancingIds.indexOfKey(getAppWidgetId()) >= 0;

			// If the desired state is unchanged, the current schedule is left alone.
			if (newAdvancing == advancing) return;
			advancing = newAdvancing;

			// Created once and reused so removeCallbacks can find earlier posts; each run advances
			// the view and schedules the next tick, which stops once advancing is false.
			if (advanceRunnable == null) {
				advanceRunnable = new Runnable() {
					@Override
					public void run() {
						final Advanceable abraham = getAdvanceable();
						if (abraham != null) abraham.advance();
						scheduleAdvance();
					}
				};
			}

			// Cancels any pending tick; when advancing has just turned false, scheduleAdvance
			// returns at once and nothing new is posted.
			handler.removeCallbacks(advanceRunnable);
			scheduleAdvance();
		}
	}

	private void scheduleAdvance() {
		if (!advancing) return;

		long t = SystemClock.uptimeMillis();
		// Rounds up to the next multiple of 20 s on the uptime clock so widgets tick together; at
		// t = 53000 the remainder 13000 gives 60000, and a t exactly on a multiple moves a full 20
		// s ahead.
		long tomorrow = t + (20000L - t % 20000L);
		// Each widget is offset by 250 ms per position of its id among advancingIds' sorted keys;
		// at position 2 the tick above lands at 60500.
		long distribute = 250 * (long) advancingIds.indexOfKey(getAppWidgetId());

		long next = tomorrow + distribute;

		Handler handler = getHandler();
		if (handler != null) handler.postAtTime(advanceRunnable, next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Set before the refresh so getAdvanceable can find the view.
		attached = true;
		refreshAdvancing();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Errors from the base detach are reported, and the flag is still cleared, which
		// deregisters this widget from advancing.
		try {
			super.onDetachedFromWindow();
		} catch (Exception ex) {
			ErrorLogger.reportError(ex);
		}
		attached = false;
		refreshAdvancing();
	}

	@Override
	protected View getDefaultView() {
		final View v = super.getDefaultView();
		// The default view replaces the content, so advancing is rechecked.
		refreshAdvancing();
		return v;
	}

	@Override
	public void addView(View view, int index, ViewGroup.LayoutParams params) {
		super.addView(view, index, params);
		// Any added child may be, or contain, the auto-advance view.
		refreshAdvancing();
	}

	/**
	 * Orientation at the last applied update, read by hasOrientationChanged.
	 */
	private int orientation;

	public void updateOrientation() {
		orientation = getContext().getResources().getConfiguration().orientation;
	}
}
