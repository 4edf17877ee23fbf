/*
 * Starts the web search for "weather" that WeatherIntents.toIntent builds when the temperature is
 * tapped; if no app can answer that search, a warning is logged instead of the tap crashing.
 */
package app.launcher;

import android.content.ActivityNotFoundException;
import android.view.View;

/**
 * Opens the weather when the search bar's temperature is tapped.
 */
public final class WeatherTextViewClickListener implements View.OnClickListener {
    /**
     * This view's context starts the activity, not the clicked view.
     */
    private final View view;

    public WeatherTextViewClickListener(final View view) {
        this.view = view;
    }

    @Override
    public void onClick(final View v) {
        try {
            view.getContext().startActivity(WeatherIntents.toIntent());
        } catch (ActivityNotFoundException e) {
            TaggedLogger.forTag("Nova.Weather").warn("No activity shows the weather");
        }
    }
}
