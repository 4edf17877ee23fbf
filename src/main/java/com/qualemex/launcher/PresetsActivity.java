/*
 * First-run wizard that pages through preset choices for theme, drawer and drawer icon. Back and
 * next buttons and a progress bar are driven by listener objects that receive this activity.
 * updateNavigation relabels the buttons on the first and last page and keeps Next disabled until
 * the current page's radio group has a choice, unless the intent allowed skipping. The activity is
 * also a PermissionHost: launchWith and requestPermissions2 each store one pending callback under
 * a shared request code, and the result callbacks route back to that stored dispatcher.
 */
package com.qualemex.launcher;

import com.qualemex.launcher.R;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qualemex.launcher.preferences.fragments.BackupPreferences;
import com.qualemex.launcher.util.PoisonAppCompatDayNightOnlyActivity;
import com.qualemex.launcher.widget.AltRadioGroup;
import com.qualemex.launcher.widget.PagedViewSimple;

import app.launcher.DayNightContextWrapper;
import android.support.v4.widget.TextViewCompat;
import app.launcher.IntentDispatcher;
import app.launcher.PermissionDispatcher;
import app.launcher.PresetBackListener;
import app.launcher.PresetNextListener;
import app.launcher.PresetProgressListener;
import app.launcher.PresetRadioListener;

public class PresetsActivity extends PoisonAppCompatDayNightOnlyActivity
        implements PermissionDispatcher.PermissionHost {

    /**
     * These view fields are assigned by ButterKnife.bind in onCreate. They are null before that
     * call and after unbind.
     */
    @BindView(R.id.pager)
    public PagedViewSimple mPager;
    @BindView(R.id.previous)
    TextView mPrevious;
    @BindView(R.id.next)
    TextView mNext;
    @BindView(R.id.progress)
    public ProgressBar mProgressBar;

    @BindView(R.id.page_welcome)
    View mPageWelcome;

    @BindView(R.id.page_theme)
    View mPageTheme;
    @BindView(R.id.page_drawer)
    View mPageDrawer;
    @BindView(R.id.page_drawer_icon)
    View mPageDrawerIcon;

    @BindView(R.id.preset_radio_theme)
    public AltRadioGroup mRadioTheme;
    @BindView(R.id.preset_radio_drawer)
    public AltRadioGroup mRadioDrawer;
    @BindView(R.id.preset_radio_drawer_icon)
    public AltRadioGroup mRadioDrawerIcon;

    /**
     * One slot for activity results and one for permissions. A second request before the first
     * result arrives replaces the stored callback.
     */
    private IntentDispatcher pendingResultCallback = null;
    private PermissionDispatcher permissionCallback = null;
    /**
     * Read from the "allow_skipping_steps" extra. When true, no defaults are preselected and Next
     * is never disabled for a missing choice.
     */
    private boolean allowSkippingSteps = false;

    private static final ComponentName component = new ComponentName("com.qualemex.launcher", PresetsActivity.class.getName());

    /**
     * Dark-styled wrapper that getContext hands to the dispatchers in place of the activity.
     */
    private DayNightContextWrapper themedContext;
    /**
     * One shared listener, attached by updateNavigation to a page's radio group while that group
     * has no selection.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckListener = new PresetRadioListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themedContext = new DayNightContextWrapper(this, R.style.Nova_Dark);

        setContentView(R.layout.activity_presets);
        // Must follow setContentView, because the bindings look up ids in the inflated layout and
        // fail if a required view is missing.
        ButterKnife.bind(this);

        if (getIntent() != null)
            allowSkippingSteps = getIntent().getBooleanExtra("allow_skipping_steps", false);

        // Turns off user scrolling on the pager, which leaves page changes to the previous and
        // next listeners.
        mPager.setScrollingEnabled(false);
        mPrevious.setOnClickListener(new PresetBackListener(this));
        mNext.setOnClickListener(new PresetNextListener(this));

        // The progress range equals the page count and starts at 0. The page-switch listener
        // advances it from there.
        mProgressBar.setMax(mPager.getPageCount());
        mProgressBar.setProgress(0);
        mPager.setPageSwitchListener(new PresetProgressListener(this));

        // Without skipping, each question starts with a default: light theme, immersive drawer,
        // button icon. As a result, updateNavigation finds a checked button and enables Next on
        // every page.
        if (!allowSkippingSteps) {
            ((Checkable) findViewById(R.id.preset_radio_theme_light))
                    .setChecked(true);
            ((Checkable) findViewById(R.id.preset_radio_drawer_immersive))
                    .setChecked(true);
            ((Checkable) findViewById(R.id.preset_radio_drawer_icon_button))
                    .setChecked(true);
        }
    }

    public void updateNavigation() {
        View currentPage = mPager.getPageAt(mPager.getCurrentPage());
        // The welcome page has nothing before it, so Previous becomes Skip and its chevron is
        // removed.
        if (currentPage == mPageWelcome) {
            mPrevious.setText(R.string.preset_skip);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mPrevious, 0, 0, 0, 0);
        }
        else {
            mPrevious.setText(R.string.preset_previous);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mPrevious, R.drawable.ic_chevron_left_white_24dp, 0, 0, 0);
        }

        // Last page check: with 4 pages, index 3 shows Apply without the right chevron, and
        // indices 0 to 2 show Next.
        if (mPager.getCurrentPage() == mPager.getPageCount() - 1) {
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mNext, 0, 0, 0, 0);
            mNext.setText(R.string.preset_apply);
        } else {
            mNext.setText(R.string.preset_next);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(mNext, 0, 0, R.drawable.ic_chevron_right_selectable_24dp, 0);
        }

        // A page opts into the selection check by tagging a RadioGroup "radio". A page without one
        // leaves Next enabled.
        final RadioGroup radio = (RadioGroup) currentPage.findViewWithTag("radio");
        // -1 means no button in the group is checked yet.
        if (radio != null && radio.getCheckedRadioButtonId() == -1 && !allowSkippingSteps) {
            mNext.setEnabled(false);
            radio.setOnCheckedChangeListener(radioCheckListener);
        } else
            mNext.setEnabled(true);
    }

    @SuppressWarnings("unused")
    @OnClick
    public void selectBackup(View v) {
        BackupPreferences.showBackupList(this);
    }

    @Override
    public Context getContext() {
        return themedContext;
    }

    @Override
    public void launchWith(Intent intent, IntentDispatcher d) {
        try {
            // The callback is stored only after startActivityForResult returns. If no activity can
            // handle the intent, a toast is shown and the dispatcher gets RESULT_CANCELED with
            // null data at once.
            startActivityForResult(intent, 3213744);
            pendingResultCallback = d;
        } catch (Exception e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            d.dispatchRequest(this, RESULT_CANCELED, null);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions2(String[] perms, PermissionDispatcher d) {
        // The runtime permission API needs API 23, hence the TargetApi annotation. It reuses the
        // request code of launchWith, but the result arrives through a separate callback.
        requestPermissions(perms, 3213744);
        permissionCallback = d;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with other codes, or with no stored dispatcher, go to the superclass.
        if (permissionCallback != null && requestCode == 3213744)
            permissionCallback.dispatchPermissions(permissions, grantResults);
        else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback is not cleared after dispatch, so a later result with the same code reaches
        // it again.
        if (pendingResultCallback != null && requestCode == 3213744) {
            pendingResultCallback.dispatchRequest(this, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static Intent createMainIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        // NEW_TASK allows launching from a non-activity context, and CLEAR_TOP removes activities
        // above an existing instance. The last two flags keep the wizard out of recents and place
        // the home task behind it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        i.setComponent(component);
        return i;
    }

    @SuppressWarnings("unused")
    @OnClick
    public void onClickTitleTheme(View v) {
        // Each title view shows a long toast that explains its question.
        Toast.makeText(v.getContext(), R.string.preset_theme_info, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    @OnClick
    public void onClickTitleDrawer(View v) {
        Toast.makeText(v.getContext(), R.string.preset_drawer_info, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("unused")
    @OnClick
    public void onClickTitleDrawerIcon(View v) {
        Toast.makeText(v.getContext(), R.string.preset_drawer_icon_info, Toast.LENGTH_LONG).show();
    }

}
