/*
 * Process-wide singleton that decides whether the app is in night mode and publishes the answer.
 * Each trigger, a change of the night-mode preference, a system change of the night bits, a time
 * or time-zone broadcast, or its own timer, ends in updateNightMode, which applies the mode to
 * AppCompatDelegate and schedules the next check at the time NightModeCalculator gives.
 * Subscribers to observeNightMode get true for night and, as the relay is a BehaviorRelay, the
 * latest value on subscribing. init must run before the other calls because it creates the
 * calculator they use.
 */
package app.launcher;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import com.jakewharton.rxrelay.BehaviorRelay;
import com.jakewharton.rxrelay.Relay;
import rx.Observable;
import rx.functions.Action1;

public class DayNightManager {
    private static DayNightManager instance = new DayNightManager();

    private DayNightManager() {
    }

    public static DayNightManager getInstance() {
        return instance;
    }

    /**
     * Holds the system UI_MODE_NIGHT_* bits, not the 1/2 mode kept as AppCompatDelegate's default night mode.
     */
    int nightMode = Configuration.UI_MODE_NIGHT_UNDEFINED;
    private boolean lastNightState = false;
    NightModeCalculator calculator;

    /**
     * Emits only when applyMode's result differs from the previous default mode, plus once on the
     * first apply.
     */
    Relay<Boolean, Boolean> nightModeRelay = BehaviorRelay.create();

    public void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        calculator = new NightModeCalculator(applicationContext);
        lastNightState = calculator.isNight();
        nightMode = NightModeUtils.nightModeOf(applicationContext.getResources().getConfiguration());
        LauncherPrefs.getInstance().nightMode.asObservable().subscribe(new Action1<BadgePrefs.SettingsTypes.DetectMode>() {
            public void call(BadgePrefs.SettingsTypes.DetectMode settingsTypes) {
                calculator.refresh();
                updateNightMode();
            }
        });
        applicationContext.registerComponentCallbacks(configListener);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        applicationContext.registerReceiver(timeReceiver, intentFilter);
        updateNightMode();
    }

    public void forceUpdate() {
        calculator.refresh();
        updateNightMode();
    }

    private boolean applied = false;

    // modes: 1 day, 2 night
    void applyMode(boolean isNight) {
        int oldNightMode = AppCompatDelegate.getDefaultNightMode();
        int newNightMode;
        BadgePrefs.SettingsTypes.DetectMode nightModeSettings = LauncherPrefs.getInstance().nightMode.get();
        // The preference wins first: ALWAYS forces night (2) and NEVER forces day (1); otherwise
        // night comes from the calculator when the setting is automatic, and failing that from the
        // system night bit held in nightMode.
        if (nightModeSettings == BadgePrefs.SettingsTypes.DetectMode.ALWAYS) {
            newNightMode = 2;
        } else if (nightModeSettings == BadgePrefs.SettingsTypes.DetectMode.NEVER) {
            newNightMode = 1;
        } else {
            if (nightModeSettings.isAutomatic() && isNight) {
                newNightMode = 2;
            } else if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                newNightMode = 2;
            } else {
                newNightMode = 1;
            }
        }
        AppCompatDelegate.setDefaultNightMode(newNightMode);
        // applied makes the very first call emit even when the default mode already matched.
        if (oldNightMode != newNightMode || !applied) {
            nightModeRelay.call(newNightMode == 2);
            applied = true;
        }
    }

    public void updateNightMode() {
        boolean isNight = calculator.isNight();
        if (isNight != lastNightState) {
            lastNightState = isNight;
        }
        applyMode(lastNightState);
        // Drops any pending check so only one timer is armed; a delay already in the past posts
        // the message at once.
        handler.removeMessages(MSG_ID);
        long delayMs = calculator.nextUpdateTime() - System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(MSG_ID, delayMs);
    }

    public boolean isNightMode() {
        int mode = AppCompatDelegate.getDefaultNightMode();
        return mode == 2;
    }

    public Observable<Boolean> observeNightMode() {
        return nightModeRelay;
    }

    private static final int MSG_ID = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ID) {
                updateNightMode();
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private ComponentCallbacks configListener = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            int newNightMode = NightModeUtils.nightModeOf(newConfig);
            // Reacts only when the night bits change, not on rotation or other configuration
            // changes.
            if (newNightMode != nightMode) {
                nightMode = newNightMode;
                updateNightMode();
            }
        }

        @Override
        public void onLowMemory() {
        }
    };
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clock and time-zone changes refresh the calculator and then rerun the update, which
            // also rearms the timer.
            calculator.refresh();
            updateNightMode();
        }
    };

    public String getStatusText(Context context) {
        return calculator.getStatusText(context);
    }

    public int getNightMode() {
        return nightMode;
    }
}
