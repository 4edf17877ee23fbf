/*
 * Settings screen base fragment that gates premium-only preferences behind a licence check.
 * bindPreference attaches primeClickListener to a preference and, once
 * BadgePrefs.DEFAULT.unreadCountActive is set (the flag this code treats as the unlocked state),
 * swaps premium-marked layouts for plain ones. On a click while locked, the listener checks the
 * signing certificate of the companion package, refreshes the licence and opens either the upgrade
 * dialog or the invalid-licence dialog. preferenceChangeListener flags the host SettingsActivity
 * for a restart whenever a value changes.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualemex.launcher.preferences.SettingsActivity;
import com.qualemex.tesladirect.DirectLicensingEnterCode;

import app.launcher.LauncherAppState;
import com.afollestad.materialdialogs.MaterialDialog;
import app.launcher.DimenUtils;
import app.launcher.Intents;
import app.launcher.BadgePrefs;

public class NovaPreferenceFragment extends PreferenceFragment {

	/**
	 * Returning true consumes the click so the gated screen does not open; returning false lets
	 * the preference's normal click handling proceed.
	 */
	protected Preference.OnPreferenceClickListener primeClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean shouldUnlockPrime=!BadgePrefs.DEFAULT.unreadCountActive;
			if (shouldUnlockPrime) {
				int hash = 0;
				try {
					// If the package is absent, hash stays 0, matches neither accepted value and
					// so counts as not installed.
					hash = getActivity().getPackageManager().getPackageInfo("com.qualemex.launcher.prime", PackageManager.GET_SIGNATURES).signatures[0].hashCode();
				} catch (PackageManager.NameNotFoundException e) {}
				// The Prime key counts as installed only when its signing certificate matches
				boolean primeInstalled = hash == 763259628 || hash == -1577060375;
				if (primeInstalled) {
					// The refresh may set the flag, so it is read again right after; if it is now
					// set, control falls to return false and the click proceeds.
					LauncherAppState.getInstance().getModel().refreshLicense();
					if (!BadgePrefs.DEFAULT.unreadCountActive) {
						showInvalidLicenseDialog();
						return true;
					}
				} else {
					showPrimeDialog();
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * Uses the title passed in the fragment arguments; a missing bundle, null or empty string
	 * falls back to the default settings title.
	 */
	public String getFragmentTitle() {
		String title = null;
		if (this.getArguments() != null) {
			title = this.getArguments().getString(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE);
		}
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.nova_settings);
		}
		return title;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.preference_list_fragment_material, container, false);
	}
	
	/**
	 * Null preferences are ignored. The listener is attached even when unlocked, where it simply
	 * returns false. Each of the two premium layouts maps to its plain counterpart, and any other
	 * layout is left unchanged.
	 */
	public void bindPreference(Preference prefs){
		if (prefs != null) {
			prefs.setOnPreferenceClickListener(primeClickListener);
			if (BadgePrefs.DEFAULT.unreadCountActive) {
				if (prefs.getLayoutResource()==R.layout.preference_prime) {
					prefs.setLayoutResource(R.layout.preference_material);
				}
				if (prefs.getLayoutResource()==R.layout.preference_header_prime_with_divider) {
					prefs.setLayoutResource(R.layout.preference_header_with_divider);
				}
			}
		}
	}
	
	
	public void showPrimeDialog() {
		final Context context = getActivity();
		// The movement method lets the clickable span in the text receive taps.
		final TextView view = new TextView(context);
		final int dims = DimenUtils.dpToPx(8);
		view.setPadding(dims, dims, dims, dims);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		final MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
			.title(R.string.nova_prime)
			.customView(view, true)
			.positiveText(R.string.market)
			.negativeText(R.string.cancel)
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(final MaterialDialog dialog) {
					Intent storeIntent = Intents.getStoreIntent(1, "com.qualemex.launcher.prime");
					storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(storeIntent);
				}
			});
		// The dialog is built before the span is created so the span's click handler can dismiss
		// it.
		final Dialog dialog = builder.build();

		SpannableString licensing = new SpannableString("If you have a direct license enter the authorization code here.");
		// Offset 29 is the "e" of "enter", and ending at length-1 leaves out the final period, so
		// only "enter the authorization code here" is tappable.
		licensing.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, DirectLicensingEnterCode.class);
				startActivity(intent);
				dialog.dismiss();
			}
		}, 29, licensing.length()-1, 0);

		final SpannableStringBuilder teaser = new SpannableStringBuilder()
		.append("Upgrade to Nova Launcher Prime for more features including:\n\n")
		.append("- Gestures. Pinch, Swipe, Two Finger Swipe, Rotate and Double-tap.\n\n")
		.append("- Group and Hide Apps. Avoid a cluttered App Drawer, create as many folders or drawer tabs as you'd like to group your apps. Or hide them completely.\n\n")
		.append("- Dock swipe. Swipe up on dock icons for alternative action.\n\n")
		.append("- More Scroll Effects.\n\n")
		.append(Html.fromHtml("<b>Previously purchased Nova Launcher Prime from the Play Store?</b><br /> Reinstall by pressing the Play Store button below and clicking the Install button. If it asks you to purchase again make sure you are using the same Google account that you purchased with.<br /><br />"))
		.append(licensing);

		// The text is set after building but before show, so the dialog opens with the full
		// teaser.
		view.setText(teaser);

		dialog.show();
	}

	/**
	 * The cancel button has no callback and only closes the dialog. The store button opens the
	 * listing with a new-task flag, and the neutral button opens the code entry screen without
	 * dismissing explicitly.
	 */
	public void showInvalidLicenseDialog() {
		final Context context = getActivity();
		new MaterialDialog.Builder(context)
			.title(R.string.nova_prime)
			.content("Sorry for the trouble.\n"+
				"The Play Store is reporting an invalid license for Nova Launcher Prime.\n\n"+
				"If you have just purchased Prime please try Nova Settings > Restart Nova Launcher. "+
				"If you recently wiped or changed ROMs please try to uninstall and reinstall Nova Launcher Prime directly from the Play Store.\n\n"+
				"If neither of those help please contact Example Vendor at "+
				"support@vendor.example with your order number from Google Wallet.")
			.negativeText(R.string.cancel)
			.neutralText(R.string.direct_license)
			.positiveText(R.string.market)
			.callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(final MaterialDialog dialog) {
					Intent storeIntent = Intents.getStoreIntent(1, "com.qualemex.launcher.prime");
					storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(storeIntent);
				}

				@Override
				public void onNeutral(final MaterialDialog dialog) {
					Intent intent = new Intent(context, DirectLicensingEnterCode.class);
					startActivity(intent);
				}
			})
			.show();
	}
	
	/**
	 * Assumes the host activity is a SettingsActivity, otherwise the cast fails. A detached
	 * fragment skips the flag. It always returns true, so every new value is accepted.
	 */
	public final Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (getActivity() != null) {
				((SettingsActivity) getActivity()).pendingRestart = true;
			}
			return true;
		}
	};

}
