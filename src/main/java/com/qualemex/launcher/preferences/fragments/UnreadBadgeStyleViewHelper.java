package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qualemex.launcher.notificationlistener.NotificationListener;
import com.qualemex.shared.colorpicker.ColorPickerButton;
import com.qualemex.launcher.preferences.SettingsActivity;

import app.launcher.ApplyBadgeStyleListener;
import app.launcher.BadgePrefs;
import app.launcher.ColorPickerDialog;
import app.launcher.CountlessBadgeLongClickListener;
import app.launcher.DotsBadgeLongClickListener;
import app.launcher.EnableCountlessBadgeListener;
import app.launcher.EnableDotsBadgeListener;
import app.launcher.EnableTeslaBadgeListener;
import app.launcher.ErrorLogger;
import app.launcher.Intents;
import app.launcher.LauncherAppState;

/**
 * Drives the badge style card of UnreadCountPreferences: the current provider with its state and a
 * settings button, and the list of providers (dots, counts, the separate counter app) that taps on
 * the current row show and hide. The badge listeners in app.launcher call back into it.
 */
public final class UnreadBadgeStyleViewHelper {
    private final Context context;
    private final TextView currentTitle;
    private final TextView currentSummary;
    private final View options;
    private final TextView dots;
    private final TextView countless;
    private final TextView tesla;

    /**
     * Whether the provider list is showing. The listeners clear it alone, without hiding the list,
     * when the chosen provider still has to be set up, so the next tap on the current row shows the
     * list again instead of hiding it.
     */
    public boolean expanded;
    public boolean teslaInstalled;

    public UnreadBadgeStyleViewHelper(Context context, View view) {
        this.context = context;
        currentTitle = (TextView) view.findViewById(R.id.badge_current_title);
        currentSummary = (TextView) view.findViewById(R.id.badge_current_summary);
        options = view.findViewById(R.id.badge_options);
        dots = (TextView) view.findViewById(R.id.badge_dots);
        countless = (TextView) view.findViewById(R.id.badge_countless);
        tesla = (TextView) view.findViewById(R.id.badge_tesla);

        view.findViewById(R.id.badge_current).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                setOptionsExpanded(!expanded, true);
            }
        });
        view.findViewById(R.id.badge_apply).setOnClickListener(new ApplyBadgeStyleListener(this));
        dots.setOnClickListener(new EnableDotsBadgeListener(this));
        dots.setOnLongClickListener(new DotsBadgeLongClickListener(this));
        countless.setOnClickListener(new EnableCountlessBadgeListener(this));
        countless.setOnLongClickListener(new CountlessBadgeLongClickListener(this));
        tesla.setOnClickListener(new EnableTeslaBadgeListener(this));

        bindPositionAndColor(view);

        refreshTeslaUnreadVersion();
        setOptionsExpanded(false, false);
        update();
    }

    /**
     * The badge position, one radio button per corner (BadgePosition names their ids), and the
     * badge colour, which takes the place of the background of the stored badge style. The home
     * screen is bound again, so its icons draw the badge anew.
     */
    private void bindPositionAndColor(View view) {
        final RadioGroup position = (RadioGroup) view.findViewById(R.id.badge_position);
        position.check(BadgePrefs.DEFAULT.unreadCountPosition.viewId);
        position.setOnCheckedChangeListener((group, checkedId) -> {
            for (BadgePrefs.SettingsTypes.BadgePosition corner : BadgePrefs.SettingsTypes.BadgePosition.values()) {
                if (corner.viewId == checkedId) {
                    BadgePrefs.DEFAULT.prefs.edit().putString("unread_count_position", corner.name()).apply();
                    LauncherAppState.reloadWorkspace();
                }
            }
        });
        final ColorPickerButton color = (ColorPickerButton) view.findViewById(R.id.badge_color);
        color.setColor(BadgePrefs.DEFAULT.unreadCountBadgeStyle.backgroundColor);
        view.findViewById(R.id.badge_color_frame).setOnClickListener(v -> {
            final ColorPickerDialog dialog = ColorPickerDialog.newInstance(R.string.dialog_color_picker,
                    color.getColor(), false, 0);
            dialog.setOnColorSelectedListener(picked -> {
                color.setColor(picked);
                final BadgePrefs.SettingsTypes.BadgeStyle style =
                        BadgePrefs.DEFAULT.unreadCountBadgeStyle.withBackgroundColor(picked);
                // Stored as BadgeStyle.parse reads it: the five numbers joined by colons.
                BadgePrefs.DEFAULT.prefs.edit().putString("unread_count_badge_style", style.backgroundColor + ":"
                        + style.borderColor + ":" + style.textColor + ":" + style.textSize + ":" + style.padding).apply();
                LauncherAppState.reloadWorkspace();
            });
            dialog.show((Activity) context);
        });
    }

    /**
     * Stores the provider. With enable, badges are turned on as well; without it only the provider
     * changes and the badge switch keeps its state.
     */
    public void setUnreadProvider(boolean enable, BadgePrefs.SettingsTypes.UnreadProvider provider) {
        final SharedPreferences.Editor editor = BadgePrefs.DEFAULT.prefs.edit();
        if (enable) {
            editor.putBoolean("unread_count", true);
        }
        editor.putString("unread_count_provider", provider.name());
        editor.apply();
    }

    /**
     * Built-in providers need this launcher's notification listener: its settings open, and once
     * access is granted the listener starts SettingsActivity on the unread counts screen with the
     * provider, which turns badges on. The counter app opens itself, or its store page when it is
     * not installed.
     */
    public void openProviderSettings(BadgePrefs.SettingsTypes.UnreadProvider provider) {
        Intent intent;
        if (provider.isBuiltIn()) {
            NotificationListener.pendingIntent = new Intent(context, SettingsActivity.class)
                    .putExtra("target", "unread_counts")
                    .putExtra("unread_provider", provider.name())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(provider.getPackageName());
            if (intent == null) {
                intent = Intents.getStoreIntent(1, provider.getPackageName());
            }
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Shows the stored provider as the current one, bold in the list, with what it still needs.
     */
    public void update() {
        // BadgePrefs reloads the provider on each change of its preference, so this is current.
        final BadgePrefs.SettingsTypes.UnreadProvider provider = BadgePrefs.DEFAULT.unreadCountProvider;
        final TextView selected = provider == BadgePrefs.SettingsTypes.UnreadProvider.DOTS ? dots
                : provider == BadgePrefs.SettingsTypes.UnreadProvider.COUNTLESS ? countless : tesla;
        for (TextView option : new TextView[] {dots, countless, tesla}) {
            option.setTypeface(null, option == selected ? Typeface.BOLD : Typeface.NORMAL);
            option.setActivated(option == selected);
        }
        currentTitle.setText(selected.getText());
        if (provider.isBuiltIn()) {
            currentSummary.setText(NotificationListener.getInstance() != null
                    ? R.string.unread_badge_ready : R.string.unread_badge_needs_access);
        } else {
            currentSummary.setText(teslaInstalled ? R.string.unread_badge_ready : R.string.unread_badge_not_installed);
        }
    }

    public void setOptionsExpanded(boolean expanded, boolean animate) {
        this.expanded = expanded;
        options.animate().cancel();
        if (!animate) {
            options.setAlpha(1f);
            options.setVisibility(expanded ? View.VISIBLE : View.GONE);
        } else if (expanded) {
            options.setAlpha(0f);
            options.setVisibility(View.VISIBLE);
            options.animate().alpha(1f);
        } else {
            options.animate().alpha(0f).withEndAction(new Runnable() {
                @Override public void run() {
                    options.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Looks the counter app up again, since it can be installed or updated while settings are
     * open, and shows its version on its row.
     */
    public void refreshTeslaUnreadVersion() {
        final String packageName = BadgePrefs.SettingsTypes.UnreadProvider.TESLA.getPackageName();
        String label = context.getString(R.string.unread_badge_tesla);
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            teslaInstalled = true;
            label = label + " " + info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            teslaInstalled = false;
        }
        tesla.setText(label);
    }
}
