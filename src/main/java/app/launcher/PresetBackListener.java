/*
 * Back button of the preset setup pager. On the first page it records the quickstart as done and
 * closes the activity; on any later page it scrolls to the previous page and sets it as current.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.PresetsActivity;

public final class PresetBackListener implements View.OnClickListener {
  private final PresetsActivity activity;

  @Override
  public void onClick(View view) {
    if (activity.mPager.getCurrentPage() <= 0) {
      BadgePrefs.DEFAULT.prefs.edit()
          .putBoolean("did_quickstart", true)
          .apply();
      activity.finish();
    } else {

      int nextPage = activity.mPager.getCurrentPage() - 1;
      activity.mPager.snapToPage(nextPage);
      activity.mPager.setCurrentPage(nextPage);
    }
  }

  public PresetBackListener(PresetsActivity activity) {
    super();
    this.activity = activity;
  }
}
