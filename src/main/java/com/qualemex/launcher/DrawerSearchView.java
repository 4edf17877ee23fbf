/*
 * Abstract drawer search panel: a search bar above a results view that a subclass supplies, with
 * animated open and close transitions and accent-insensitive label matching. setLauncher must run
 * once after construction. It binds the views, applies colors, installs the content view and
 * listeners, then forces a first refresh. Each edit to the field passes through a text watcher
 * into refreshResults, which strips the query and hands it to onQueryChanged and the shared
 * SearchMatcher. The open paths (showFromPosition, animateOpen, showAnimated) and the close paths
 * (animateClose, animateCloseToIcon) share the animating, dismissing and runningAnimator fields,
 * which block clicks and let a close cancel an open that is still running.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.launcher3.Launcher;
import com.qualemex.launcher.anim.CircularRevealFrameLayout;
import com.qualemex.launcher.anim.WipeRevealFrameLayout;
import com.qualemex.launcher.widget.AlphaOptimizedEditText;
import com.qualemex.launcher.widget.AlphaOptimizedImageView;
import com.qualemex.launcher.widget.AlphaOptimizedLinearLayout;
import com.qualemex.launcher.widget.ReverseDrawOrderLinearLayout;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import app.launcher.CircularReveal;
import android.support.v4.content.ContextCompat;
import android.animation.ArgbEvaluator;
import android.support.v4.util.ArrayMap;
import app.launcher.Interpolators;
import app.launcher.BadgePrefs;
import app.launcher.LauncherPrefs;
import app.launcher.DimenUtils;
import app.launcher.MathUtil;
import app.launcher.Paints;
import app.launcher.RevealOutline;
import app.launcher.LayoutUtils;
import app.launcher.AnimatorFactory;

/**
 * Extends a layout that reverses child draw order. Subclasses supply the results view through
 * createContentView and may override the query, color, market and preview hooks.
 */
public abstract class DrawerSearchView extends ReverseDrawOrderLinearLayout
	implements View.OnClickListener, CircularReveal
{
	/**
	 * These views come from the inflated drawer_search layout but are bound only in setLauncher,
	 * so they are null before it runs.
	 */
	@BindView(R.id.searchbar_layout) AlphaOptimizedLinearLayout mSearchbarLayout;
	@BindView(R.id.searchbar) AlphaOptimizedEditText mSearchbar;
	
	@BindView(R.id.searchbar_icon) AlphaOptimizedImageView mSearchbarIcon;
	@BindView(R.id.searchbar_icon_market) AlphaOptimizedImageView mSearchbarIconMarket;
	@BindView(R.id.searchbar_icon_clear) AlphaOptimizedImageView mSearchbarIconClear;
	
	@BindView(R.id.content_scrollview_parent) WipeRevealFrameLayout mContentScrollviewParent;
	@BindView(R.id.content_layout) LinearLayout mContentLayout;
	@BindView(R.id.linearlayout) LinearLayout mLinearLayout;
	@BindView(R.id.searchbar_background) CircularRevealFrameLayout mSearchbarBackground;
	
	protected Launcher launcher;
	/**
	 * Last field text that was applied. It stays null until the first refreshResults and is
	 * compared with the field text to skip refreshes when nothing changed.
	 */
	protected String query = null;
	/**
	 * Color slots from getSearchColors: index 0 colors the text, 1 the icons and 2 the hint; the
	 * other slots are not read in this class.
	 */
	protected int[] searchColors;
	protected ViewGroup contentView;
	/**
	 * Shared matcher whose query applyQuery updates on each refresh; subclasses call matches on it
	 * to filter their results.
	 */
	protected SearchMatcher matcher = new SearchMatcher();
	/**
	 * True while an open or close animation runs; onClick ignores every click while it is set.
	 */
	private boolean animating = false;
	/**
	 * Records whether show2 (true) or hide (false) ran last.
	 */
	public boolean searchShown = false;
	/**
	 * Lets onWindowVisibilityChanged call show2 only the first time the window becomes visible.
	 */
	private boolean firstShow = true;
	/**
	 * Vertical offset recorded by showAnimated; animateCloseToIcon passes it to animateClose as
	 * the slide distance.
	 */
	private int translationYOffset = 0;
	/**
	 * Most recently started animator set, kept so animateCloseToIcon and cancelAndHide can cancel
	 * it.
	 */
	private AnimatorSet runningAnimator = null;
	
	public static long lastLaunchTime;
	/**
	 * Set once a close toward the icon has started, so repeated close calls return early. Every
	 * open path clears it again.
	 */
	private boolean dismissing = false;
	
	/**
	 * Collator for the default locale, used by compareMatch to break ties inside a match tier.
	 */
	protected final Collator collator = Collator.getInstance();
	
	/**
	 * Inflates drawer_search into this view and registers the view as its own click listener, so
	 * taps on empty space reach onClick with v == this and close the search. No views are bound
	 * yet.
	 */
	public DrawerSearchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater.from(context).inflate(R.layout.drawer_search, this);
		
		setOnClickListener(this);
		// setInsets turns window insets into padding; with clipping off, children can still draw
		// into that padded area.
		setClipToPadding(false);
	}
	
	/**
	 * Completes setup and must run before the other methods, because view binding happens here.
	 * Order matters: initDrawOrder colors the bound views, and the content view goes into
	 * mContentLayout before the forced refresh, so onQueryChanged can already reach it.
	 */
	public void setLauncher(Launcher launcher)
	{
		this.launcher = launcher;
		
		ButterKnife.bind(this);
		
		initDrawOrder();
		
		contentView = createContentView();
		mContentLayout.addView(contentView);
		
		mSearchbarBackground.setDrawInnerSquare(true);
		
		// Tapping the bar's background brings up the keyboard instead of closing the panel through
		// onClick.
		mSearchbarBackground.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				showKeyboard();
			}
		});
		
		// A fresh watcher is added on each call, so calling setLauncher twice would refresh twice
		// per edit.
		mSearchbar.addTextChangedListener(new SearchTextWatcher(this));
		
		mSearchbarIcon.setOnClickListener(this);
		mSearchbarIconMarket.setOnClickListener(this);
		mSearchbarIconClear.setOnClickListener(this);
		
		// force skips the text comparison, so icon visibility and the matcher are set from the
		// initial text even when it equals query.
		refreshResults(true);
	}
	
	/**
	 * Forwards each finished edit to refreshResults(false). It holds the view only through a
	 * WeakReference and does nothing once the view is collected.
	 */
	static final class SearchTextWatcher implements TextWatcher
	{
		WeakReference<DrawerSearchView> viewRef;
		
		public SearchTextWatcher(DrawerSearchView view)
		{
			this.viewRef = new WeakReference<>(view);
		}
		
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void afterTextChanged(Editable s)
		{
			final DrawerSearchView view = viewRef.get();
			if (view != null)
			{
				view.refreshResults(false);
			}
		}
	}
	
	/**
	 * Applies the color scheme. It multiplies the panel drawable by getSearchBgColor, uses that
	 * color for the circular reveal, and colors the text, hint and all three icons from
	 * getSearchColors. When a query already exists, a forced refresh lets a subclass redraw its
	 * results with the new colors.
	 */
	protected void initDrawOrder()
	{
		searchColors = getSearchColors();
		
		Drawable panel = ContextCompat.getDrawable(getContext(), R.drawable.quantum_panel);
		panel.setColorFilter(getSearchBgColor(), PorterDuff.Mode.MULTIPLY);
		
		mLinearLayout.setBackground(panel);
		
		mSearchbarBackground.setCircularRevealColor(getSearchBgColor());
		
		mSearchbar.setTextColor(searchColors[0]);
		mSearchbar.setHintTextColor(searchColors[2]);
		
		int iconColor = searchColors[1];
		mSearchbarIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		mSearchbarIconMarket.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		mSearchbarIconClear.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
		
		if (query != null)
		{
			refreshResults(true);
		}
	}
	
	/**
	 * On API 21 and up, the first time the window becomes visible the keyboard is toggled through
	 * show2; later visibility changes have no effect here.
	 */
	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
		
		if (Build.VERSION.SDK_INT >= 21 && firstShow && visibility == View.VISIBLE)
		{
			show2();
			firstShow = false;
		} else if (searchShown && visibility == View.VISIBLE)
		{
		}
	}
	
	/**
	 * setText already fires the watcher, which refreshes. The explicit call then finds the text
	 * equal to query and returns without work.
	 */
	public void setSearchQuery(String query)
	{
		mSearchbar.setText(query);
		refreshResults(false);
	}
	
	/**
	 * Hook that receives the raw query and its lower-cased, whitespace-free form. The default only
	 * updates the matcher, so an override that still wants matching must call super or applyQuery.
	 */
	protected void onQueryChanged(String query, String strippedQuery)
	{
		applyQuery(strippedQuery);
	}
	
	/**
	 * SearchMatcher.setQuery lower-cases and strips whitespace again, so passing the stripped form
	 * gives the same matcher state.
	 */
	protected void applyQuery(String strippedQuery)
	{
		matcher.setQuery(strippedQuery);
	}
	
	/**
	 * Reads the field and does work only when forced or when the text differs from query. It then
	 * updates icon visibility, stores the new query and calls onQueryChanged. Example: the text
	 * "Text Editor" becomes query "Text Editor" and stripped query "texteditor".
	 */
	public final void refreshResults(final boolean force)
	{
		final CharSequence text = mSearchbar.getText();
		
		if (force || !TextUtils.equals(text, query))
		{
			// INVISIBLE keeps the clear icon's space in the layout, so the other icons do not
			// shift as text appears.
			mSearchbarIconClear.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
			// The market icon shows for an empty field or when isMarketAllowed is true; otherwise
			// GONE removes it from layout.
			mSearchbarIconMarket.setVisibility(TextUtils.isEmpty(text) || isMarketAllowed() ? View.VISIBLE : View.GONE);
			
			query = text.toString();
			// \s removes every whitespace character, not only spaces, and lower-casing uses the
			// default locale.
			final String strippedQuery = query.toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
			onQueryChanged(query, strippedQuery);
		}
	}
	
	/**
	 * Hook for subclasses; returning false hides the market icon whenever the field has text.
	 */
	protected boolean isMarketAllowed()
	{
		return true;
	}
	
	/**
	 * Whether results also come from the Sesame search app. Only the app search can use it.
	 */
	public boolean shouldUseSesame()
	{
		return false;
	}
	
	/**
	 * The view the drawer records as the origin of a drag started from these results (see
	 * AppsCustomizePagedView.dragSource): this search view.
	 */
	public View getDragSource()
	{
		return this;
	}
	
	/**
	 * Hides the panel pieces, then posts animateOpen to the view's handler so it runs on a later
	 * pass of the message loop, after the current layout work, when the measured sizes the
	 * animations read are set.
	 */
	public void showFromPosition(int x, final int y, final int animStyle)
	{
		animating = true;
		mContentScrollviewParent.setVisibility(View.INVISIBLE);
		mSearchbarBackground.setVisibility(View.INVISIBLE);
		mLinearLayout.setVisibility(View.INVISIBLE);
		
		getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				animateOpen(x, y, animStyle);
			}
		});
	}
	
	/**
	 * API 21+ open. Three animators run together: a circular reveal of mLinearLayout centered at x
	 * and the bar's middle, a fade and slide of mLinearLayout from the touch y back to its place,
	 * and a background color change from the current color to the fixed constant. The cursor and
	 * focus come back only when the reveal ends.
	 */
	public void showAnimated(final int x, final int y)
	{
		this.dismissing = false;
		
		animating = true;
		mSearchbar.setCursorVisible(false);
		
		final int searchbarTop = mSearchbarLayout.getTop();
		// Vertical center of the search bar row, in mLinearLayout coordinates, used as the
		// reveal's center.
		final int searchbarY = searchbarTop + mSearchbarLayout.getMeasuredHeight() / 2;
		
		final Rect bounds = new Rect();
		bounds.set(0, 0, mLinearLayout.getMeasuredWidth(), mLinearLayout.getMeasuredHeight());
		
		final int revealRadius = DimenUtils.dpToPx(48);
		final RevealOutline circularReveal = new RevealOutline(x, searchbarY, revealRadius, bounds);
		final ValueAnimator revealAnimator = circularReveal.createRevealAnimator(mLinearLayout, false);
		// Sets the outline to progress 0, matching the start of the non-reversed reveal animator.
		circularReveal.setProgress(0f);
		revealAnimator.setInterpolator(Interpolators.REVEAL);
		revealAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The hardware layer exists only for the duration of the reveal and is dropped
				// when it ends.
				mLinearLayout.setLayerType(View.LAYER_TYPE_NONE, Paints.LAYER);
				animating = false;
				mSearchbar.setCursorVisible(true);
				mSearchbar.requestFocus();
			}
			
			@Override
			public void onAnimationStart(Animator animation)
			{
				mLinearLayout.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
				mLinearLayout.setVisibility(View.VISIBLE);
				mContentScrollviewParent.setVisibility(View.VISIBLE);
				mSearchbarBackground.setVisibility(View.VISIBLE);
			}
		});
		revealAnimator.setDuration(350);
		
		mLinearLayout.setAlpha(0.5f);
		final int[] location = new int[2];
		mLinearLayout.getLocationInWindow(location);
		// Offset that puts the bar's center at the touch y. Example: touch y 900, layout top in
		// the window 100, bar height 120 gives 900 - 100 - 60 = 740. It is stored for
		// animateCloseToIcon.
		final int translationY = (int) (y - location[1] - mSearchbar.getHeight() / 2f);
		translationYOffset = translationY;
		mLinearLayout.setTranslationY(translationY);
		
		// Has no duration of its own, so it uses ValueAnimator's default while the other two run
		// 350 ms.
		final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override public void onAnimationUpdate(ValueAnimator va)
			{
				float value = (float) va.getAnimatedValue();
				// Works out to alpha = value, so the first frame replaces the 0.5 set above. Alpha
				// runs from 0 to 1 while translation shrinks to 0; at value 0.25, alpha is 0.25
				// and translation is 0.75 × translationY.
				mLinearLayout.setAlpha(0.5f + (1f * (value - 0.5f)));
				mLinearLayout.setTranslationY(translationY * (1 - value));
			}
		});
		alphaAnimator.setInterpolator(Interpolators.REVEAL);
		
		int initialColor = Color.TRANSPARENT;
		
		// Animates from the current ColorDrawable background if there is one, otherwise from
		// transparent.
		if (getBackground() != null && getBackground() instanceof ColorDrawable)
		{
			initialColor = ((ColorDrawable) getBackground()).getColor();
		}
		
		final LauncherPrefs.DrawerSettings ds = LauncherPrefs.getInstance().drawerSettings;
		// Drives this view's backgroundColor property; the ArgbEvaluator set next interpolates
		// each channel separately instead of the packed int.
		final ValueAnimator backgroundAnimator = AnimatorFactory.ofInt(this, "backgroundColor",
			new int[]{initialColor, 0x8C080808});
		
		backgroundAnimator.setEvaluator(ArgbEvaluator.getInstance());
		backgroundAnimator.setInterpolator(Interpolators.REVEAL);
		
		backgroundAnimator.setDuration(350);
		backgroundAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
				mSearchbarBackground.setVisibility(View.VISIBLE);
				mContentScrollviewParent.setVisibility(View.VISIBLE);
			}
		});
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alphaAnimator, backgroundAnimator, revealAnimator);
		animatorSet.start();
		runningAnimator = animatorSet;
	}
	
	@SuppressLint("NewApi")
	public void animateOpen(int x, int y, int animStyle)
	{
		if (Build.VERSION.SDK_INT >= 21)
		{
			animStyle = 3;
		}
		
		if (!LayoutUtils.isAttachedToWindow(this))
		{
			return;
		}
		
		if (animStyle == 3)
		{
			showAnimated(x, y);
		} else
		{
			mLinearLayout.setVisibility(View.VISIBLE);
			
			this.dismissing = false;
			animating = true;
			
			// Base duration of 300 ms, scaled by the animation speed preference.
			final long duration = BadgePrefs.DEFAULT.animationSpeed.scaleDuration(300f);
			
			// Converts the touch x into the reveal view's coordinates by removing its left margin.
			int circularRevealSx = x - ((ViewGroup.MarginLayoutParams) mSearchbarBackground.getLayoutParams()).leftMargin;
			
			mContentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
			mContentScrollviewParent.setWipeRevealProgress(0);
			mSearchbar.setCursorVisible(false);
			
			final AnimatorSet animatorSet = AnimatorFactory.createAnimatorSet();
			// Wipe length grows with content height in dp, using factor 0.8 for style 2 and 0.5
			// otherwise. Example: 600 dp of content, duration 300 and style 1 give 0.5 × 600 × 300
			// / 200 = 450 ms, which the clamp to 150–450 ms leaves unchanged.
			final int oldDuration = (int) ((animStyle == 2 ? 0.8f : 0.5)
				* (mContentScrollviewParent.getMeasuredHeight() / getResources().getDisplayMetrics().density)
				* duration / 200.0);
			float durationMultiplier = 0.5f;
			float minDuration = durationMultiplier * duration;
			float maxDuration = 1.5f * duration;
			final int newDuration = (int) MathUtil.clamp(oldDuration, minDuration, maxDuration);
			final ValueAnimator wipeAni = AnimatorFactory.ofFloat(this, new float[]{0.0f, 1.0f}).setDuration(newDuration);
			wipeAni.setInterpolator(new DecelerateInterpolator(1.5f));
			wipeAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(final ValueAnimator animation)
				{
					final float animatedFraction = (float) animation.getAnimatedValue();
					mContentScrollviewParent.setWipeRevealProgress(animatedFraction);
				}
			});
			
			if (animStyle == 2 && Build.VERSION.SDK_INT >= 21)
			{
				AnimatedVectorDrawable searchToBack = (AnimatedVectorDrawable) ContextCompat.getDrawable(launcher, R.drawable.avd_search_to_back);
				
				mSearchbarIcon.setImageDrawable(searchToBack);
				searchToBack.start();
			}
			
			// The cancelled flag lets show2 run only when the wipe finished normally. The cursor,
			// focus and layer reset happen even after a cancel, because cancel also delivers
			// onAnimationEnd.
			wipeAni.addListener(new AnimatorListenerAdapter()
			{
				private boolean cancelled = false;
				
				@Override
				public void onAnimationCancel(Animator arg0)
				{
					cancelled = true;
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
					animating = false;
					mSearchbar.setCursorVisible(true);
					mSearchbar.requestFocus();
					mContentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
					
					if (!cancelled && Build.VERSION.SDK_INT < 23)
					{
						show2();
					}
				}
			});
			
			int initialColor = Color.TRANSPARENT;
			
			if (getBackground() != null && getBackground() instanceof ColorDrawable)
			{
				initialColor = ((ColorDrawable) getBackground()).getColor();
			}
			
			final LauncherPrefs.DrawerSettings ds = LauncherPrefs.getInstance().drawerSettings;
			
			mSearchbarBackground.setPivotX(circularRevealSx);
			
			// End radius for the reveal: the larger horizontal and vertical reach from this view's
			// pivot, combined by Pythagoras. Example: background 800 × 100 and pivot (300, 400)
			// give max(500, 300) = 500 and max(0, 400) = 400, so the radius is √410000 ≈ 640.
			int sx_left = (int) Math.max(mSearchbarBackground.getMeasuredWidth() - getPivotX(), 0);
			sx_left = (int) Math.max(sx_left, getPivotX());
			
			int sy_bottom = (int) Math.max(mSearchbarBackground.getMeasuredHeight() - getPivotY(), 0);
			sy_bottom = (int) Math.max(sy_bottom, getPivotY());
			
			// pythagoras
			float circularRevealEr = (float) Math.sqrt(sx_left * sx_left + sy_bottom * sy_bottom);
			
			// The reveal grows from the bottom edge of the search bar background, starting at a 48
			// dp radius.
			int circularRevealSy = mSearchbarBackground.getMeasuredHeight();
			
			float circularRevealSr = DimenUtils.dpToPx(40) + DimenUtils.dpToPx(8);
			
			final Animator circularRevealAni;
			final Animator translationAni;
			
			if (animStyle == 1)
			{
				if (Build.VERSION.SDK_INT >= 21)
				{
					circularRevealAni = AnimatorFactory.createCircularReveal(mSearchbarBackground,
						circularRevealSx, circularRevealSy, circularRevealSr, circularRevealEr);
					circularRevealAni.addListener(new AnimatorListenerAdapter()
					{
						@Override
						public void onAnimationEnd(Animator animation)
						{
							mSearchbarBackground.setLayerType(View.LAYER_TYPE_NONE, null);
						}
					});
					mSearchbarBackground.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
				} else
				{
					// On this path the frame layout draws its own reveal, tinted with the drawer
					// card color.
					LauncherPrefs.DrawerSettings settings = LauncherPrefs.getInstance().drawerSettings;
					int drawerColor = settings.getCardColor();
					
					mSearchbarBackground.setCircularRevealColor(drawerColor);
					circularRevealAni = mSearchbarBackground.createRevealAnimator(circularRevealSx,
						circularRevealSy, circularRevealSr, circularRevealEr);
				}
				
				// Slides the bar from near the touch y (offset by its height less 8 dp) up to its
				// resting place in 160 ms.
				PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationY",
					y - mSearchbarBackground.getMeasuredHeight() + DimenUtils.dpToPx(8), 0);
				
				translationAni = AnimatorFactory.ofPropertyValuesHolder(mSearchbarBackground,
					new PropertyValuesHolder[]{pvhTranslate});
				translationAni.setDuration(160);
				translationAni.setInterpolator(Interpolators.OPEN);
			} else
			{
				circularRevealAni = null;
				translationAni = null;
			}
			
			final ValueAnimator backgroundAnimator = AnimatorFactory.ofInt(this, "backgroundColor",
				new int[]{initialColor, 0x8C080808});
			
			backgroundAnimator.setEvaluator(ArgbEvaluator.getInstance());
			backgroundAnimator.setInterpolator(Interpolators.OPEN);
			
			backgroundAnimator.setDuration(duration);
			backgroundAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					animating = true;
					mSearchbarBackground.setVisibility(View.VISIBLE);
					mContentScrollviewParent.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationEnd(Animator animation)
				{
				}
			});
			
			// The wipe starts after 40 % of the reveal's duration, or after 100 ms when there is
			// no reveal.
			wipeAni.setStartDelay(circularRevealAni != null
				? (int) (circularRevealAni.getDuration() * 0.4f) : 100);
			// play and playTogether add no ordering between these animators, so all of them start
			// together and only the wipe's start delay staggers it.
			animatorSet.play(backgroundAnimator);
			if (animStyle == 1)
			{
				animatorSet.playTogether(circularRevealAni, translationAni, wipeAni);
			} else
			{
				animatorSet.play(wipeAni);
			}
			animatorSet.start();
			runningAnimator = animatorSet;
		}
	}
	
	/**
	 * API 21+ close, the reverse of showAnimated. A reveal shrinks toward a point centered
	 * horizontally a third of the way down, mLinearLayout fades out while sliding by y (or up by
	 * half its height when the launcher asks to close upward), and the background goes to
	 * transparent. When the reveal ends, the panel is hidden and launcher.closeSearch(false)
	 * completes the close.
	 */
	public void animateClose(int x, int y)
	{
		mSearchbar.setCursorVisible(false);
		
		final int revealX = mLinearLayout.getMeasuredWidth() / 2;
		int translationOffset = y;
		
		if (launcher.shouldCloseSearchUpward())
		{
			translationOffset = -mLinearLayout.getMeasuredHeight() / 2;
		}
		
		final Rect bounds = new Rect();
		// Bounds start 8 dp from the top.
		bounds.set(0, DimenUtils.dpToPx(8), mLinearLayout.getMeasuredWidth(),
			mLinearLayout.getMeasuredHeight());
		
		final int revealRadius = DimenUtils.dpToPx(48);
		// Example: a bounds height of 1200 px puts the reveal center at y = 400.
		final float start = bounds.height() * 1f / 3f;
		final RevealOutline circularReveal =
			new RevealOutline(revealX, (int) start, revealRadius, bounds);
		final ValueAnimator revealAnimator = circularReveal.createRevealAnimator(mLinearLayout, true);
		// Progress 1 matches the start of the reversed animator, so the outline begins fully open.
		circularReveal.setProgress(1f);
		revealAnimator.setInterpolator(Interpolators.REVEAL);
		revealAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				mLinearLayout.setVisibility(View.INVISIBLE);
				mLinearLayout.setLayerType(View.LAYER_TYPE_NONE, Paints.LAYER);
				animating = false;
				launcher.closeSearch(false);
			}
			
			@Override
			public void onAnimationStart(Animator animation)
			{
				mLinearLayout.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
				mLinearLayout.setVisibility(View.VISIBLE);
				mContentScrollviewParent.setVisibility(View.VISIBLE);
				mSearchbarBackground.setVisibility(View.VISIBLE);
			}
		});
		revealAnimator.setDuration(350);
		// Replaces the REVEAL interpolator set a few lines above; the later call wins.
		revealAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		
		final int translationY = translationOffset;
		
		mLinearLayout.setAlpha(1);
		mLinearLayout.setTranslationY(translationY);
		
		final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0f, 1f);
		alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override public void onAnimationUpdate(ValueAnimator va)
			{
				float value = (float) va.getAnimatedValue();
				// Alpha falls as 1 − value while translation grows from 0 to translationY, so the
				// offset set above is reset to 0 on the first frame.
				mLinearLayout.setAlpha(0f * value + 1f * (1 - value));
				mLinearLayout.setTranslationY(translationY * value);
			}
		});
		alphaAnimator.setInterpolator(Interpolators.REVEAL);
		
		int initialColor;
		
		// Without a ColorDrawable background, the fade starts from the same fixed constant the
		// open animations end on.
		if (getBackground() != null && getBackground() instanceof ColorDrawable)
		{
			initialColor = ((ColorDrawable) getBackground()).getColor();
		} else
		{
			final LauncherPrefs.DrawerSettings ds = LauncherPrefs.getInstance().drawerSettings;
			initialColor = 0x8C080808;
		}
		
		final ValueAnimator backgroundAnimator = AnimatorFactory.ofInt(this, "backgroundColor",
			new int[]{initialColor, Color.TRANSPARENT});
		
		backgroundAnimator.setEvaluator(ArgbEvaluator.getInstance());
		backgroundAnimator.setInterpolator(Interpolators.REVEAL);
		
		backgroundAnimator.setDuration(350);
		backgroundAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationStart(Animator animation)
			{
				animating = true;
				mSearchbarBackground.setVisibility(View.VISIBLE);
				mContentScrollviewParent.setVisibility(View.VISIBLE);
			}
		});
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(alphaAnimator, backgroundAnimator, revealAnimator);
		animatorSet.start();
		runningAnimator = animatorSet;
	}
	
	@SuppressLint("NewApi")
	public void animateCloseToIcon(int x, int y)
	{
		final int searchIconY = (int) translationYOffset;
		final int searchIconX = x - ((ViewGroup.MarginLayoutParams) mSearchbarBackground.getLayoutParams()).leftMargin;
		
		if (dismissing)
		{
			return;
		} else
		{
			if (runningAnimator != null)
			{
				// Cancelling delivers the open animators' end callbacks, which can clear
				// animating, so it is set back to true right after.
				runningAnimator.cancel();
			}
			animating = true;
		}
		dismissing = true;
		
		if (Build.VERSION.SDK_INT >= 21)
		{
			animateClose(searchIconX, searchIconY);
		} else
		{
			final long duration = BadgePrefs.DEFAULT.animationSpeed.scaleDuration(300f);
			
			mContentLayout.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
			mContentScrollviewParent.setWipeRevealProgress(1);
			mSearchbar.setCursorVisible(false);
			
			final AnimatorSet animatorSet = AnimatorFactory.createAnimatorSet();
			
			final LauncherPrefs.DrawerSettings ds = LauncherPrefs.getInstance().drawerSettings;
			
			mSearchbarBackground.setPivotX(searchIconX);
			
			int sx_left = (int) Math.max(mSearchbarBackground.getMeasuredWidth() - getPivotX(), 0);
			sx_left = (int) Math.max(sx_left, getPivotX());
			
			int sy_bottom = (int) Math.max(mSearchbarBackground.getMeasuredHeight() - getPivotY(), 0);
			sy_bottom = (int) Math.max(sy_bottom, getPivotY());
			
			// pythagoras
			float circularRevealEr = (float) Math.sqrt(sx_left * sx_left + sy_bottom * sy_bottom);
			
			// The reveal shrinks from the full radius to 0 around the icon's x at the bar's
			// vertical middle.
			int circularRevealSy = mSearchbarBackground.getMeasuredHeight() / 2;
			int circularRevealEr_int = 0;
			
			final Animator circularRevealAni;
			
			if (Build.VERSION.SDK_INT >= 21)
			{
				circularRevealAni = AnimatorFactory.createCircularReveal(mSearchbarBackground, searchIconX,
					circularRevealSy, circularRevealEr, circularRevealEr_int);
				
				circularRevealAni.setDuration(duration);
				circularRevealAni.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						mSearchbarBackground.setLayerType(View.LAYER_TYPE_NONE, null);
						mSearchbarBackground.setVisibility(View.INVISIBLE);
					}
				});
				mSearchbarBackground.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
			} else
			{
				circularRevealAni = mSearchbarBackground.createRevealAnimator(searchIconX, circularRevealSy,
					circularRevealEr, circularRevealEr_int);
				circularRevealAni.setDuration(duration);
				circularRevealAni.addListener(new AnimatorListenerAdapter()
				{
					@Override
					public void onAnimationEnd(Animator animation)
					{
						mSearchbarBackground.setVisibility(View.INVISIBLE);
					}
				});
			}
			
			// Lifts the bar background 48 dp in 160 ms during the collapse.
			PropertyValuesHolder pvhTranslate = PropertyValuesHolder.ofFloat("translationY", 0,
				-DimenUtils.dpToPx(48));
			final Animator translationAni = AnimatorFactory.ofPropertyValuesHolder(mSearchbarBackground,
				new PropertyValuesHolder[]{pvhTranslate});
			translationAni.setDuration(160);
			translationAni.setInterpolator(Interpolators.CLOSE);
			
			final ValueAnimator backgroundAnimator = AnimatorFactory.ofInt(this, "backgroundColor",
				new int[]{0x8C080808, Color.TRANSPARENT});
			
			backgroundAnimator.setEvaluator(ArgbEvaluator.getInstance());
			backgroundAnimator.setInterpolator(Interpolators.CLOSE);
			
			backgroundAnimator.setDuration(duration);
			backgroundAnimator.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
					animating = true;
				}
			});
			
			final int measuredHeight = mContentScrollviewParent.getMeasuredHeight();
			// Example: 600 dp of content with duration 300 gives 0.5 × 600 × 300 / 200 = 450 ms,
			// which the clamp to 150–360 ms cuts to 360 ms.
			final int oldDuration = (int) (measuredHeight / getResources().getDisplayMetrics().density * 0.5
				* duration / 200.0);
			final int newDuration = (int) MathUtil.clamp(oldDuration, 0.5f * duration, 1.2f * duration);
			final ValueAnimator wipeAni = AnimatorFactory.ofFloat(this, new float[]{1.0f, 0.0f}).setDuration(newDuration);
			wipeAni.setInterpolator(new AccelerateInterpolator(1.0f));
			// Wipe progress at which the bar starts collapsing, equal to 16 dp of the content's
			// height. Example: 48 px / 1200 px = 0.04.
			final float startHide = (float) DimenUtils.dpToPx(16) / measuredHeight;
			// Shared final step. It is attached to the fade in the fade option and to the circular
			// reveal otherwise, and is also called directly when animation cannot start.
			final Animator.AnimatorListener endAnimation = new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(final Animator animation)
				{
					animating = false;
					mSearchbar.setCursorVisible(true);
					launcher.closeSearch(false);
				}
			};
			
			wipeAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				// Ensures the collapse animation is built and started only once, even though
				// updates keep arriving below startHide.
				private boolean updated = false;
				
				@Override
				public void onAnimationUpdate(final ValueAnimator animation)
				{
					final float animatedFraction = (float) animation.getAnimatedValue();
					mContentScrollviewParent.setWipeRevealProgress(animatedFraction);
					// Once the content is nearly wiped away, collapse the search bar background
					if (!updated && animatedFraction <= startHide)
					{
						AnimatorSet backAnimationSet = AnimatorFactory.createAnimatorSet();
						
						// A 30 ms delay staggers the slide after the reveal begins.
						translationAni.setStartDelay(30);
						
						if (BadgePrefs.DEFAULT.fadeSearchBackground)
						{
							PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat("alpha",
								1f, 0f);
							Animator alpha = AnimatorFactory.ofPropertyValuesHolder(mSearchbarBackground,
								new PropertyValuesHolder[]{pvhAlpha});
							alpha.setDuration(160);
							alpha.setInterpolator(Interpolators.CLOSE);
							
							alpha.addListener(endAnimation);
							backAnimationSet.play(alpha);
						} else
						{
							backAnimationSet.playTogether(circularRevealAni, translationAni);
						}
						
						// When the bar is detached or the launcher is skipping animations, or when
						// start throws IllegalStateException, endAnimation runs at once so
						// closeSearch still happens.
						if (LayoutUtils.isAttachedToWindow(mSearchbarBackground)
							&& !launcher.shouldSkipAnimations())
						{
							try
							{
								backAnimationSet.start();
							} catch (IllegalStateException e)
							{
								endAnimation.onAnimationEnd(backAnimationSet);
							}
						} else
						{
							endAnimation.onAnimationEnd(backAnimationSet);
						}
						// Replaces the outer set as the cancel target, so cancelAndHide stops the
						// collapse rather than the wipe.
						runningAnimator = backAnimationSet;
						updated = true;
					}
				}
			});
			wipeAni.addListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(final Animator animation)
				{
					mContentLayout.setLayerType(View.LAYER_TYPE_NONE, null);
				}
			});
			// In the non-fade path, the close completes when the shrinking reveal ends.
			circularRevealAni.addListener(endAnimation);
			animatorSet.play(backgroundAnimator);
			animatorSet.play(wipeAni);
			animatorSet.start();
			runningAnimator = animatorSet;
			
			if (Build.VERSION.SDK_INT >= 21)
			{
				if (BadgePrefs.DEFAULT.fadeSearchBackground)
				{
					AnimatedVectorDrawable backToSearch = (AnimatedVectorDrawable) ContextCompat
						.getDrawable(launcher, R.drawable.avd_back_to_search);
					mSearchbarIcon.setImageDrawable(backToSearch);
					backToSearch.start();
				}
			}
		}
	}
	
	/**
	 * Asks the input method to show the keyboard for the search field, as an implicit request.
	 */
	protected void showKeyboard()
	{
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.showSoftInput(mSearchbar, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Toggles instead of showing, so it hides a keyboard that is already up.
	 */
	protected void toggleKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}
	
	/**
	 * Toggles the keyboard and records searchShown as true, whatever the keyboard's prior state.
	 */
	public void show2()
	{
		toggleKeyboard();
		searchShown = true;
	}
	
	/**
	 * Hides the keyboard for this view's window and records searchShown as false.
	 */
	public void hide()
	{
		((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getWindowToken(), 0);
		searchShown = false;
	}
	
	/**
	 * Orders two labels by how well they match the current query: exact matches first, then
	 * prefix matches, word-start matches and camel-case matches, each preferring the query's exact case.
	 */
	protected int compareMatch(String first, String second)
	{
		// Starting at −1 means the tiers where first matches and second does not (prefix, word
		// start, camel case) leave first ahead.
		int result = -1;
		
		final String q = query;
		final String qLc = query.toLowerCase(Locale.getDefault());
		final String firstLc = first.toLowerCase(Locale.getDefault());
		final String secondLc = second.toLowerCase(Locale.getDefault());
		
		if (firstLc.equals(qLc) && secondLc.equals(qLc))
		{
			// Example: query "Mail" ranks "Mail" ahead of "MAIL" (−1), and two labels that both
			// differ in case from the query compare equal (0).
			result = first.equals(q) ? (second.equals(q) ? 0 : -1) : (second.equals(q) ? 1 : 0);
		} else if (firstLc.equals(qLc) != secondLc.equals(qLc))
		{
			result = firstLc.equals(qLc) ? -1 : 1;
		} else if (firstLc.startsWith(qLc))
		{
			if (secondLc.startsWith(qLc))
			{
				// Example: query "Ca" with "calculator" and "Calendar": only "Calendar" starts
				// with "Ca" in exact case, so the result is 1 and "Calendar" comes first.
				result = first.startsWith(q) ? (second.startsWith(q) ? collator.compare(first, second) : -1)
					: (second.startsWith(q) ? 1 : collator.compare(first, second));
			}
		} else if (secondLc.startsWith(qLc))
		{
			result = 1;
		} else if (matchesWordStart(first, q))
		{
			if (matchesWordStart(second, q))
			{
				result = collator.compare(first, second);
			}
		} else if (matchesWordStart(second, q))
		{
			result = 1;
		} else if (matchesCamelCase(first, q))
		{
			if (matchesCamelCase(second, q))
			{
				result = collator.compare(first, second);
			}
		} else if (matchesCamelCase(second, q))
		{
			result = 1;
		} else
		{
			// Neither label matches any tier, so plain collation orders them.
			result = collator.compare(first, second);
		}
		
		return result;
	}
	
	/**
	 * True if the query occurs at the start of the string, at an upper-case word start,
	 * or right after a character that is not a letter.
	 */
	private boolean matchesWordStart(String str, String query)
	{
		final String strLc = str.toLowerCase(Locale.getDefault());
		query = query.toLowerCase(Locale.getDefault());
		final int strLength = str.length();
		
		int queryStart = -1;
		while (true)
		{
			// The pre-increment makes the first search start at index 0 and each later one start
			// one past the last hit, so overlapping occurrences are also tried.
			if (-1 == (queryStart = strLc.indexOf(query, ++queryStart)))
			{
				return false;
			} else if (queryStart == 0
				|| (strLength > queryStart + 1 && Character.isUpperCase(str.charAt(queryStart)) && !Character
				.isUpperCase(str.charAt(queryStart + 1)))
				|| !(Character.getType(str.charAt(queryStart - 1)) == Character.UPPERCASE_LETTER
				|| Character.getType(str.charAt(queryStart - 1)) == Character.LOWERCASE_LETTER
				|| Character.getType(str.charAt(queryStart - 1)) == Character.TITLECASE_LETTER
				|| Character.getType(str.charAt(queryStart - 1)) == Character.MODIFIER_LETTER || Character
				.getType(str.charAt(queryStart - 1)) == Character.OTHER_LETTER))
			{
				return true;
			}
		}
	}
	
	/**
	 * True if the query occurs at the end of the string, before a camel-case boundary,
	 * or right before a character that is not a letter.
	 */
	private boolean matchesCamelCase(String str, String query)
	{
		final String strLc = str.toLowerCase(Locale.getDefault());
		final int strLength = strLc.length();
		
		final int queryLength = query.length();
		query = query.toLowerCase(Locale.getDefault());
		
		int queryStart = -1;
		while (true)
		{
			if (-1 == (queryStart = strLc.indexOf(query, ++queryStart)))
			{
				return false;
			} else if (queryStart + queryLength - 1 + 1 >= strLength)
			{
				return true;
			} else
			{
				try
				{
					if (Character.isLowerCase(str.charAt(queryStart + queryLength - 1))
						&& Character.isUpperCase(str.charAt(queryStart + queryLength - 1 + 1)))
					{
						return true;
					}
				} catch (StringIndexOutOfBoundsException e)
				{
					// An out-of-range index is reported as an error and the label then counts as
					// not matching.
					NovaLauncher.reportError(new StringIndexOutOfBoundsException(
						"j=" + (queryStart + queryLength - 1) + " " + str + " " + strLength + " "
							+ e.getMessage()));
					return false;
				}
				
				if (!(Character.getType(str.charAt(queryStart + queryLength - 1 + 1)) == Character.UPPERCASE_LETTER
					|| Character.getType(str.charAt(queryStart + queryLength - 1 + 1)) == Character.LOWERCASE_LETTER
					|| Character.getType(str.charAt(queryStart + queryLength - 1 + 1)) == Character.TITLECASE_LETTER
					|| Character.getType(str.charAt(queryStart + queryLength - 1 + 1)) == Character.MODIFIER_LETTER
					|| Character.getType(str.charAt(queryStart + queryLength - 1 + 1)) == Character.OTHER_LETTER))
				{
					return true;
				}
			}
		}
	}
	
	@Override
	public void setInsets(final Rect insets)
	{
		// Window insets become padding. Since clipToPadding is off, children can still draw into
		// that area.
		setPadding(insets.left, insets.top, insets.right, insets.bottom);
	}
	
	/**
	 * On every touch down, records user interaction and hides the keyboard when the touch lands
	 * below the top of the results area. Interception itself is left to the superclass.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			launcher.interactionTracker.onUserInteraction();
			if (event.getY() > mContentScrollviewParent.getTop())
			{
				hide();
			}
		}
		return super.onInterceptTouchEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Consumes every touch that reaches this view, so touches do not fall through to views
		// behind it. The superclass still handles the click.
		super.onTouchEvent(event);
		return true;
	}
	
	/**
	 * Clicks are ignored while animating. Taps on this view's empty area or on the search icon
	 * hide the keyboard and call closeSearch(true). Clear empties the field, and the watcher then
	 * refreshes. The market icon opens a store search for the current text.
	 */
	@Override
	public void onClick(View v)
	{
		if (animating)
		{
			return;
		}
		
		Launcher launcher = this.launcher;
		if (v == this)
		{
			hide();
			launcher.closeSearch(true);
		} else
		{
			switch (v.getId())
			{
				case R.id.searchbar_icon:
					hide();
					launcher.closeSearch(true);
					break;
				case R.id.searchbar_icon_clear:
					mSearchbar.setText("");
					mSearchbar.requestFocus();
					break;
				case R.id.searchbar_icon_market:
					String q = mSearchbar.getText().toString();
					Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MARKET);
					if (!TextUtils.isEmpty(q))
					{
						// Without text, the intent opens the store's main screen. With text, it
						// searches apps with the URI-encoded query, for example "a b" becoming
						// "a%20b".
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?c=apps&q=" + Uri.encode(q)));
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					try
					{
						// A missing store app shows a short toast instead of failing.
						launcher.startActivitySafely(v, intent, "drawer_menu");
					} catch (ActivityNotFoundException e)
					{
						Toast.makeText(launcher, R.string.activity_not_found, Toast.LENGTH_SHORT)
							.show();
					}
					break;
			}
		}
	}
	
	/**
	 * Called once from setLauncher; the returned group is added to mContentLayout.
	 */
	protected abstract ViewGroup createContentView();
	
	/**
	 * A result's preview (a widget's picture) was shown over the results; subclasses that act on
	 * their results differently while it shows override these.
	 */
	protected void onPreviewShown()
	{
	}
	
	protected void onPreviewHidden()
	{
	}
	
	/**
	 * Cancels the running animation unless a close is already under way, so a dismissal is allowed
	 * to finish. The keyboard is always hidden.
	 */
	public void cancelAndHide()
	{
		if (!dismissing && runningAnimator != null)
		{
			runningAnimator.cancel();
		}
		hide();
	}
	
	/**
	 * Five slots: black text, icon, hint, header, and the icon color again. initDrawOrder reads
	 * slots 0–2.
	 */
	public int[] getSearchColors()
	{
		Context context = getContext();
		return new int[]{Color.BLACK, ContextCompat.getColor(context, R.color.appsearch_darkfg_icon),
			ContextCompat.getColor(context, R.color.appsearch_darkfg_hint),
			ContextCompat.getColor(context, R.color.appsearch_darkfg_header),
			ContextCompat.getColor(context, R.color.appsearch_darkfg_icon),};
	}
	
	/**
	 * Tints the panel and sets the reveal color in initDrawOrder.
	 */
	protected int getSearchBgColor()
	{
		return LauncherPrefs.getInstance().drawerSettings.getSearchBarColor();
	}
	
	public void focusSearchbar()
	{
		mSearchbar.requestFocus();
	}
	
	/**
	 * A key down that no child handled and that produces a non-whitespace character is sent to the
	 * search field, so typing anywhere starts a search. Keys with no character give 0 and are
	 * passed through.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = super.dispatchKeyEvent(event);
		if (!handled && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			int u = event.getUnicodeChar();
			boolean isOtherKey = u > 0 && !Character.isWhitespace(u);
			if (isOtherKey)
			{
				// Forward typed characters to the search field
				mSearchbar.requestFocus();
				mSearchbar.onKeyDown(event.getKeyCode(), event);
				return true;
			}
		}
		return handled;
	}
	
	/**
	 * Case-, whitespace- and accent-insensitive substring matcher. The normalized form of each
	 * candidate is cached per CharSequence key in prefixCache, and the decomposed form of Hangul
	 * text in hangulCache; both caches are kept across queries.
	 */
	public static class SearchMatcher
	{
		
		ArrayMap<CharSequence, String> prefixCache;
		ArrayMap<CharSequence, String> hangulCache;
		private String lowerQuery;
		Pattern hangulPattern;
		private String strippedQuery;
		private String normalizedQuery;
		
		protected SearchMatcher()
		{
			this.prefixCache = new ArrayMap<>();
			this.hangulCache = new ArrayMap<>();
			// Matches any character in the Hangul blocks.
			this.hangulPattern = Pattern
				.compile("[\\p{InHangulJamo}\\p{InHangulCompatibilityJamo}\\p{InHangulSyllables}\\p{InHangulJamoExtendedA}\\p{InHangulJamoExtendedB}]");
		}
		
		/**
		 * Example: "Café Bar" becomes "cafébar" and then, with the accent stripped, "cafebar". A
		 * decomposed form is kept only when the query contains Hangul.
		 */
		public void setQuery(CharSequence query)
		{
			lowerQuery = query.toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", "");
			strippedQuery = normalize(lowerQuery);
			// Hangul queries are also matched in decomposed form
			if (hangulPattern.matcher(strippedQuery).find())
			{
				normalizedQuery = Normalizer.normalize(strippedQuery, Normalizer.Form.NFKD);
			} else
			{
				normalizedQuery = null;
			}
		}
		
		/**
		 * Returns false for null or empty input, or when normalization leaves nothing. For a
		 * Hangul query the candidate is first normalized, has characters in the range
		 * U+1160–U+11FF removed, and is recomposed to NFC before a containment test. Otherwise, or
		 * if that test fails, it tests plain containment of the stripped query.
		 */
		public boolean matches(CharSequence lowerString)
		{
			if (!TextUtils.isEmpty(lowerString))
			{
				String lowerStrip = normalize(lowerString);
				if (!TextUtils.isEmpty(lowerStrip))
				{
					if (normalizedQuery != null)
					{
						String normalizedHangul;
						if (hangulCache.containsKey(lowerStrip))
						{
							normalizedHangul = hangulCache.get(lowerStrip);
						} else
						{
							normalizedHangul = Normalizer.normalize(normalize(lowerStrip).replaceAll("[\u1160-\u11ff]", ""), Normalizer.Form.NFC);
							hangulCache.put(lowerStrip, normalizedHangul);
						}
						
						if (normalizedHangul.contains(normalizedQuery))
						{
							return true;
						}
					}
					return lowerStrip.contains(strippedQuery);
				}
			}
			return false;
		}
		
		/**
		 * Results are cached per input, so repeated calls for the same label skip the regex and
		 * normalization work. NFD splits accents off their base letters, and removing combining
		 * marks then drops them, so "é" becomes "e".
		 */
		private String normalize(CharSequence input)
		{
			String normalized;
			if (prefixCache.containsKey(input))
			{
				normalized = prefixCache.get(input);
			} else
			{
				// Lower-case, drop whitespace and strip diacritics
				normalized = Normalizer.normalize(input.toString().toLowerCase(Locale.getDefault()).replaceAll("\\s", ""), Normalizer.Form.NFD);
				normalized = normalized.replaceAll("[\\p{InCombiningDiacriticalMarks}]", "");
				prefixCache.put(input, normalized);
			}
			return normalized;
		}
	}
}
