/*
 * Material dialog that can cover its own content with a second dialog's view, grown as a circle
 * from the top-left corner while its background fades from a dim shade to the theme background.
 * The constructor moves the dialog view into a FrameLayout, rootLayout, so the overlay can be
 * stacked on top of it. showCircularReveal adds the overlay only while customView is null, and
 * Back or hideCircularReveal shrinks it away and sets customView back to null. The check flag
 * keeps the caller's cancel-on-touch-outside choice, which is suspended while the overlay is up.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qualemex.launcher.anim.CircularRevealFrameLayout;
import com.afollestad.materialdialogs.MaterialDialog;

public class CircularRevealDialog extends MaterialDialog {
	ViewGroup contentView;
	ViewGroup rootLayout;
	Handler handler;
	CircularRevealFrameLayout customView;
	private Animator revealAnimator;
	private boolean check;
	private final int themeBackgroundColor;

	/**
	 * Shifts the background color by a fixed offset, adding it when the contrast ratio of -1
	 * against the background is at least 1.5 and subtracting it otherwise; both animations start
	 * from this shade.
	 */
	private int getDimColor() {
		return ColorUtils.contrastRatio(-1, this.themeBackgroundColor) >= 1.5D?this.themeBackgroundColor + 4079166:this.themeBackgroundColor - 4079166;
	}

	public void showCircularReveal(MaterialDialog.Builder builder) {
		final CircularRevealDialog revealFrom = this;
		final int dimColor = this.getDimColor();
		final int themeColor = this.themeBackgroundColor;
		if(this.customView == null) {
			// A second dialog is built from the builder only to borrow its view, which is detached
			// from its own parent before being wrapped. The minimum height makes it at least as
			// tall as this dialog's window.
			ViewGroup view = (new CircularRevealDialog(builder)).view;
			int decorHeight = this.getWindow().getDecorView().getMeasuredHeight();
			view.findViewById(R.id.customViewFrame).setMinimumHeight(decorHeight);
			((ViewGroup) view.getParent()).removeView(view);
			final CircularRevealFrameLayout revealLayout = new CircularRevealFrameLayout(view.getContext(), null);
			revealLayout.addView(view, new ViewGroup.LayoutParams(-1, -1));
			view.setBackground(null);
			revealLayout.setBackgroundColor(dimColor);
			revealLayout.setAlpha(0.01F);
			revealLayout.setVisibility(4);
			revealFrom.customView = revealLayout;
			revealFrom.rootLayout.addView(revealFrom.customView, new ViewGroup.LayoutParams(-1, -1));
			// Before Lollipop the layout draws the circle itself, so it starts fully hidden with
			// an empty circle.
			if(!BuildVersionFlags.isLollipop) {
				revealLayout.setAlpha(0.0F);
				revealLayout.setCircleBounds(0, 0, 0, 0);
				revealLayout.setCircleAnimationProgress(0.0F);
				revealLayout.setDrawInnerSquare(true);
			}

			// Posted so the animation starts after layout, when contentView has a size. The final
			// radius is the diagonal: a 600 by 800 content view gives 1000, which covers it from
			// the corner.
			revealFrom.handler.post((new Runnable() {
				@Override
				public final void run() {
					Animator reveal;
					if(Build.VERSION.SDK_INT >= 21) {
						reveal = ViewAnimationUtils.createCircularReveal(revealLayout, 0, 0, 0.0F, (float) Math.hypot((double) CircularRevealDialog.this.contentView.getWidth(), (double) CircularRevealDialog.this.contentView.getHeight()));
					} else {
						revealLayout.setCircularRevealColor(dimColor);
						reveal = revealLayout.createRevealAnimator(0, 0, 0.0F, (float)Math.hypot((double) CircularRevealDialog.this.contentView.getWidth(), (double) CircularRevealDialog.this.contentView.getHeight()));
						revealLayout.setCircleAnimationProgress(0.0F);
					}

					reveal.setDuration(350L);
					reveal.addListener(new AnimatorListenerAdapter() {
						private boolean cancelled = false;

						@Override
						public void onAnimationCancel(Animator animation) {
							this.cancelled = true;
						}

						@Override
						public void onAnimationStart(Animator animation) {
							revealLayout.setAlpha(1.0F);
							revealLayout.setVisibility(0);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// The content underneath is hidden only after a full reveal, so a
							// cancel by hideCircularReveal leaves it visible.
							if(!this.cancelled) {
								CircularRevealDialog.this.contentView.setVisibility(4);
							}

						}
					});
					ValueAnimator animator = AnimatorFactory.createColorAnimator(revealLayout, "backgroundColor", false, new int[]{dimColor, themeColor});
					if(!BuildVersionFlags.isLollipop) {
						animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public final void onAnimationUpdate(ValueAnimator it) {
								revealLayout.setCircularRevealColor((Integer) it.getAnimatedValue());
							}
						});
					}

					animator.addListener(new AnimatorListenerAdapter() {
						private boolean cancelled = false;

						@Override
						public void onAnimationCancel(Animator animation) {
							this.cancelled = true;
						}

						@Override
						public void onAnimationEnd(Animator animation) {
						}
					});
					animator.setEvaluator(new ArgbEvaluator());
					// The color fade starts 175 ms in and runs 350 ms, so the whole set ends at
					// 525 ms while the circle finishes at 350 ms.
					animator.setStartDelay(175L);
					animator.setDuration(350L);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(reveal, animator);
					set.start();
					revealFrom.revealAnimator = set;
				}
			}));
			// Calls super directly so check keeps the caller's last setting.
			super.setCanceledOnTouchOutside(false);
		}

	}

	@Override
	public void setCanceledOnTouchOutside(boolean cancel) {
		this.check = cancel;
		super.setCanceledOnTouchOutside(cancel);
	}

	@Override
	public void onBackPressed() {
		// While the overlay is shown, Back closes the overlay rather than the dialog.
		if(this.customView != null) {
			this.hideCircularReveal();
		} else {
			super.onBackPressed();
		}

	}

	public void hideCircularReveal() {
		if(this.customView != null) {
			if(this.revealAnimator != null) {
				this.revealAnimator.cancel();
				this.revealAnimator = (Animator)null;
			}

			final int dimColor = this.getDimColor();
			final int themeColor = this.themeBackgroundColor;
			// The content is shown again beneath the shrinking circle, and its background fades
			// from the dim shade to the theme color.
			this.contentView.setVisibility(0);
			this.contentView.setBackgroundColor(dimColor);
			this.customView.setBackgroundColor(themeColor);
			Animator reveal;
			if(Build.VERSION.SDK_INT >= 21) {
				reveal = ViewAnimationUtils.createCircularReveal(this.customView, 0, 0, (float) Math.hypot((double) this.contentView.getWidth(), (double) this.contentView.getHeight()), 0.0F);
			} else {
				this.customView.setCircularRevealColor(this.themeBackgroundColor);
				reveal = this.customView.createRevealAnimator(0, 0, (float)Math.hypot((double) this.contentView.getWidth(), (double) this.contentView.getHeight()), 0.0F);
				this.customView.setCircleAnimationProgress(0.0F);
			}

			reveal.setDuration(350L);
			reveal.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					// customView becomes null only when the shrink ends, so showCircularReveal
					// does nothing until then.
					CircularRevealDialog.this.rootLayout.removeView(CircularRevealDialog.this.customView);
					CircularRevealDialog.this.customView = (CircularRevealFrameLayout)null;
				}
			});
			ValueAnimator animator = AnimatorFactory.createColorAnimator(this.contentView, "backgroundColor", false, new int[] {dimColor, themeColor});
			animator.setEvaluator(new ArgbEvaluator());
			animator.setDuration(350L);
			animator.setStartDelay(175L);
			AnimatorSet set = new AnimatorSet();
			set.playTogether(reveal, animator);
			set.start();
			// The hide set is not kept, so a later hideCircularReveal cannot cancel it.
			this.revealAnimator = (Animator)null;
			// Restores cancel on touch outside only if the caller last asked for it.
			if(this.check) {
				super.setCanceledOnTouchOutside(true);
			}
		}

	}

	public CircularRevealDialog(MaterialDialog.Builder builder) {
		super(builder);
		this.customView = null;
		this.check = false;
		this.revealAnimator = (Animator)null;
		this.handler = new Handler();
		// contentView keeps the original dialog view, and rootLayout becomes the dialog's view,
		// holding that view and any overlay.
		this.contentView = this.view;
		((ViewGroup) this.view.getParent()).removeView(this.view);
		FrameLayout layout = new FrameLayout(this.getContext());
		layout.addView(this.view, new ViewGroup.LayoutParams(-1, -1));
		this.setViewInternal(layout);
		this.rootLayout = layout;
		this.themeBackgroundColor = ThemeColors2.resolveColor(this.getContext(), android.R.attr.colorBackground);
	}
}
