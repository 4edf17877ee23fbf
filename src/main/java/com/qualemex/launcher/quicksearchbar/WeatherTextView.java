/*
 * A shadowed text view showing the current temperature from WeatherIntents, with an optional
 * weather icon tinted to the text colour. The constructors read showIcon and a format string from
 * attributes, then make the view clickable. While attached, visible and outside the layout editor
 * it holds one weather subscription; each (data, unit) emission updates the icon and text.
 * setTextColor keeps any icon's tint in step with later colour changes.
 */
package com.qualemex.launcher.quicksearchbar;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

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

public class WeatherTextView extends DoubleShadowTextView {
    /**
     * Format for formatTemperature, given an integer temperature then the unit's initial; defaults
     * to "%d°%c" when the attribute is empty or absent.
     */
    private String format;
    private boolean showIcon;
    private Subscription subscription = null;
    /**
     * For invalid data, drawables are removed and "?" shown. With showIcon false, existing
     * compound drawables are left untouched and only the text changes.
     */
    private Action1<Pair<WeatherData, TemperatureUnit>> updateListener = (Action1<Pair<WeatherData, TemperatureUnit>>) pair -> {
        WeatherData data = pair.first;
        TemperatureUnit unit = pair.second;
        if (data.isValid()) {
            WeatherCondition condition = data.getCondition();
            if (this.showIcon) {
                int cid = -1;
                if (!(condition.getConditionIds() == null || condition.getConditionIds().length <= 0 || condition == null)) {
                    cid = condition.getConditionIds()[0];
                }
                Context context = this.getContext();
                // Unlike WeatherLayout there is no night variant: ids 1, 9, -1 and any unlisted id
                // all map to the clear-day icon.
                int drawable = R.drawable.ic_weather_clear_day;
                switch (cid) {
                    case 1:
                        drawable = R.drawable.ic_weather_clear_day;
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
                        drawable = R.drawable.ic_weather_clear_day;
                        break;
                    default:
                        drawable = R.drawable.ic_weather_clear_day;
                        break;
                }
                Drawable d = ContextCompat.getDrawable(context, drawable).mutate();
                // SRC_ATOP tints the icon with the current text colour so it matches the text.
                d.setColorFilter(this.getCurrentTextColor(), PorterDuff.Mode.SRC_ATOP);
                // Square icon sized to the smaller of text size and intrinsic height, e.g. 30px
                // text with a 48px icon gives 30x30.
                int size = (int) Math.min(this.getTextSize(), (float) d.getIntrinsicHeight());
                d.setBounds(0, 0, size, size);
                TextViewCompat.setCompoundDrawablesRelative(this, d, null, null, null);
            }
            this.setText(WeatherData.formatTemperature(this.format, condition.getTemperature(unit.code), Character.valueOf(unit.name().charAt(0))));
        } else {
            this.setCompoundDrawables(null, null, null, null);
            this.setText("?");
        }
    };

    public WeatherTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    public WeatherTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.readAttributes(attrs);
    }

    /**
     * Attribute index 1 gives showIcon (default true) and index 0 gives the format. The TypedArray
     * is recycled before the click listener is attached.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.WeatherTextView, 0, 0);
        this.showIcon = a.getBoolean(1, true);
        this.format = a.getString(0);
        if (TextUtils.isEmpty(this.format)) {
            this.format = "%d°%c";
        }
        a.recycle();
        this.setOnClickListener(new WeatherTextViewClickListener(this));
    }

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isInEditMode keeps the layout editor preview from subscribing to weather updates.
        if (this.getVisibility() == View.VISIBLE && !this.isInEditMode()) {
            this.startUpdates();
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopUpdates();
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Visible while attached starts updates; every other case stops them, and stopping with no
        // subscription does nothing.
        if (visibility == View.VISIBLE && LayoutUtils.isAttachedToWindow(this)) {
            this.startUpdates();
        } else {
            this.stopUpdates();
        }
    }

    /**
     * Retints each non-null compound drawable with the new colour, so an icon set earlier keeps
     * matching the text.
     */
    public void setTextColor(int color) {
        super.setTextColor(color);
        Drawable[] drawables = this.getCompoundDrawables();
        int count = drawables.length;
        for (int i = 0; i < count; ++i) {
            Drawable d = drawables[i];
            if (d != null) {
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void startUpdates() {
        // Guarded so repeated starts from attach and setVisibility keep a single subscription.
        if (this.subscription == null) {
            this.subscription = WeatherIntents.getInstance(this.getContext()).observeWeather().subscribe(this.updateListener);
        }
    }

    private void stopUpdates() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }
    }
}
