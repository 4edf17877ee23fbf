/*
 * Shows the current weather as an icon plus temperature, and optionally a label with the last
 * update time. After inflation it finds the temperature view (text1) and the optional summary
 * view, and makes the whole layout clickable. While attached and visible it holds one subscription
 * to the WeatherIntents stream, and each (data, unit) pair rewrites both views. Attach, detach and
 * setVisibility drive startUpdates and stopUpdates, which keep at most one subscription.
 */
package com.qualemex.launcher.quicksearchbar;

import com.qualemex.launcher.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.qualemex.launcher.widget.AlphaOptimizedLinearLayout;

import rx.functions.Action1;
import android.support.v4.widget.TextViewCompat;
import app.launcher.LayoutUtils;
import android.support.v4.content.ContextCompat;
import rx.Subscription;
import app.launcher.TemperatureUnit;
import app.launcher.WeatherCondition;
import app.launcher.WeatherData;
import app.launcher.WeatherIntents;
import app.launcher.WeatherTextViewClickListener;

public class WeatherLayout extends AlphaOptimizedLinearLayout {
    /**
     * Null means not subscribed; startUpdates checks it so repeated starts never subscribe twice.
     */
    private Subscription subscription = null;
    private TextView temperatureView;
    /**
     * For valid data, the first condition id picks the icon; with no ids, cid stays -1 and takes
     * the default branch. Ids 1, 9 and any unlisted id show the clear-day icon by day and keep the
     * clear-night icon by night. Invalid data clears the icon, shows "?" and blanks the summary.
     */
    private Action1<Pair<WeatherData, TemperatureUnit>> updateListener = new Action1<Pair<WeatherData, TemperatureUnit>>() {
        @Override
        public void call(Pair<WeatherData, TemperatureUnit> weatherData) {
            WeatherData data = weatherData.first;
            TemperatureUnit unit = weatherData.second;
            if (data.isValid()) {
                WeatherCondition condition = data.getCondition();
                int cid = -1;
                if (!(condition.getConditionIds() == null || condition.getConditionIds().length <= 0 || condition == null)) {
                    cid = condition.getConditionIds()[0];
                }
                boolean isNight = data.declared();
                // Starts as the night icon so the day-or-night cases only need to overwrite it by
                // day.
                int drawable = R.drawable.ic_weather_clear_night;
                switch (cid) {
                    case 1:
                        if (!isNight) {
                            drawable = R.drawable.ic_weather_clear_day;
                            break;
                        }
                        break;
                    case 2:
                        drawable = R.drawable.ic_weather_cloudy;
                        break;
                    case 3:
                    case 4:
                        drawable = R.drawable.ic_weather_foggy;
                        break;
                    case 5:
                    case 7:
                        drawable = R.drawable.ic_weather_icy;
                        break;
                    case 6:
                        drawable = R.drawable.ic_weather_rainy;
                        break;
                    case 8:
                        drawable = R.drawable.ic_weather_stormy;
                        break;
                    case 9:
                        if (!isNight) {
                            drawable = R.drawable.ic_weather_clear_day;
                            break;
                        }
                        break;
                    default:
                        if (!isNight) {
                            drawable = R.drawable.ic_weather_clear_day;
                            break;
                        }
                        break;
                }
                // mutate() gives this view its own drawable state before bounds are set. The icon
                // is a square sized to the smaller of text size and intrinsic height: 42px text
                // with a 96px icon gives 42x42.
                Drawable d = ContextCompat.getDrawable(WeatherLayout.this.getContext(), drawable).mutate();
                int size = (int) Math.min(WeatherLayout.this.temperatureView.getTextSize(), (float) d.getIntrinsicHeight());
                d.setBounds(0, 0, size, size);
                TextViewCompat.setCompoundDrawablesRelative(WeatherLayout.this.temperatureView, d, null, null, null);
                // Temperature comes from the condition in unit.code, followed by the first letter
                // of the unit's name.
                WeatherLayout.this.temperatureView.setText(WeatherData.formatTemperature("%d°%c", condition.getTemperature(unit.code), Character.valueOf(unit.name().charAt(0))));
                if (WeatherLayout.this.updatedView != null) {
                    new DateFormat();
                    // The summary shows the data label and the update time in h:mm form, when a
                    // summary view exists.
                    WeatherLayout.this.updatedView.setText(String.format("%s, Updated %s", new Object[]{data.getLabel(), DateFormat.format("h:mm", data.getUpdateTime())}));
                }
            } else {
                WeatherLayout.this.temperatureView.setCompoundDrawables(null, null, null, null);
                WeatherLayout.this.temperatureView.setText("?");
                if (WeatherLayout.this.updatedView != null) {
                    WeatherLayout.this.updatedView.setText("");
                }
            }
        }
    };
    private TextView updatedView;

    public WeatherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Starts only when visible (0 is VISIBLE); a hidden view subscribes later through
        // setVisibility.
        if (getVisibility() == 0) {
            startUpdates();
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdates();
    }

    public void onFinishInflate() {
        super.onFinishInflate();
        this.temperatureView = (TextView) findViewById(android.R.id.text1);
        this.updatedView = (TextView) findViewById(android.R.id.summary);
        setOnClickListener(new WeatherTextViewClickListener(this));
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible while attached starts updates; any other change stops them, which is
        // harmless when nothing is subscribed.
        if (visibility == 0 && LayoutUtils.isAttachedToWindow(this)) {
            startUpdates();
        } else {
            stopUpdates();
        }
    }

    private void startUpdates() {
        if (this.subscription == null) {
            this.subscription = WeatherIntents.getInstance(getContext()).observeWeather().subscribe(this.updateListener);
        }
    }

    private void stopUpdates() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }
}
