/*
 * Forwards each page switch of the preset pager to the activity. It sets the progress bar to the
 * reported value and refreshes the navigation controls.
 */
package app.launcher;

import android.view.View;

import com.qualemex.launcher.PresetsActivity;

public final class PresetProgressListener implements PagedView.PageListener {
  private final PresetsActivity activity;

  @Override
  public void onPageSwitched(View view, int progress) {
    activity.mProgressBar.setProgress(progress);
    activity.updateNavigation();
  }

  public PresetProgressListener(PresetsActivity activity) {
    super();
    this.activity = activity;
  }
}
