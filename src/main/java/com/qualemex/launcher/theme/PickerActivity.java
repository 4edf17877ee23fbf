/*
 * Hosts a theme picker. onCreate copies the launching intent's type, size, icon-size, color and
 * return-data extras into the arguments of a ThemePickerFragment2 placed in the fragment
 * container. startTransition stacks a second fragment and remembers the tapped row.
 * animateToToolbar then animates a copy of that row into the toolbar, and onBackPressed pops a
 * stacked fragment with a slide-and-fade. returnIcon ends the flow with either a decoded bitmap or
 * a resource URI. transitionAnimator, sourceView, cardView and titleView carry state between these
 * steps.
 */
package com.qualemex.launcher.theme;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualemex.launcher.widget.FitWindowableFrameLayout;
import com.qualemex.launcher.widget.FontFamilyTextView;
import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import android.animation.ArgbEvaluator;
import app.launcher.BitmapUtils;
import app.launcher.BuildVersionFlags;
import android.support.v4.graphics.drawable.DrawableCompat;
import app.launcher.Interpolators;
import app.launcher.BadgePrefs;
import android.support.v4.content.ContextCompat;
import app.launcher.ThemePickerFragment2;
import app.launcher.ThemeType;
import app.launcher.UiLock;
import app.launcher.WindowUtils;

public class PickerActivity extends PoisonActionBarActivity {
    /**
     * Requested output width and height from the intent extras, -1 when absent. They are forwarded
     * unchanged to the picker fragment.
     */
    protected int desiredWidth;
    protected int desiredHeight;
    /**
     * Icon-size extra, 0 when absent. returnIcon uses it both to pick the decode density and as a
     * bound of twice its value.
     */
    protected int iconSize;
    /**
     * When true, returnIcon sends a decoded bitmap. When false, it sends an android.resource URI
     * instead.
     */
    private boolean returnData = true;
    /**
     * The toolbar transition currently set up, if any. startTransition refuses to stack a fragment
     * while it runs, and onBackPressed cancels it first.
     */
    private AnimatorSet transitionAnimator;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setTranslucent(getWindow(), true, false);
        setContentView(R.layout.activity_fragment_container);
        fragmentContainer = (FitWindowableFrameLayout) findViewById(R.id.fragment_container);
        final Intent i = getIntent();
        final Bundle pickerArguments;
        // Every extra has a default, so even a bare intent yields a full argument bundle. For
        // example, color falls back to opaque white (0xFFFFFFFF).
        if (i != null) {
            pickerArguments = new Bundle();
            // The theme type travels as the enum ordinal, defaulting to ICON.
            pickerArguments.putInt("themeType", i.getIntExtra("themeType", ThemeType.ICON.ordinal()));
            returnData = i.getBooleanExtra("return-data", true);
            pickerArguments.putBoolean("return-data", returnData);
            desiredWidth = i.getIntExtra("desiredWidth", -1);
            pickerArguments.putInt("desiredWidth", desiredWidth);
            desiredHeight = i.getIntExtra("desiredHeight", -1);
            pickerArguments.putInt("desiredHeight", desiredHeight);
            iconSize = i.getIntExtra("iconSize", 0);
            pickerArguments.putInt("iconSize", iconSize);
            pickerArguments.putInt("color", i.getIntExtra("color", 0xFFFFFFFF));
        } else {
            // With no intent, the fragment gets null arguments and the fields take the same
            // defaults the extras would have given.
            pickerArguments = null;
            themeType = ThemeType.ICON;
            desiredWidth = desiredHeight = -1;
            iconSize = 0;
        }

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a duplicate. The result starts as cancelled
        // until returnIcon replaces it.
        if (savedInstanceState == null) {
            final ThemePickerFragment2 pickerFragment = new ThemePickerFragment2();
            pickerFragment.setArguments(pickerArguments);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, pickerFragment).commit();
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // Only the bare tag name TextView is swapped for a FontFamilyTextView. Every other name
        // uses the default inflation.
        return "TextView".equals(name)
                ? new FontFamilyTextView(context, attrs)
                : super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the close animation pair only when the activity is finishing, not on an ordinary
        // pause.
        if (isFinishing()) overridePendingTransition(R.anim.jb_close_enter, R.anim.jb_close_exit);
    }

    @Override
    public void onBackPressed() {
        // Cancelling a running toolbar transition fires its end listener, which removes the
        // overlays and restores hidden views before the pop below.
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.cancel();
        }
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            final FragmentManager fm = getFragmentManager();
            // Child 0 is the lower fragment's view and child 1 is the stacked one, in the order
            // onCreate and startTransition add them. With fewer than two children, the pop happens
            // without animation.
            final View closing = fragmentContainer.getChildCount() > 0 ? fragmentContainer.getChildAt(0) : null;
            final View opening = fragmentContainer.getChildCount() > 1 ? fragmentContainer.getChildAt(1) : null;
            if (closing != null && opening != null) {
                // animateToToolbar may have left a lower view invisible, so every child is made
                // visible before the animation reveals it.
                for (int i = 0; i < fragmentContainer.getChildCount(); i++) {
                    fragmentContainer.getChildAt(i).setVisibility(View.VISIBLE);
                }
                // The stacked view slides down a quarter of the container height while fading out
                // over 300 ms. For example, a 1600 px container gives a 400 px slide. The back
                // stack is popped only when the animation ends, so the view stays attached
                // throughout.
                opening.animate()
                       .translationY(fragmentContainer.getMeasuredHeight() / 4)
                       .alpha(0)
                       .withLayer()
                       .setDuration(300)
                       .setInterpolator(new DecelerateInterpolator(0.75f))
                       .setListener(new AnimatorListenerAdapter() {
                           @Override
                           public void onAnimationEnd(final Animator animation) {
                               // UiLock is locked at start and unlocked at end or cancel of this
                               // slide.
                               UiLock.unlock(animation);
                               fm.popBackStackImmediate();
                           }

                           // On cancel the lock is released, but the back stack is left as it is.
                           @Override
                           public void onAnimationCancel(final Animator animation) {
                               UiLock.unlock(animation);
                           }

                           @Override
                           public void onAnimationStart(final Animator animation) {
                               UiLock.lock(animation);
                           }
                       });
                // The revealed view starts fully transparent and fades in over 200 ms. This is
                // shorter than the 300 ms exit, so it is fully shown before the pop.
                closing.setAlpha(0);
                closing.animate()
                       .alpha(1)
                       .setInterpolator(new AccelerateInterpolator())
                       .withLayer()
                       .setDuration(200);
            } else {
                // With nothing to animate, the stack is popped at once, and then all remaining
                // children are made visible.
                fm.popBackStackImmediate();
                for (int i = 0; i < fragmentContainer.getChildCount(); i++) {
                    fragmentContainer.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        } else {
            super.onBackPressed();
        }
    }
    private View sourceView;

    /**
     * Adds fragment2 above fragment1 on the back stack, with fragment1 as its target (request code
     * 1). animateToToolbar later reaches the lower view through getTargetFragment. Nothing happens
     * while a transition is running. The tapped row is kept in sourceView for animateToToolbar.
     */
    public void startTransition(final View sourceView, final Fragment fragment1, final Fragment fragment2) {
        if (transitionAnimator == null || !transitionAnimator.isRunning()) {
            fragment2.setTargetFragment(fragment1, 1);
            final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment2);
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            this.sourceView = sourceView;
        }
    }

    private View cardView;
    private View titleView;

    private FitWindowableFrameLayout fragmentContainer;

    public void animateToToolbar(final Fragment fromFragment, final View destinationView, final int destinationColor) {
        // With no tapped row there is nothing to animate, so the lower fragment view is simply
        // hidden.
        if (this.sourceView == null) {
            fragmentContainer.getChildAt(0).setVisibility(View.INVISIBLE);
        } else {
            final ViewGroup sourceParent = (ViewGroup) this.sourceView.getParent();
            // Inflates a fresh card row measured to exactly the tapped row's size. It copies the
            // row's title and gets a new icon drawable built from the original's constant state.
            final View v = LayoutInflater.from(sourceParent.getContext()).inflate(R.layout.card_list_item, sourceParent, false);
            final TextView sourceTitle = (TextView) this.sourceView.findViewById(R.id.name);
            final TextView targetTitle = (TextView) v.findViewById(R.id.name);
            final TextView targetInfo = (TextView) v.findViewById(R.id.info);
            final ImageView targetImage = (ImageView) v.findViewById(R.id.icon);
            targetInfo.setVisibility(View.GONE);
            targetTitle.setText(sourceTitle.getText());
            targetImage.setImageDrawable(((ImageView) this.sourceView.findViewById(R.id.icon)).getDrawable().getConstantState().newDrawable(getResources()));
            v.measure(View.MeasureSpec.makeMeasureSpec(this.sourceView.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.sourceView.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
            final ViewGroup p = (ViewGroup) targetTitle.getParent();
            // The title is detached from the card copy so it can be added to the container on its
            // own. There it moves and scales separately toward the toolbar title.
            p.removeView(targetTitle);
            // Window positions are turned into container-relative margins by subtracting the
            // container's window location. For example, a row at window y 520 in a container at
            // window y 80 gets topMargin 440.
            final int[] xy = new int[2];
            this.sourceView.getLocationInWindow(xy);
            final int[] position = new int[2];
            fragmentContainer.getLocationInWindow(position);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.sourceView.getMeasuredWidth(), this.sourceView.getMeasuredHeight());
            layoutParams.leftMargin = xy[0] - position[0];
            layoutParams.topMargin = xy[1] - position[1];
            v.setLayoutParams(layoutParams);
            sourceTitle.getLocationInWindow(xy);
            // The detached title spans the full container width at twice the source title's
            // height. It starts at the source title's position.
            final FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(fragmentContainer.getMeasuredWidth(), sourceTitle.getMeasuredHeight() * 2);
            titleLayoutParams.leftMargin = xy[0] - position[0];
            titleLayoutParams.topMargin = xy[1] - position[1];
            targetTitle.setLayoutParams(titleLayoutParams);
            final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView toolbarTitle = null;
            ImageView toolbarIcon = null;
            // The first TextView and the first ImageView among the toolbar's children are taken as
            // its title and navigation icon.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View child = toolbar.getChildAt(i);
                if (toolbarTitle == null && child instanceof TextView) {
                    toolbarTitle = (TextView) child;
                } else if (toolbarIcon == null && child instanceof ImageView) {
                    toolbarIcon = (ImageView) child;
                }
            }
            toolbarTitle.getLocationInWindow(xy);
            // The title gets the toolbar's text size and is scaled by the size ratio, so it first
            // looks unchanged; animating the scale to 1 then lands on the toolbar size. For
            // example, a 16 px source and a 20 px toolbar give a starting scale of 0.8.
            final float titleScale = targetTitle.getTextSize() / toolbarTitle.getTextSize();
            targetTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbarTitle.getTextSize());
            targetTitle.setScaleX(titleScale);
            targetTitle.setScaleY(titleScale);
            // The distance from the title's starting margins to the toolbar title's position
            // becomes the title's final translation.
            final int translateX = xy[0] - position[0] - titleLayoutParams.leftMargin;
            final int translateY = xy[1] - position[1] - titleLayoutParams.topMargin;
            // A copy of the toolbar's navigation button is laid over the real one in the
            // container. Its drawable is rebuilt from the wrapped icon's constant state.
            final ImageButton image = new ImageButton(this, null, R.attr.toolbarNavigationButtonStyle);
            image.setImageDrawable(DrawableCompat.wrap(toolbarIcon.getDrawable()).getConstantState().newDrawable(getResources()));
            final FrameLayout.LayoutParams il = new FrameLayout.LayoutParams(toolbarIcon.getMeasuredWidth(), toolbarIcon.getMeasuredHeight());
            toolbarIcon.getLocationInWindow(xy);
            il.leftMargin = xy[0] - position[0];
            il.topMargin = xy[1] - position[1];
            image.setLayoutParams(il);
            titleView = targetTitle;
            cardView = v;
            // The original row stays hidden while its copy animates. It is shown again when the
            // animation ends, or at once if the animation is skipped.
            sourceView.setVisibility(View.INVISIBLE);
            final ViewGroup toolbarBackground = (ViewGroup) findViewById(R.id.toolbar_background);
            final View toolbarShadow = findViewById(R.id.toolbar_shadow);
            toolbarShadow.setVisibility(View.INVISIBLE);
            // The view to move away belongs to fromFragment's target, as set in startTransition.
            // If that fragment or its view is gone, the animation is skipped and the shadow and
            // row are restored.
            final Fragment f = fromFragment.getTargetFragment();
            if (f != null && f.getView() != null) {
                final View fg_toolbarBackground = destinationView.findViewById(R.id.toolbar_background);
                // The destination's own toolbar background stays transparent until the end, so
                // only the growing card is visible there.
                fg_toolbarBackground.setAlpha(0);
                final View v2 = f.getView();
                final View list = v2.findViewById(android.R.id.list);
                // ViewPropertyAnimator starts on its own, so the list slides down by its own
                // height alongside the set below. The end listener cancels this slide and resets
                // the translation.
                final ViewPropertyAnimator listAnim = list.animate()
                                                          .translationY(list.getMeasuredHeight())
                                                          .setDuration(600)
                                                          .setInterpolator(Interpolators.decelerateBounce)
                                                          .withLayer();
                fragmentContainer.addView(cardView);
                fragmentContainer.addView(titleView);
                fragmentContainer.addView(image);
                // On API 21 and above, the title and icon copies get the card's elevation, so they
                // draw at the same z as the card rather than under it.
                if (Build.VERSION.SDK_INT >= 21) {
                    image.setZ(cardView.getZ());
                    titleView.setZ(cardView.getZ());
                }
                final CardView card = (CardView) cardView;
                // The card doubles in width around a pivot at two thirds of its width.
                final PropertyValuesHolder scaleXH = PropertyValuesHolder.ofFloat("scaleX", 2F);
                // Density-specific correction for the card's height on pre-Lollipop devices
                final int fudge;
                // Lollipop and later use 0. Older devices pick the correction by exact densityDpi,
                // and any density not listed gets 0.
                if (BuildVersionFlags.isLollipop) {
                    fudge = 0;
                } else {
                    switch (getResources().getDisplayMetrics().densityDpi) {
                        case DisplayMetrics.DENSITY_HIGH:
                            fudge = 2;
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            fudge = 3;
                            break;
                        case 480:
                            fudge = 4;
                            break;
                        case 560:
                            fudge = 0;
                            break;
                        case 640:
                            fudge = 5;
                            break;
                        default:
                            fudge = 0;
                            break;
                    }
                }
                // Maps the card's content height (height minus top and bottom padding, plus fudge)
                // onto the toolbar background's height. For example, a 130 px card with 9 px
                // padding on each side gives 112 px; against a 56 px toolbar that is a scale of
                // 0.5.
                final PropertyValuesHolder scaleYH = PropertyValuesHolder.ofFloat("scaleY", toolbarBackground.getMeasuredHeight()
                        / ((float) (cardView.getMeasuredHeight() - card.getPaddingTop() - card.getPaddingBottom() + fudge)));
                // Pivoting at the top padding keeps the content's top edge in place while the card
                // scales.
                cardView.setPivotY(card.getPaddingTop());
                cardView.setPivotX(cardView.getMeasuredWidth() * 2F / 3);
                titleView.setPivotY(0);
                titleView.setPivotX(0);
                final float startingCardElevation = card.getCardElevation();
                // One 0-to-1 animator drives both the background blend from windowBackground to
                // destinationColor and the fall of elevation to zero. At value 0.25, elevation is
                // three quarters of its start value. Max elevation is pinned to the starting
                // elevation first.
                final ValueAnimator elev = ValueAnimator.ofFloat(0, 1);
                card.setMaxCardElevation(card.getCardElevation());
                final int startingColor = ContextCompat.getColor(this, R.color.windowBackground);
                elev.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(final ValueAnimator animation) {
                        final float value = (float) animation.getAnimatedValue();
                        final int color = (int) ArgbEvaluator.getInstance().evaluate(value, startingColor, destinationColor);
                        card.setCardBackgroundColor(color);
                        card.setCardElevation(startingCardElevation * (1 - value));
                    }
                });
                elev.setInterpolator(Interpolators.standard);
                // Moves the card up by its top margin plus top padding. Because that padding point
                // is the pivot, the content top reaches the container's top edge.
                final PropertyValuesHolder translateH = PropertyValuesHolder.ofFloat("translationY", -((FrameLayout.LayoutParams) cardView.getLayoutParams()).topMargin - card.getPaddingTop());
                final PropertyValuesHolder labelY = PropertyValuesHolder.ofFloat("translationY", translateY);
                final PropertyValuesHolder labelX = PropertyValuesHolder.ofFloat("translationX", translateX);
                // The title color runs from opaque black to opaque white. ArgbEvaluator blends it
                // per channel rather than as a plain integer.
                final PropertyValuesHolder color = PropertyValuesHolder.ofInt("textColor", 0xFF000000, 0xFFFFFFFF);
                color.setEvaluator(ArgbEvaluator.getInstance());
                final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1F);
                final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1F);
                final ObjectAnimator textAnimator = ObjectAnimator.ofPropertyValuesHolder(titleView, labelY, labelX, color, scaleX, scaleY);
                textAnimator.setInterpolator(Interpolators.emphasized);
                final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(cardView, scaleXH, scaleYH, translateH);
                anim.setInterpolator(Interpolators.emphasized);
                // All three animators run together and take the 600 ms duration set on the set.
                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(elev, anim, textAnimator);
                animatorSet.setDuration(600);
                // Runs on end and also on cancel. It removes the three overlays, restores the
                // destination toolbar background and shadow, hides the lower fragment view, resets
                // the list, shows the original row again and clears the shared fields.
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        listAnim.cancel();
                        transitionAnimator = null;
                        cardView.setLayerType(View.LAYER_TYPE_NONE, null);
                        titleView.setLayerType(View.LAYER_TYPE_NONE, null);
                        fragmentContainer.removeView(cardView);
                        fragmentContainer.removeView(titleView);
                        fragmentContainer.removeView(image);
                        cardView = null;
                        titleView = null;
                        fg_toolbarBackground.setAlpha(1);
                        v2.setVisibility(View.INVISIBLE);
                        toolbarShadow.setVisibility(View.VISIBLE);
                        list.setTranslationY(0);
                        sourceView.setVisibility(View.VISIBLE);
                        sourceView = null;
                        transitionAnimator = null;
                    }
                });
                // Stored before start, so startTransition and onBackPressed see the transition
                // while it runs. The UiLock listener is attached next to cover its duration.
                transitionAnimator = animatorSet;
                animatorSet.addListener(UiLock.getAnimatorListener());
                animatorSet.start();
            } else {
                toolbarShadow.setVisibility(View.VISIBLE);
                sourceView.setVisibility(View.VISIBLE);
                sourceView = null;
            }
        }
    }

    /**
     * Ends the picker with the chosen entry, putting source into the result either way. With
     * returnData it decodes the resource as ARGB_8888 and returns the bitmap under icon. Otherwise
     * it returns an android.resource URI built from the package name and numeric id.
     */
    public void returnIcon(final Resources resources, final int entryId, final String source, final boolean onlyIfThemed) {
        final Intent resultIntent = new Intent();
        resultIntent.putExtra("source", source);

        if (returnData) {
            Bitmap bitmap = null;
            try {
                final BitmapFactory.Options o = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                o.inSampleSize = 1;
                // With a nonzero iconSize, the decode density comes from BadgePrefs for that size;
                // otherwise the screen density is used. Twice iconSize is passed as both bounds,
                // so 48 gives 96 and 96. Any decode exception leaves bitmap null, which leads to
                // RESULT_CANCELED.
                bitmap = BitmapUtils.decodeResource(resources, entryId, iconSize != 0 ? BadgePrefs.SettingsTypes.IconSize.densityForSize(iconSize) : getResources().getDisplayMetrics().densityDpi, iconSize * 2, iconSize * 2, o);
            } catch (final Exception e) {
            }
            if (bitmap != null) {
                resultIntent.putExtra("icon", bitmap);
                setResult(RESULT_OK, resultIntent);
            } else {
                setResult(RESULT_CANCELED, resultIntent);
            }
        } else {
            resultIntent.setData(Uri.parse("android.resource://" + resources.getResourcePackageName(entryId) + "/" + entryId));
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    private ThemeType themeType;

    public interface PickerListener {

    }
}
