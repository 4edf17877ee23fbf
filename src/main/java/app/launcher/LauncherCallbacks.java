package app.launcher;

import android.content.Intent;
import android.os.Bundle;

/**
 * What the launcher activity tells an add-on about its life (LauncherCallbacksImpl ties the feed
 * overlay to it): each call mirrors the activity callback or event of the same name.
 */
public interface LauncherCallbacks {
    void onInit();

    void onCreate(Bundle savedInstanceState);

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onPostCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onMultiWindowModeChanged(boolean isInMultiWindowMode);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    /** The system asked to close dialogs; the reason is for example "recentapps" or "homekey". */
    void onCloseSystemDialogs(String reason);

    /** The home screen went out of sight (covered by the drawer, a folder or another app). */
    void onHide();

    /** The home screen came back into sight. */
    void onShow();
}
