/*
 * Shows the about screen from the preferences_about XML resource and removes the divider lines
 * from the fragment's list, so its rows appear without separators.
 */
package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class AboutPreferences extends NovaPreferenceFragment {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_about);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The cast expects the inherited view to contain a ListView with the platform list id. A
        // null divider removes the lines drawn between rows.
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setDivider(null);
        return view;
    }

}
