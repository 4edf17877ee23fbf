/*
 * Hosts the quick search bar and launches global search, animated from an on-screen rectangle that
 * depends on the launcher and the current style. After inflation it wires the search icon and
 * search space to searchClick, and the voice and app-drawer icons to whatever launcher is set at
 * click time. While attached to a window it combines the style preference, the night-mode stream
 * and the auto-searchbar night preference through DeclaredResolver. It applies each resolved style
 * to itself and passes its parent's bounds to the stored style. setPreference may come before or
 * after attachment: it subscribes at once only when attached, and otherwise onAttachedToWindow
 * does. Touches go through a WidgetTouchHandler for long presses, and the drag layer's
 * touch-complete callback lets a pending long press be cleared at gesture end.
 */
package com.qualemex.launcher.quicksearchbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.DragLayer;
import com.android.launcher3.Launcher;

import java.util.Arrays;

import rx.functions.Action1;
import kotlin.jvm.functions.Function1;
import app.launcher.CombineAdapter;
import app.launcher.DayNightManager;
import kotlin.reflect.KDeclarationContainer;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.launcher.DelegatingClickListener;
import app.launcher.DimenUtils;
import rx.subscriptions.BooleanSubscription;
import app.launcher.SearchSourceInfo;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KProperty;
import app.launcher.LauncherPrefs;
import app.launcher.LayoutUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import rx.Observable;
import app.launcher.Pref;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import app.launcher.SearchBarStyle;
import app.launcher.SearchUtils2;
import rx.Subscription;
import kotlin.Unit;
import app.launcher.WidgetTouchHandler;

public final class QsbFrameLayout extends FrameLayout implements DragLayer.TouchCompleteListener {
    /**
     * Property references for the four lazily found child views: 0 search icon, 1 search space, 2
     * voice icon, 3 app-drawer icon; each getter reads one, but only its Lazy supplies the result.
     */
    static final KProperty[] viewProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(QsbFrameLayout.class), "searchIcon", "getSearchIcon()Landroid/widget/ImageView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(QsbFrameLayout.class), "searchSpace", "getSearchSpace()Landroid/view/View;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(QsbFrameLayout.class), "voiceIcon", "getVoiceIcon()Landroid/widget/ImageView;")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(QsbFrameLayout.class), "appDrawerIcon", "getAppDrawerIcon()Landroid/widget/ImageView;")),
    };
    /**
     * LazyThreadSafetyMode.NONE caches the first findViewById result without locking; a null
     * result would be cached too, so the first access must follow inflation, as onFinishInflate's
     * does.
     */
    private final Lazy appDrawerIconLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new Function0() {
        @Override
        public Object invoke() {
            return (ImageView) QsbFrameLayout.this.findViewById(com.qualemex.launcher.R.id.qsb_base_app_drawer);
        }
    });
    /**
     * Null until setPreference; while null, searchClick treats the style as a pill and
     * dispatchBoundsChange does nothing.
     */
    private Pref<SearchBarStyle> declared;
    /**
     * May be null: voice and app-drawer clicks are then ignored, and searchClick treats a missing
     * launcher like one that wants the bar animated.
     */
    private Launcher launcher;
    /**
     * Read once in the constructor from styled attribute index 0, defaulting to 0.
     */
    private final int orientation;
    private final Lazy searchIconLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new Function0() {
        @Override
        public Object invoke() {
            return (ImageView) QsbFrameLayout.this.findViewById(com.qualemex.launcher.R.id.qsb_base_search_button);
        }
    });
    private final Lazy searchSpaceLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new Function0() {
        @Override
        public Object invoke() {
            return QsbFrameLayout.this.findViewById(com.qualemex.launcher.R.id.qsb_base_search_space);
        }
    });
    /**
     * Starts as an empty BooleanSubscription so the first setPreference can unsubscribe without a
     * null case; afterwards null means nothing is being observed.
     */
    private Subscription subscription = ((Subscription) new BooleanSubscription());
    /**
     * Owns long-press detection; setOnLongClickListener hands listeners to it instead of to View.
     */
    private final WidgetTouchHandler touchHelper = new WidgetTouchHandler((View) this);
    private final Lazy voiceIconLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new Function0() {
        @Override
        public Object invoke() {
            return (ImageView) QsbFrameLayout.this.findViewById(com.qualemex.launcher.R.id.qsb_base_voice_button);
        }
    });

    private final ImageView getAppDrawerIcon() {
        Lazy lazy = this.appDrawerIconLazy;
        KProperty kProperty = viewProperties[3];
        return (ImageView) lazy.getValue();
    }

    private final ImageView getSearchIcon() {
        Lazy lazy = this.searchIconLazy;
        KProperty kProperty = viewProperties[0];
        return (ImageView) lazy.getValue();
    }

    private final View getSearchSpace() {
        Lazy lazy = this.searchSpaceLazy;
        KProperty kProperty = viewProperties[1];
        return (View) lazy.getValue();
    }

    private final ImageView getVoiceIcon() {
        Lazy lazy = this.voiceIconLazy;
        KProperty kProperty = viewProperties[2];
        return (ImageView) lazy.getValue();
    }

    public final int getOrientation() {
        return this.orientation;
    }

    public final Launcher getLauncher() {
        return this.launcher;
    }

    public final void setLauncher(Launcher launcher2) {
        this.launcher = launcher2;
    }

    /**
     * On ACTION_DOWN (0), a stale long press is cancelled and this view registers with the
     * launcher's drag layer so onTouchComplete runs when the gesture ends. If the helper has
     * already fired a long press, the gesture is intercepted so children stop receiving it.
     * Otherwise the helper only observes, and children handle the event normally.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == 0) {
            this.touchHelper.cancelLongPress();
            Launcher launcher2 = this.launcher;
            if (launcher2 != null) {
                DragLayer dragLayer = launcher2.getDragLayer();
                if (dragLayer != null) {
                    dragLayer.setTouchCompleteListener(this);
                }
            }
        }
        if (this.touchHelper.hasPerformedLongPress()) {
            this.touchHelper.cancelLongPress();
            return true;
        }
        this.touchHelper.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Returns false so this view never consumes a touch itself; the helper only watches events for
     * a long press.
     */
    public boolean onTouchEvent(MotionEvent event) {
        this.touchHelper.onTouchEvent(event);
        return false;
    }

    public void cancelLongPress() {
        super.cancelLongPress();
        this.touchHelper.cancelLongPress();
    }

    /**
     * Called by the drag layer at gesture end: a long press that has not fired is dropped, while a
     * fired one is left for onInterceptTouchEvent to intercept.
     */
    @Override
    public void onTouchComplete() {
        if (!this.touchHelper.hasPerformedLongPress()) {
            this.touchHelper.cancelLongPress();
        }
    }

    /**
     * Reports long-clickable whatever its state, since long presses are served by touchHelper.
     */
    public boolean isLongClickable() {
        return true;
    }

    public void setOnLongClickListener(android.view.View.OnLongClickListener l) {
        this.touchHelper.setLongClickListener(l);
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        ImageView searchIcon = getSearchIcon();
        // Function reference to searchClick with this layout as receiver: invoke(Object) casts to
        // View, calls searchClick and returns Unit to satisfy Function1; owner, name and signature
        // describe searchClick.
        final class CanvasActionTypeWrap extends FunctionReference implements Function1 {
            @Override
            public Object invoke(final Object o) {
                this.invoke((View)o);
                return Unit.INSTANCE;
            }

            public void invoke(final View view) {
                ((QsbFrameLayout)this.receiver).searchClick(view);
            }

            CanvasActionTypeWrap(final QsbFrameLayout qsbFrameLayout) {
                super(1, qsbFrameLayout);
            }

            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(QsbFrameLayout.class);
            }

            public final String getSignature() {
                return "searchClick(Landroid/view/View;)V";
            }

            public final String getName() {
                return "searchClick";
            }
        }
        searchIcon.setOnClickListener((android.view.View.OnClickListener)new DelegatingClickListener((Function1)new CanvasActionTypeWrap(this)));
        View searchSpace = getSearchSpace();
        // Same wrapper as above, kept separate for the search space listener.
        final class CanvasActionTypeWrap_ extends FunctionReference implements Function1 {
            @Override
            public Object invoke(final Object o) {
                this.invoke((View)o);
                return Unit.INSTANCE;
            }

            public void invoke(final View view) {
                ((QsbFrameLayout)this.receiver).searchClick(view);
            }

            CanvasActionTypeWrap_(final QsbFrameLayout qsbFrameLayout) {
                super(1, qsbFrameLayout);
            }

            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(QsbFrameLayout.class);
            }

            public final String getSignature() {
                return "searchClick(Landroid/view/View;)V";
            }

            public final String getName() {
                return "searchClick";
            }
        }
        searchSpace.setOnClickListener((android.view.View.OnClickListener)new DelegatingClickListener((Function1)new CanvasActionTypeWrap_(this)));
        // The launcher is read at click time, so one set after inflation is still used.
        getVoiceIcon().setOnClickListener((android.view.View.OnClickListener)new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                Launcher launcher = QsbFrameLayout.this.getLauncher();
                if (launcher != null) {
                    launcher.onClickVoiceButton(view);
                }
            }
        });
        getAppDrawerIcon().setOnClickListener((android.view.View.OnClickListener)new android.view.View.OnClickListener() {
            public final void onClick(View view) {
                Launcher launcher = QsbFrameLayout.this.getLauncher();
                if (launcher != null) {
                    launcher.onClickAllAppsButton(view);
                }
            }
        });
    }

    /**
     * Picks the source rectangle for startGlobalSearch. With no launcher, or one that animates the
     * search bar, and a pill or missing style, the rectangle comes from this bar (if it has a
     * background) or from the search icon. Every other case falls through to the clicked view's
     * screen bounds with a null SearchSourceInfo.
     */
    public final void searchClick(View v) {
        Drawable bg = getBackground();
        Launcher launcher2 = this.launcher;
        SearchSourceInfo framePosition = null;
        if (launcher2 == null || launcher2.shouldAnimateSearchBar()) {
            Pref<SearchBarStyle> pref = this.declared;
            SearchBarStyle current;
            // Short-circuits: a missing preference or a null value counts as a pill.
            if (pref == null || (current = pref.get()) == null || current.isPill()) {
                // The whole bar inset by 5dp horizontally and 4dp vertically is the source, and
                // the point is the search icon's centre relative to that inset rect. Example at
                // density 1: bar at (0,100) sized 400x60 gives rect (5,104,395,156); icon at
                // (10,110) sized 40x40 gives point (10+20-5, 110+20-104) = (25,26).
                if (bg != null) {
                    int[] outLoc = new int[2];
                    getLocationOnScreen(outLoc);
                    Rect rect2 = new Rect(outLoc[0], outLoc[1], outLoc[0] + getMeasuredWidth(), outLoc[1] + getMeasuredHeight());
                    int padHorizontal = DimenUtils.dpToPx(5);
                    int padVertical = DimenUtils.dpToPx(4);
                    rect2.left += padHorizontal;
                    rect2.top += padVertical;
                    rect2.right -= padHorizontal;
                    rect2.bottom -= padVertical;
                    getSearchIcon().getLocationOnScreen(outLoc);
                    outLoc[0] = (outLoc[0] + (getSearchIcon().getMeasuredWidth() / 2)) - rect2.left;
                    outLoc[1] = (outLoc[1] + (getSearchIcon().getMeasuredHeight() / 2)) - rect2.top;
                    Pref<SearchBarStyle> pref2 = this.declared;
                    SearchBarStyle value = pref2 != null ? pref2.get() : null;
                    // True only for style codes 5 or 4; a missing value falls back to 1 and gives
                    // false. The same flag fills both boolean slots of SearchSourceInfo.
                    boolean isDark = (value != null ? value.style : 1) == 5 || (value != null ? value.style : 1) == 4;
                    framePosition = new SearchSourceInfo(rect2, new Point(outLoc[0], outLoc[1]), isDark, isDark);
                    SearchUtils2.startGlobalSearch(getContext(), null, false, null, rect2, null, framePosition);
                    return;
                }
                // With no bar background, the search icon's screen bounds are the source, inset by
                // 6dp and 4dp only when the icon itself has a background.
                int[] loc = new int[2];
                getSearchIcon().getLocationOnScreen(loc);
                Rect rect3 = new Rect(loc[0], loc[1], loc[0] + getSearchIcon().getMeasuredWidth(), loc[1] + getSearchIcon().getMeasuredHeight());
                if (getSearchIcon().getBackground() != null) {
                    int padHorizontal2 = DimenUtils.dpToPx(6);
                    int padVertical2 = DimenUtils.dpToPx(4);
                    rect3.left += padHorizontal2;
                    rect3.top += padVertical2;
                    rect3.right -= padHorizontal2;
                    rect3.bottom -= padVertical2;
                }
                // Widens to at least 48dp, splitting the extra and giving an odd pixel to the
                // right: width 41 against 48 gives pad 7, left moves 3 and right 4.
                int minSize = DimenUtils.dpToPx(48);
                if (rect3.width() < minSize) {
                    int explodePad = minSize - rect3.width();
                    rect3.left -= explodePad / 2;
                    rect3.right = rect3.right + (explodePad / 2) + (explodePad % 2);
                }
                // A rect taller than wide is trimmed to square, with an odd pixel taken from the
                // bottom: 48x61 gives pad 13, top +6, bottom -7, leaving 48x48.
                if (rect3.height() > rect3.width()) {
                    int explodePad2 = rect3.height() - rect3.width();
                    rect3.top += explodePad2 / 2;
                    rect3.bottom -= (explodePad2 / 2) + (explodePad2 % 2);
                }
                // The point is the rect's centre in its own coordinates, and both SearchSourceInfo
                // flags are true.
                loc[0] = rect3.width() / 2;
                loc[1] = rect3.height() / 2;
                framePosition = new SearchSourceInfo(rect3, new Point(loc[0], loc[1]), true, true);
                SearchUtils2.startGlobalSearch(getContext(), null, false, null, rect3, null, framePosition);
                return;
            }
        }
        // framePosition is still null on this path, so no source info is passed.
        int[] loc2 = new int[2];
        v.getLocationOnScreen(loc2);
        Rect rect4 = new Rect(loc2[0], loc2[1], loc2[0] + v.getMeasuredWidth(), loc2[1] + v.getMeasuredHeight());
        SearchUtils2.startGlobalSearch(getContext(), null, false, null, rect4, null, framePosition);
    }

    /**
     * Ends any current observation before swapping the preference; passing null leaves nothing
     * observed until a later call.
     */
    public final void setPreference(Pref<SearchBarStyle> preference) {
        Subscription subscription2 = this.subscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        this.subscription = null;
        this.declared = preference;
        if (LayoutUtils.isAttachedToWindow((View) this)) {
            observeDeclared();
        }
    }

    /**
     * combineLatest waits until all three streams have emitted once, then emits on each change,
     * passing (style, night, adaptive) through CombineAdapter to DeclaredResolver. Each resolved
     * style is applied to this view before the parent bounds are re-dispatched, so updateNowTab
     * sees the new look.
     */
    private final void observeDeclared() {
        if (this.declared != null) {
            Observable<SearchBarStyle> observe = this.declared.asObservable();
            Observable<Boolean> declared2 = DayNightManager.getInstance().observeNightMode();
            Observable<Boolean> observe2 = LauncherPrefs.getInstance().nightModeAutoSearchbar.asObservable();
            Function3 resolver = (Function3) DeclaredResolver.instance;
            this.subscription = Observable.combineLatest(Arrays.<Observable<?>>asList(observe, declared2, observe2), new CombineAdapter(resolver)).subscribe((Action1) new Action1() {
                @Override
                public void call(Object o) {
                    ((SearchBarStyle) o).applyTo(QsbFrameLayout.this);
                    QsbFrameLayout.this.dispatchBoundsChange();
                }
            });
        }
    }

    /**
     * Bounds are reported only when the layout actually changed.
     */
    public void onLayout(boolean c, int l, int t, int r, int b) {
        super.onLayout(c, l, t, r, b);
        if (c) {
            dispatchBoundsChange();
        }
    }

    /**
     * Passes the parent's left, top, right and bottom to the stored preference value's
     * updateNowTab. That value is not the night-resolved style applied by the subscription, so the
     * two can differ. Does nothing when the parent is not a View or no style is set.
     */
    public final void dispatchBoundsChange() {
        ViewParent parent = getParent();
        if (parent instanceof View) {
            Pref<SearchBarStyle> pref = this.declared;
            if (pref != null) {
                SearchBarStyle value = pref.get();
                if (value != null) {
                    value.updateNowTab(this, ((View) parent).getLeft(), ((View) parent).getTop(), ((View) parent).getRight(), ((View) parent).getBottom());
                }
            }
        }
    }

    /**
     * Starts observing whenever the view joins a window.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        observeDeclared();
    }

    /**
     * Ends observation; null records that nothing is subscribed.
     */
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Subscription subscription2 = this.subscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        this.subscription = null;
    }

    /**
     * Returning false lets the framework apply alpha to each drawn child directly, without an
     * offscreen layer.
     */
    public boolean hasOverlappingRendering() {
        return false;
    }

    /**
     * Below 10% alpha every touch is refused with false, so a faded-out bar cannot be tapped.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getAlpha() < 0.1f) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Default-argument form: bit 4 of the mask means defStyleAttr was omitted and 0 is used; the
     * two-argument constructor passes mask 4.
     */
    public QsbFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int i, DefaultConstructorMarker defaultsMarker) {
        this(context, attributeSet, (i & 4) != 0 ? 0 : defStyleAttr);
    }

    public QsbFrameLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public QsbFrameLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // Only index 0 of the QsbFrameLayout styleable is read; the TypedArray is recycled at
        // once.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, com.qualemex.launcher.R.styleable.QsbFrameLayout);
        this.orientation = ta.getInt(0, 0);
        ta.recycle();
    }
}
