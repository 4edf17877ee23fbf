/*
 * Lets the user choose how folders open, and previews each choice on a mock folder inside the
 * dialog. Picking a list entry or tapping the workspace runs animateFolder, which plays the open
 * animation, waits, then plays the matching close animation. The static createOpenAnimation and
 * createCloseAnimation also serve the launcher's real folders through the CircleRevealView
 * interface. A flag stops previews from overlapping, and a type picked during a preview is played
 * once the running one closes.
 */
package com.qualemex.launcher.preferences.widget;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualemex.shared.preferences.SummaryListPreference;

import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.BadgePrefs;
import app.launcher.MathUtil;
import app.launcher.ProgressAnimator;
import app.launcher.Paints;

public class FolderAnimationPreference extends SummaryListPreference implements AdapterView.OnItemClickListener {

    public FolderAnimationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        setDialogLayoutId(R.layout.preference_folderanimation_dialog);
    }

    public FolderAnimationPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public View createDialogView(Context context) {
        View ret = super.createDialogView(context);
        ListView lv = (ListView)ret.findViewById(android.R.id.list);
        // Seeds the preview type from the stored value; with no stored value the index is negative
        // and the preview stays on SLIDE.
        selectedIndex = getValueIndex();
        if (selectedIndex >= 0)
            animationType = BadgePrefs.SettingsTypes.DrawerAnimation.valueOf(getEntryValues()[selectedIndex].toString());
        lv.setAdapter(new EntryAdapter());
        lv.setOnItemClickListener(this);
        listView = lv;
        return ret;
    }

    @Override
    public void onPrepareBuilder(MaterialDialog.Builder builder) {
        builder.negativeText(null);
        builder.positiveText(R.string.done);
        dialogResult = DialogInterface.BUTTON_POSITIVE;
    }

    private View workspaceView;
    private ListView listView;
    private View desktopView;
    FolderView folderView;
    BadgePrefs.SettingsTypes.DrawerAnimation animationType = BadgePrefs.SettingsTypes.DrawerAnimation.SLIDE;

    @Override
    public void updateMessageView(View contentView) {
        super.updateMessageView(contentView);
        workspaceView = contentView.findViewById(R.id.workspace);
        desktopView = contentView.findViewById(R.id.desktop);
        folderView = (FolderView)contentView.findViewById(R.id.folder);
        // The mock folder starts hidden; only the animations make it visible.
        folderView.setAlpha(0);

        contentView.findViewById(R.id.workspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateFolder();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Refreshes the list so the entry adapter reflects the new selectedIndex before the
        // preview plays.
        selectedIndex = position;
        ((EntryAdapter)parent.getAdapter()).notifyDataSetChanged();
        animationType = BadgePrefs.SettingsTypes.DrawerAnimation.valueOf(getEntryValues()[position].toString());
        animateFolder();
    }

    /**
     * True from the start of an open animation until its close animation ends; it keeps
     * animateFolder from starting a second preview.
     */
    boolean animating = false;

    final void animateFolder() {
        // A request made while a preview plays is dropped here, but the close listener below
        // replays the preview if animationType changed in the meantime.
        if (animating) return;
        // Captures the type so the open and close halves match even if the user picks another
        // entry during the preview.
        final BadgePrefs.SettingsTypes.DrawerAnimation expectedAnimation = animationType;
        animating = true;
        // Puts the pivot at 61% across and 85% down, so the folder grows from that point; a
        // 200x300 view gets pivot (122, 255). FolderView's circle also grows from this pivot.
        folderView.setPivotX(MathUtil.round(folderView.getWidth() * 61 / 100f));
        folderView.setPivotY(MathUtil.round(folderView.getHeight() * 85 / 100f));
        final AnimatorSet as = createOpenAnimation(expectedAnimation, folderView);
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet as_endClose = createCloseAnimation(expectedAnimation, folderView);
                as_endClose.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (animationType != expectedAnimation) {
                            animateFolder();
                        }
                    }
                });
                // Holds the open folder on screen for 400 ms before it closes.
                as_endClose.setStartDelay(400);
                as_endClose.start();
            }
        });
        as.start();
    }

    /**
     * A folder view that can show itself revealed by a circle growing from its pivot: the preview's
     * mock folder, and the launcher's open folder, which plays the same animations.
     */
    public interface CircleRevealView {
        void setCircleAnimationProgress(float progress);
    }

    /**
     * The folder's opening animation of the type, for the preview and the launcher's folders.
     * Types other than ZOOM and CIRCLE give an empty set.
     */
    public static <T extends View & CircleRevealView> AnimatorSet createOpenAnimation(
            final BadgePrefs.SettingsTypes.DrawerAnimation expectedAnimation, final T folderView) {
        final AnimatorSet as = new AnimatorSet();
        if (expectedAnimation == BadgePrefs.SettingsTypes.DrawerAnimation.ZOOM) {
            // ZOOM fades in over round(200 * 7/6) = 233 ms while scaling from 30% to full size
            // around the pivot over 350 ms.
            as.playTogether(
                    ObjectAnimator.ofFloat(folderView, "alpha", 0f, 1f)
                        .setDuration(MathUtil.round(200f * 7f/6f)),
                    ObjectAnimator.ofFloat(folderView, "scaleX", 0.3f, 1f).setDuration(350),
                    ObjectAnimator.ofFloat(folderView, "scaleY", 0.3f, 1f).setDuration(350));
            as.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Uses a hardware layer for the zoom; createCloseAnimation clears it again
                    // when the close ends.
                    folderView.setLayerType(View.LAYER_TYPE_HARDWARE, Paints.LAYER);
                }
            });
        } else if (expectedAnimation == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE) {
            // CIRCLE shows the view at full alpha at once and reveals it through the circle
            // progress instead of fading it in.
            folderView.setAlpha(1f);
            ValueAnimator va = ValueAnimator.ofFloat(0, 1f);
            va.addUpdateListener(new ProgressAnimator() {
                @Override
                public void onProgress(float current, float fraction) {
                    folderView.setCircleAnimationProgress(fraction);
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Forces the reveal to finish so the view ends fully drawn even if the last
                    // reported fraction was below 1.
                    folderView.setCircleAnimationProgress(1f);
                }
            });
            va.setInterpolator(new AccelerateInterpolator());
            va.setDuration(350);
            as.play(va);
        }
        return as;
    }

    /** The folder's closing animation matching createOpenAnimation. */
    public static <T extends View & CircleRevealView> AnimatorSet createCloseAnimation(
            final BadgePrefs.SettingsTypes.DrawerAnimation expectedAnimation, final T folderView) {
        final AnimatorSet as_endClose = new AnimatorSet();
        if (expectedAnimation == BadgePrefs.SettingsTypes.DrawerAnimation.ZOOM || expectedAnimation == BadgePrefs.SettingsTypes.DrawerAnimation.CIRCLE) {
            // Both types close the same way; the circle is reset to full first, so a CIRCLE folder
            // shrinks as a fully revealed view.
            folderView.setCircleAnimationProgress(1f);
            // Fades out in round(200 * 2/3) = 133 ms while shrinking to 30% over 200 ms, so the
            // folder is invisible before the shrink ends.
            as_endClose.playTogether(
                    ObjectAnimator.ofFloat(folderView, "alpha", 1f, 0f).setDuration(MathUtil.round(200f * 2f/3f)),
                    ObjectAnimator.ofFloat(folderView, "scaleX", 1f, 0.3f).setDuration(200),
                    ObjectAnimator.ofFloat(folderView, "scaleY", 1f, 0.3f).setDuration(200));
            as_endClose.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Drops the layer and restores the scale so the next open starts from a plain
                    // view; alpha stays at 0, which leaves the folder hidden.
                    folderView.setLayerType(View.LAYER_TYPE_NONE, null);
                    folderView.setScaleX(1f);
                    folderView.setScaleY(1f);
                }
            });
        }
        return as_endClose;
    }

    /**
     * Mock folder for the preview: a white panel drawn inside a fixed sub-rectangle, which can be
     * cut down to a circle around the pivot.
     */
    public static class FolderView extends View implements CircleRevealView {
        private Paint paint = new Paint();
        private float circleProgress;

        public FolderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            // A progress of 1 means fully revealed, so the panel shows as a full rectangle until a
            // CIRCLE animation lowers it.
            circleProgress = 1f;
        }

        public FolderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            paint.setAntiAlias(true);
            paint.setColor(0xFFFFFFFF);
            circleProgress = 1f;
        }

        public void setCircleAnimationProgress(float progress) {
            circleProgress = progress;
            // Redraws with the new radius on every animation step.
            invalidate();
        }

        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
            int width = getWidth() / 2;
            // The panel is half the width and 55% of the height, centred at 61% across and 40%
            // down; for a 200x300 view the clip is (72, 38)-(172, 202), using the integer halves
            // 50 and 82.
            int height = MathUtil.round(getHeight() * 55 / 100f);
            int centerX = MathUtil.round(getWidth() * 61 / 100f);
            int centerY = MathUtil.round(getHeight() * 40 / 100f);
            // Saving lets restoreToCount below undo the clip, so later drawing is not limited to
            // the panel.
            int sc = canvas.save();
            canvas.clipRect(centerX - width / 2, centerY - height / 2,
                    centerX + width / 2, centerY + height / 2);
            if (circleProgress < 1f) {
                float circleOriginX = getPivotX(), circleOriginY = getPivotY();
                // At full progress the radius is the distance from the pivot to the farthest view
                // corner, so progress 1 would cover the whole view; the radius scales linearly
                // with progress.
                float cornerDist = MathUtil.distance(0, 0, circleOriginX, circleOriginY);
                cornerDist = Math.max(cornerDist, MathUtil.distance(0, getHeight(), circleOriginX, circleOriginY));
                cornerDist = Math.max(cornerDist, MathUtil.distance(getWidth(), 0, circleOriginX, circleOriginY));
                cornerDist = Math.max(cornerDist, MathUtil.distance(getWidth(), getHeight(), circleOriginX, circleOriginY));
                cornerDist *= circleProgress;
                // A near-zero radius draws nothing, so at progress 0 the panel is empty.
                if (cornerDist > 0.005) {
                    canvas.drawCircle(getPivotX(), getPivotY(), cornerDist, paint);
                }
            } else {
                // Full progress skips the circle and fills the whole clipped panel.
                canvas.drawColor(0xFFFFFFFF);
            }
            canvas.restoreToCount(sc);
        }

    }
}
