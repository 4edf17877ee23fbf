/*
 * Supplies one process-wide profile manager, created on the first request with the bridge that
 * matches the device's SDK level and returned to every later caller. Subclasses implement listing,
 * lookup, size, time, pin and removal queries, icon and label decoration, and clearing.
 */
package app.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.util.List;

/**
 * Platform-specific access to user profiles; the implementation is chosen once and cached.
 */
public abstract class UserProfileManager {
  private static final Object LOCK = new Object();
  private static UserProfileManager instance;

  protected UserProfileManager() {}

  /** Returns the implementation to use for the current device. */
  public static UserProfileManager getInstance(Context context) {
    // The lock makes concurrent first calls create a single instance; only the first caller's
    // context is used.
    synchronized (LOCK) {
      if (instance == null) {
        // The levels are checked from newest down, so the first match wins: SDK 24 fails the N_MR1
        // (25) test and gets Api24Bridge; each bridge gets the application context rather than the
        // caller's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
          instance = new Api25Bridge(context.getApplicationContext());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          instance = new Api24Bridge(context.getApplicationContext());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          instance = new Api23Bridge(context.getApplicationContext());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          instance = new Api21Bridge(context.getApplicationContext());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          // Api17Bridge also gets the application context, like the newer bridges.
          instance = new Api17Bridge(context.getApplicationContext());
        } else {
          // Below JELLY_BEAN_MR1 the bridge takes no context.
          instance = new LegacyBridge();
        }
      }
      return instance;
    }
  }

  public abstract List<ProfileHandle> getAllItems();

  public abstract ProfileHandle getItemById(long id);

  public abstract long getSizeBytes(ProfileHandle item);

  public abstract long getLastModified(ProfileHandle item);

  public abstract boolean isPinned(ProfileHandle item);

  public abstract boolean isRemovable(ProfileHandle item);

  public abstract Drawable getIconFor(Drawable iconDrawable, ProfileHandle item);

  public abstract CharSequence getLabelFor(CharSequence label, ProfileHandle item);

  public abstract void clearAll();
}
