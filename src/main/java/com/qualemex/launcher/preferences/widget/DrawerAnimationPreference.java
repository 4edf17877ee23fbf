/*
 * A list preference whose dialog lets the user pick the app drawer's open/close transition and
 * previews it on a small mock home screen. createDialogView fills the list, updateMessageView
 * binds the preview views, and each tap calls runTransition, which plays the open set and then the
 * close set built by the two static factory methods. The static hardwareLayerState decides whether
 * the CIRCLE entry is offered. When that state is still unknown, a ClipPathTestView in the widget
 * layout draws a clipped circle into a hardware layer, reads it back through reflection and
 * reports to applyHardwareState, which may drop CIRCLE and then removes the probe.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.qualemex.launcher.anim.CircularRevealFrameLayout;
import com.qualemex.shared.preferences.SummaryListPreference;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.DimenUtils;
import app.launcher.BuildVersionFlags;
import app.launcher.AnimatorFactory;
import app.launcher.EaseInterpolator;
import app.launcher.ErrorLogger;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;
import app.launcher.ReflectionUtil;
import app.launcher.Paints;

/**
 * Holds the preview's views and selection between dialog callbacks; they are null until
 * updateMessageView has run, and runTransition reads them without checks.
 */
public class DrawerAnimationPreference extends SummaryListPreference implements AdapterView.OnItemClickListener {
    /**
     * Starts as SLIDE and is replaced by the stored value in createDialogView, or by a list tap in
     * onItemClick.
     */
    BadgePrefs.SettingsTypes.DrawerAnimation animationType = BadgePrefs.SettingsTypes.DrawerAnimation.SLIDE;
    WorkspaceView workspaceView;
    CircularRevealFrameLayout drawerCard;
    View drawerView;
    View desktopView;
    // null means clip path support has to be probed at runtime by ClipPathTestView
    private static Boolean hardwareLayerState =
            BuildVersionFlags.isLollipop ? Boolean.TRUE : (
                    BuildVersionFlags.isJellyBeanMr2
                            ? null
                            : Boolean.FALSE);
    /**
     * Kept so applyHardwareState can refresh an open dialog's list after it changes the entries.
     */
    private ListView listView;
    /**
     * Makes the CIRCLE removal in applyHardwareState run at most once per instance, since it
     * shrinks the arrays by one slot each time.
     */
    private boolean sequencesFiltered = false;
    /**
     * True from the start of an open animation until its close animation ends; runTransition
     * ignores calls while it is set.
     */
    boolean animating = false;

    /**
     * defStyle is accepted for the two-argument form but only context and attrs reach the
     * superclass.
     */
    public DrawerAnimationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The probe widget layout is attached only while clip support is unknown; the layout is
        // expected to hold the ClipPathTestView found by id in onCreateView.
        if (hardwareLayerState == null)
            setWidgetLayoutResource(R.layout.preference_viewanimation_widget);
        setDialogLayoutId(R.layout.preference_viewanimation_dialog);
    }

    public DrawerAnimationPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        // With the state unknown, the probe is given this preference so it can report back from
        // its draw(). Otherwise the known state is applied with no view, which may filter out
        // CIRCLE and then returns early.
        if (hardwareLayerState == null) {
            ((ClipPathTestView)v.findViewById(R.id.clippath)).owner = this;
        } else {
            applyHardwareState(null, hardwareLayerState);
        }
        return v;
    }

    @Override
    public View createDialogView(Context context) {
        View v = super.createDialogView(context);

        ListView lv = (ListView)v.findViewById(android.R.id.list);

        // selectedIndex is the inherited selection that EntryAdapter shows. A negative index
        // leaves animationType unchanged; valueOf throws IllegalArgumentException if an entry
        // value names no enum constant.
        selectedIndex = getValueIndex();
        if (selectedIndex >= 0)
            animationType = BadgePrefs.SettingsTypes.DrawerAnimation.valueOf(getEntryValues()[selectedIndex].toString());
        lv.setAdapter(new EntryAdapter());
        lv.setOnItemClickListener(this);
        listView = lv;
        return v;
    }

    @Override
    public void onPrepareBuilder(MaterialDialog.Builder builder) {
        // Only a Done button is shown, and the inherited dialogResult is set to the positive
        // button before any button is pressed.
        builder.negativeText(null);
        builder.positiveText(R.string.done);

        dialogResult = Dialog.BUTTON_POSITIVE;
    }

    @Override
    public void updateMessageView(View view) {
        super.updateMessageView(view);
        // All four lookups must succeed, because drawerCard is dereferenced right away and
        // runTransition uses every field.
        workspaceView = (WorkspaceView)view.findViewById(R.id.workspace);
        desktopView = view.findViewById(R.id.desktop);
        drawerView = view.findViewById(R.id.drawer);
        drawerCard = (CircularRevealFrameLayout)view.findViewById(R.id.drawer_card);
        // The card starts invisible, with no reveal progress and alpha 0. Only the CIRCLE_CARD
        // open animation makes it visible, and its close animation hides it again.
        drawerCard.setCircleAnimationProgress(0f);
        drawerCard.setAlpha(0f);
        drawerCard.setCircularRevealColor(0xFFF5F5F5);
        int margin = DimenUtils.dpToPx(10);
        // Insets the card's reveal circle by 10dp on every side.
        drawerCard.setCircleBounds(margin, margin, margin, margin);

        // Tapping the mock workspace replays the current transition without changing the
        // selection.
        view.findViewById(R.id.workspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runTransition();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap selects at once, redraws the list so the check moves, and starts a preview. If a
        // preview is already running, runTransition returns, and the running close animation
        // replays with the new type when it ends.
        selectedIndex = position;
        ((EntryAdapter)parent.getAdapter()).notifyDataSetChanged();
        animationType = BadgePrefs.SettingsTypes.DrawerAnimation.valueOf(getEntryValues()[selectedIndex].toString());
        runTransition();
    }

    /**
     * Plays the open animation, then the close animation of the same type after a 200ms pause. The
     * duration is the SLOW speed for the zoom-in time resource, and the card reveal radius is
     * 132dp.
     */
    final void runTransition() {
        // Stops overlapping previews from fighting over the same view properties.
        if (animating) return;
        // Captured so the close animation always matches the open one that ran, even if the
        // selection changes in between.
        final BadgePrefs.SettingsTypes.DrawerAnimation type = this.animationType;
        animating = true;
        Resources r = desktopView.getResources();
        final int duration = BadgePrefs.SettingsTypes.AnimationSpeed.SLOW.getDuration(r, R.integer.config_appsCustomizeZoomInTime);
        AnimatorSet animation = createOpenAnimation(type, desktopView, drawerView, drawerCard, workspaceView,
                duration, DimenUtils.dpToPx(132));
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Resources r = desktopView.getResources();
                final int duration = BadgePrefs.SettingsTypes.AnimationSpeed.SLOW.getDuration(r, R.integer.config_appsCustomizeZoomInTime);
                AnimatorSet animation = createCloseAnimation(type, desktopView, drawerView, drawerCard, workspaceView,
                        duration, DimenUtils.dpToPx(132));
                animation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        // the user switched to a different transition mid-animation
                        if (animationType != type) runTransition();
                    }
                });
                // Holds the opened state on screen briefly before it closes.
                animation.setStartDelay(200);
                animation.start();
            }
        });
        animation.start();
    }

    /**
     * The drawer's opening transition of the type, for the settings preview and for the launcher
     * itself, which plays the same animators on its home screen and drawer. The card's reveal
     * grows to revealRadius; the workspace view clips the CIRCLE reveal.
     */
    public static AnimatorSet createOpenAnimation(final BadgePrefs.SettingsTypes.DrawerAnimation type,
            final View desktopView, final View drawerView, final CircularRevealFrameLayout drawerCard,
            final WorkspaceView workspaceView, final int duration, final int revealRadius) {
        AnimatorSet animation = new AnimatorSet();
        // ZOOM scales both views around their centres. The desktop shrinks to 0.3 and fades, and
        // the drawer shrinks from 5x to normal size and fades in. Both fades take two thirds of
        // the duration, so a 300ms duration gives 200ms fades.
        if (type == BadgePrefs.SettingsTypes.DrawerAnimation.ZOOM) {
            desktopView.setPivotX(desktopView.getWidth() / 2);
            desktopView.setPivotY(desktopView.getHeight() / 2);
            drawerView.setPivotX(drawerView.getWidth() / 2);
            drawerView.setPivotY(drawerView.getHeight() / 2);
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 1.0f, 0.0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(desktopView, "scaleX", 1.0f, 0.3f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(desktopView, "scaleY", 1.0f, 0.3f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 0.0f, 1.0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(drawerView, "scaleX", 5.0f, 1.0f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "scaleY", 5.0f, 1.0f).setDuration(duration)
            );
            // Hardware layers are set when the animation starts; the ZOOM close animation clears
            // them when it ends.
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    drawerView.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
                    desktopView.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
                }
            });
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE) {
            // CIRCLE centres the reveal at the bottom middle, 11dp above the edge. WorkspaceView
            // draws the drawer inside the circle and the desktop outside it.
            workspaceView.setRevealCenter(
                    desktopView.getWidth() / 2,
                    desktopView.getHeight() - DimenUtils.dpToPx(11));
            // The values are fractions of the distance to the farthest corner, not pixels.
            // Reaching 1.0 ends clipping in drawChild, which clips only below 1.
            ValueAnimator workspaceTransition = new ValueAnimator();
            workspaceTransition.setFloatValues(0.02f, 1.0f);
            workspaceTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    workspaceView.setCircleRevealRadius(
                            ((Float)valueAnimator.getAnimatedValue()));
                }
            });
            workspaceTransition.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Both views must be opaque, because the clip alone decides which one shows
                    // where.
                    desktopView.setAlpha(1);
                    drawerView.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once the drawer covers everything, the desktop is hidden, and the close
                    // animation makes it opaque again.
                    desktopView.setAlpha(0);
                }
            });
            workspaceTransition.setDuration(duration);
            animation.play(workspaceTransition);
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE_CARD) {
            // Grows from a 5dp circle around the desktop centre to revealRadius (132dp in the preview).
            Animator revealAnimation = drawerCard.createRevealAnimator(
                    desktopView.getWidth() / 2, desktopView.getHeight() / 2,
                    DimenUtils.dpToPx(5), revealRadius);
            // Resets the reveal and shows the card, which updateMessageView left at alpha 0.
            drawerCard.setCircleAnimationProgress(0);
            drawerCard.setAlpha(1);
            revealAnimation.setInterpolator(new EaseInterpolator(30, 0));
            revealAnimation.setDuration(duration);
            // Moves the card down by half the desktop height less 11dp, and it glides back to 0
            // while the reveal grows. For a 400px desktop at 2px per dp that is 200 - 22 = 178px.
            int translation = desktopView.getHeight() / 2 - DimenUtils.dpToPx(11);
            drawerCard.setTranslationY(translation);
            Animator drawerAnimation = AnimatorFactory.createAnimator(drawerCard, "translationY", false,
                    new float[]{translation, 0});
            drawerAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            drawerAnimation.setDuration(duration);
            Animator desktopAnimation = AnimatorFactory.createAnimator(desktopView, "alpha", false,
                    new float[]{1, 0});
            desktopAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            desktopAnimation.setDuration(duration);
            animation.playTogether(revealAnimation, drawerAnimation, desktopAnimation);
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.SLIDE) {
            // SLIDE shrinks the desktop to half size around its centre while it fades out. The
            // drawer rises from one desktop height below to 0, fading in over two thirds of the
            // duration.
            desktopView.setPivotX(desktopView.getWidth() / 2);
            desktopView.setPivotY(desktopView.getHeight() / 2);
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 1.0f, 0.0f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(desktopView, "scaleX", 1.0f, 0.5f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(desktopView, "scaleY", 1.0f, 0.5f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 0.0f, 1.0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(drawerView, "translationY", desktopView.getHeight(),
                            0.f).setDuration(
                            duration)
            );
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.FADE) {
            // FADE is a plain crossfade over the full duration.
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 1.0f, 0.0f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 0f, 1f).setDuration(
                            duration)
            );
        }
        // A type that matches no branch yields an empty set.
        return animation;
    }

    /**
     * The closing transition matching createOpenAnimation: it brings the desktop back and takes
     * the drawer away, the card's reveal shrinking from revealRadius.
     */
    public static AnimatorSet createCloseAnimation(final BadgePrefs.SettingsTypes.DrawerAnimation type,
            final View desktopView, final View drawerView, final CircularRevealFrameLayout drawerCard,
            final WorkspaceView workspaceView, final int duration, final int revealRadius) {
        // The close animation for each type mostly undoes the matching open animation, with its
        // end listeners resetting properties that the next open animation assumes.
        AnimatorSet animation = new AnimatorSet();
        if (type == BadgePrefs.SettingsTypes.DrawerAnimation.ZOOM) {
            // The desktop grows back from 0.5 while the drawer grows to 1.5x and fades. The fades
            // again take two thirds of the duration.
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 0f, 1f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(desktopView, "scaleX", 0.5f, 1.0f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(desktopView, "scaleY", 0.5f, 1.0f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 1.0f, 0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(drawerView, "scaleX", 1.0f, 1.5f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "scaleY", 1.0f, 1.5f).setDuration(
                            duration)
            );
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears the layers set by the ZOOM open animation and restores the drawer's
                    // scale, so it is not left at 1.5x.
                    drawerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
                    drawerView.setScaleX(1);
                    drawerView.setScaleY(1);
                }
            });
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE) {
            // The centre is set again here because the close animation can be built and run on its
            // own.
            workspaceView.setRevealCenter(
                    desktopView.getWidth() / 2,
                    desktopView.getHeight() - DimenUtils.dpToPx(11));
            ValueAnimator workspaceTransition = new ValueAnimator();
            // Starts at 0.98 rather than 1 so clipping applies from the first frame.
            workspaceTransition.setFloatValues(0.98f, 0.0f);
            workspaceTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    workspaceView.setCircleRevealRadius(
                            ((Float)valueAnimator.getAnimatedValue()));
                }
            });
            workspaceTransition.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The open animation ended with the desktop at alpha 0, and it must be opaque
                    // to show outside the shrinking circle.
                    desktopView.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    drawerView.setAlpha(0);
                    // Hides the drawer and sets the radius to 1, which turns clipping off, leaving
                    // the plain desktop.
                    workspaceView.setCircleRevealRadius(1);
                }
            });
            workspaceTransition.setDuration(duration);
            animation.play(workspaceTransition);
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE_CARD) {
            // The reveal shrinks from revealRadius to a 9dp circle, and the card moves back down
            // by the same offset the open animation used.
            Animator revealAnimation = drawerCard.createRevealAnimator(
                    desktopView.getWidth() / 2, desktopView.getHeight() / 2,
                    revealRadius, DimenUtils.dpToPx(9));
            drawerCard.setCircleAnimationProgress(0);
            revealAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding the card returns it to the state updateMessageView set up.
                    drawerCard.setAlpha(0);
                }
            });
            revealAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            revealAnimation.setDuration(duration);

            int translation = desktopView.getHeight() / 2- DimenUtils.dpToPx(11);
            Animator drawerAnimation = AnimatorFactory.createAnimator(drawerCard, "translationY", false,
                    new float[]{0, translation});
            drawerAnimation.setInterpolator(new DecelerateInterpolator(1.5f));
            drawerAnimation.setDuration(duration);

            // No interpolator is set for this fade, unlike the two animators above.
            Animator desktopAnimation = AnimatorFactory.createAnimator(desktopView, "alpha", false,
                    new float[]{0, 1});
            desktopAnimation.setDuration(duration);

            animation.playTogether(revealAnimation, drawerAnimation, desktopAnimation);
        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.SLIDE) {
            // The reverse of the SLIDE open animation, except that the desktop fades in over two
            // thirds of the duration.
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 0.0f, 1.0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(desktopView, "scaleX", 0.5f, 1.f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(desktopView, "scaleY", 0.5f, 1.f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 1.0f, 0.0f).setDuration(
                            MathUtil.round(duration * 2.0f / 3.0f)),
                    ObjectAnimator.ofFloat(drawerView, "translationY", 0,
                            desktopView.getHeight()).setDuration(
                            duration)
            );
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears any hardware layers and puts the drawer back at translation 0.
                    drawerView.setLayerType(View.LAYER_TYPE_NONE, null);
                    desktopView.setLayerType(View.LAYER_TYPE_NONE, null);
                    drawerView.setTranslationY(0);
                }
            });

        } else if (type == BadgePrefs.SettingsTypes.DrawerAnimation.FADE) {
            animation.playTogether(
                    ObjectAnimator.ofFloat(desktopView, "alpha", 0f, 1f).setDuration(
                            duration),
                    ObjectAnimator.ofFloat(drawerView, "alpha", 1f, 0f).setDuration(
                            duration)
            );
        }
        return animation;
    }

    /**
     * Records the probe's result, or a known result, in the static field, so later instances skip
     * probing. Setting the widget layout to 0 keeps the probe out of views created afterwards.
     */
    public void applyHardwareState(final ClipPathTestView view, boolean hardwareLayerState) {
        setWidgetLayoutResource(0);
        DrawerAnimationPreference.hardwareLayerState = hardwareLayerState;
        // Without clip support, the CIRCLE entry and its value are removed by copying every other
        // pair in order. For values A, CIRCLE, B the new arrays are A, B.
        if (!sequencesFiltered && !hardwareLayerState) {
            CharSequence entries[] = getEntries();
            CharSequence entryValues[] = getEntryValues();
            CharSequence entries_[] = new CharSequence[entries.length - 1];
            CharSequence entryValues_[] = new CharSequence[entries.length - 1];
            int i_ = 0;
            for (int i = 0; i < entries.length; i++) {
                if (BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE.name().equals(entryValues[i]))
                    continue;
                entries_[i_] = entries[i];
                entryValues_[i_] = entryValues[i];
                i_++;
            }
            setEntries(entries_);
            setEntryValues(entryValues_);
            // Refreshes a dialog that is already open so the removed entry disappears.
            if (listView != null) ((EntryAdapter)listView.getAdapter()).notifyDataSetChanged();
            sequencesFiltered = true;
        }
        // The probe can only be removed once it is attached and has a handler. The removal is
        // posted because this call comes from the probe's own draw().
        if (view == null || view.getHandler() == null) {
            return;
        }
        view.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup)view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
        });
    }

    /**
     * Mock home screen for the CIRCLE preview; it clips its desktop and drawer children against a
     * circle.
     */
    public static class WorkspaceView extends FrameLayout {
        /**
         * A fraction of the distance from the centre to the farthest corner; 1 or more means no
         * clipping.
         */
        private float revealRadius = 1.0f;
        /**
         * -1 marks an unset centre, and setRevealCenter replaces that with the middle of the view.
         */
        private Point revealCenter = new Point(-1, -1);
        /**
         * Reused on every clip so drawing does not allocate a new Path.
         */
        private Path clipPath = new Path();

        public WorkspaceView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setCircleRevealRadius(float radius) {
            revealRadius = radius;
            invalidate();
        }

        /**
         * Either coordinate being -1 resets both to the middle of the view, using its current
         * size.
         */
        public void setRevealCenter(int x, int y) {
            int width = getWidth(), height = getHeight();
            if (x == -1 || y == -1) {
                x = width / 2;
                y = height / 2;
            }

            revealCenter.x = x;
            revealCenter.y = y;
        }

        /**
         * Below radius 1 it saves the canvas, clips the drawer to inside the circle and the
         * desktop to outside it, then restores. Any other child is drawn unclipped.
         */
        @Override
        public boolean drawChild(Canvas canvas, View child, long drawingTime) {
            int clipRestoreCount = 0;
            float reveal = revealRadius;
            if (reveal < 1) {
                clipRestoreCount = canvas.save(Canvas.CLIP_SAVE_FLAG);
                int width = getWidth(), height = getHeight();
                int x = revealCenter.x;
                int y = revealCenter.y;
                // The radius scales the distance to the farthest corner. A 400x600 view centred at
                // (200, 578) gives ranges 200 and 578, a distance of about 611.6, and a radius of
                // 306 at reveal 0.5.
                final int xRange = Math.max(x, width - x);
                final int yRange = Math.max(y, height - y);
                int r = MathUtil.ceil(reveal * (float)Math.sqrt(xRange * xRange + yRange * yRange));
                if (child.getId() == R.id.drawer) {
                    clipCircle(canvas, x, y, r, true);
                } else if (child.getId() == R.id.desktop) {
                    clipCircle(canvas, x, y, r, false);
                }
            }
            boolean result = super.drawChild(canvas, child, drawingTime);
            // save() returns a positive count, so a nonzero value means this call saved the canvas
            // and must restore it.
            if (clipRestoreCount != 0) {
                canvas.restoreToCount(clipRestoreCount);
            }
            return result;
        }

        /**
         * With EVEN_ODD the clip keeps the area inside the circle, and with INVERSE_EVEN_ODD it
         * keeps the area outside it. A true inverse flag gives the inside.
         */
        private void clipCircle(Canvas c, int cx, int cy, int r, boolean inverse) {
            Path circle = clipPath;
            circle.reset();
            circle.addCircle(cx, cy, r, Path.Direction.CW);
            circle.setFillType(inverse ? Path.FillType.EVEN_ODD : Path.FillType.INVERSE_EVEN_ODD);
            c.clipPath(circle);
        }
    }

    /**
     * A probe view that finds out whether clip paths work in hardware layers. It reaches the
     * hidden layer object through reflection, looked up once per process.
     */
    public static class ClipPathTestView extends View {

        private final static Class hardwareLayerClass = ReflectionUtil.findClass("android.view.HardwareLayer");
        private static Field hardwareLayerField = ReflectionUtil.findDeclaredField(View.class,
                "mHardwareLayer");
        private static Method getWidthMethod = ReflectionUtil.findDeclaredMethod(hardwareLayerClass,
                "getWidth");
        private static Method getHeightMethod = ReflectionUtil.findDeclaredMethod(hardwareLayerClass,
                "getHeight");
        private static Method copyIntoMethod = ReflectionUtil.findDeclaredMethod(hardwareLayerClass,
                "copyInto", Bitmap.class);
        /**
         * The number of redraws tried before a result is reported; it is reset to 0 on reporting.
         */
        private int drawCount = 0;
        /**
         * Set by onCreateView; it is not checked for null before the report.
         */
        private DrawerAnimationPreference owner = null;

        public ClipPathTestView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // Forces a hardware layer so the drawing can be copied back out of it.
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }


        // Draws a clipped circle into the hardware layer and reads the layer back
        // to find out whether clip paths are rendered on this device.
        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);

            // Fills an inscribed circle through a clip path. Layer type 2 is LAYER_TYPE_HARDWARE,
            // so the fill is blue when the layer is active and red otherwise.
            canvas.save();
            Path p = new Path();
            int x = getWidth() / 2, y = getHeight() / 2;
            p.addCircle(x, y, Math.min(y, x), Path.Direction.CW);
            canvas.clipPath(p);
            canvas.drawColor(getLayerType() == 2 ? 0xFF0000FF : 0xFFFF0000);
            canvas.restore();

            Object hardwareLayer;
            // Any failure to read the field, including an unresolved field, is logged and treated
            // as no layer. In that case the probe never reports.
            try {
                hardwareLayer = hardwareLayerField.get(this);
            } catch (Throwable e) {
                ErrorLogger.log(e);
                hardwareLayer = null;
            }

            if (hardwareLayer != null) {
                // -1 is the fallback if a getter fails; then the view's own size is used.
                int w = (Integer) ReflectionUtil.invokeGetter(hardwareLayer, getWidthMethod, -1);
                int h = (Integer) ReflectionUtil.invokeGetter(hardwareLayer, getHeightMethod, -1);

                if (w < 0 || h < 0) {
                    w = getWidth();
                    h = getHeight();
                }

                Bitmap b = Bitmap.createBitmap(MathUtil.round(w), MathUtil.round(h),
                        Bitmap.Config.ARGB_4444);
                try {
                    copyIntoMethod.invoke(hardwareLayer, b);
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                    return;
                } catch (InvocationTargetException e) {
                    ErrorLogger.log(e);
                    return;
                }
                // clipCorrect means the centre, inside the circle, came back opaque blue.
                // stockCorrect means the top-left corner, outside the circle, is not fully
                // transparent.
                boolean clipCorrect = (b.getPixel(w / 2, h / 2) == 0xFF0000FF);
                boolean stockCorrect = (b.getPixel(0, 0) != 0);
                // Redraws if the first pass has a filled corner, or while the centre is wrong and
                // fewer than 5 draws have run. Otherwise it reports !stockCorrect as the state, so
                // a filled corner removes CIRCLE and a clear corner keeps it.
                if ((drawCount == 0 && stockCorrect) || (!clipCorrect && drawCount < 5)) {
                    drawCount++;
                    invalidate();
                } else {
                    drawCount = 0;
                    owner.applyHardwareState(this, !stockCorrect);
                }
            }
        }
    }
}
