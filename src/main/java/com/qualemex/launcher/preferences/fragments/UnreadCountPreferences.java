package com.qualemex.launcher.preferences.fragments;

import com.qualemex.launcher.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * Notification badges: the badge switch (a Prime feature, so it is gated) and, above the list, the
 * badge style card that picks the provider of the counts.
 */
public class UnreadCountPreferences extends NovaPreferenceFragment {
    private UnreadBadgeStyleViewHelper badgeStyle;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_unread_count);
        bindPreference(findPreference("unread_count"));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        final ListView list = (ListView) view.findViewById(android.R.id.list);
        final View header = inflater.inflate(R.layout.preference_unread_badge_style, list, false);
        badgeStyle = new UnreadBadgeStyleViewHelper(getActivity(), header);
        list.addHeaderView(header, null, false);
        return view;
    }

    /**
     * Access to notifications or the counter app may have changed while the user was away in
     * their settings.
     */
    @Override public void onResume() {
        super.onResume();
        badgeStyle.refreshTeslaUnreadVersion();
        badgeStyle.update();
    }
}
