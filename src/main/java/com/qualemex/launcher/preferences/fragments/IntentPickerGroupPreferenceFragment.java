/*
 * Lets preferences hold a chosen action stored as an intent URI string in
 * BadgePrefs.DEFAULT.prefs. Listeners and summaries are attached only through bindPreference,
 * which also shows the stored action's name or the none text. A click records the preference key
 * in pendingPreferenceKey and starts ChooseActionIntentActivity with request code 1.
 * onActivityResult turns the result into a NamedIntent, stores its URI under that key and updates
 * the summary. The pending key is saved in onSaveInstanceState and restored in onCreate, so a
 * result can still find its preference after the fragment is recreated.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import com.qualemex.launcher.ChooseActionIntentActivity;
import com.qualemex.launcher.preferences.widget.PrimePreference;

import java.net.URISyntaxException;

import app.launcher.ErrorLogger;
import app.launcher.BadgePrefs;
import app.launcher.NamedIntent;

public class IntentPickerGroupPreferenceFragment extends NovaPreferenceFragment
{
    /**
     * Key of the preference whose picker result is awaited; null when no pick is pending.
     */
    String pendingPreferenceKey = null;

    Preference.OnPreferenceClickListener primeClickListener;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        // state is null on first creation, so the pending key is only restored on recreation.
        if (state != null)
            pendingPreferenceKey = state.getString("pendingPreference");
        intentPickerListener = new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference) {
                // The key must be recorded before launching, because the result carries no key and
                // onActivityResult relies on this field to know where to store it.
                pendingPreferenceKey = preference.getKey();
                Intent i = new Intent(getActivity(), ChooseActionIntentActivity.class);
                i.putExtra("title", preference.getTitle());
                startActivityForResult(i, 1);
                return true;
            }
        };
        primeClickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!BadgePrefs.DEFAULT.unreadCountActive) {
                    // This class declares its own primeClickListener field, which hides the
                    // inherited one, so the qualified super reference is needed to reach the
                    // superclass listener. When unreadCountActive is true, the prime preference
                    // acts as a normal picker instead.
                    IntentPickerGroupPreferenceFragment.super.primeClickListener.onPreferenceClick(preference);
                } else intentPickerListener.onPreferenceClick(preference);
                return true;
            }
        };
    }
    Preference.OnPreferenceClickListener intentPickerListener;

    public void bindPreference(String key)
    {
        final Preference group_bl = findPreference(key);
        if (group_bl != null)
        {

            group_bl.setOnPreferenceClickListener(group_bl instanceof PrimePreference ? primeClickListener : intentPickerListener);
            // null when no action was ever stored for this key, which leads to the none summary
            // below.
            String intent_uri = BadgePrefs.DEFAULT.prefs.getString(key, null);
            String
                name = "";
            if (!TextUtils.isEmpty(intent_uri))
            {
                try
                {
                    name = NamedIntent.fromString(intent_uri).name;
                }
                catch (URISyntaxException e)
                {
                    ErrorLogger.log(e);
                }
                // A stored action with no name, or one whose URI failed to parse, shows a single
                // space, so it reads blank rather than as none.
                if (TextUtils.isEmpty(name))
                {
                    name = " ";
                }
            } else name = getString(R.string.none);

            group_bl.setSummary(name);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("pendingPreference", pendingPreferenceKey);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result)
    {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode)
        {
            case 1:
                if (resultCode == Activity.RESULT_OK)
                {
                    NamedIntent intent = NamedIntent.fromShortcutIntent(result);

                    // The result is dropped when no key is pending.
                    if (pendingPreferenceKey != null)
                    {
                        // A null NamedIntent stores null, which SharedPreferences treats as
                        // removing the key, so bindPreference later shows none.
                        BadgePrefs.DEFAULT.prefs.edit().putString(pendingPreferenceKey, intent != null ? intent.toUriString() : null).apply();
                        String name = intent != null ? intent.name : getString(R.string.none);
                        findPreference(pendingPreferenceKey).setSummary(name);
                        // Cleared so a later result cannot overwrite this preference.
                        pendingPreferenceKey = null;
                    }
                }
        }
    }
}
