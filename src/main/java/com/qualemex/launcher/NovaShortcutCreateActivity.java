/*
 * Shows the entries of an ActionListAdapter in a RecyclerView and returns the picked one to
 * whoever started this activity. The adapter reports a choice through onActionSelected, which sets
 * RESULT_OK with that intent as result data and finishes. The toolbar's home button, shown with a
 * clear icon, acts as back.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.qualemex.shared.poisonlollipop.activity.PoisonActionBarActivity;

import app.launcher.ActionListAdapter;
import app.launcher.AppGridLayoutManager;

public class NovaShortcutCreateActivity extends PoisonActionBarActivity implements ActionListAdapter.ActionClickListener {
    public static final ComponentName component = new ComponentName("com.qualemex.launcher", NovaShortcutCreateActivity.class.getName());

    ActionListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recyclerview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_clear);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_TITLE);

        // The activity serves both as the context and as the click listener that receives the
        // chosen intent.
        this.adapter = new ActionListAdapter(this, this, false, false);
        RecyclerView list = (RecyclerView) findViewById(android.R.id.list);

        list.setAdapter(adapter);
        list.setLayoutManager(new AppGridLayoutManager(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button is routed through onBackPressed so it leaves the way the back key
            // does; with no result set, the caller gets RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionSelected(Intent res) {
        setResult(RESULT_OK, res);
        finish();
    }
}
