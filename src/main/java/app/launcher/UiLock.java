/*
 * Keeps a process-wide set of lock holders, such as views or running animators, and treats the UI
 * as locked while the set is non-empty. Every change runs under the set's monitor and calls
 * notifyAll, which wakes threads blocked in waitForIdle. Listeners hear lock and unlock
 * transitions. Views also release themselves on detach.
 */
package app.launcher;

import android.animation.Animator;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UiLock {
  private static Set<Object> locks = new HashSet<Object>();
  private static List<UiLockListener> listeners = new ArrayList<UiLockListener>();

  public static void lockView(View view) {
    view.addOnAttachStateChangeListener(detachListener);
    lock(view);
  }

  public static void lock(Object item) {
    synchronized (locks) {
      // Listeners are told only on the change from empty to non-empty. Adding a second holder, or
      // the same one again, is silent.
      boolean wasLocked = isLocked();
      locks.add(item);
      locks.notifyAll();

      if (!wasLocked) {
        notifyListeners(true);
      }
    }
  }

  public static void unlockView(View view) {
    view.removeOnAttachStateChangeListener(detachListener);
    unlock(view);
  }

  public static void unlock(Object item) {
    synchronized (locks) {
      // Removing an item that was never added changes nothing. Listeners still hear false if the
      // set is empty afterwards.
      locks.remove(item);
      locks.notifyAll();

      if (!isLocked()) {
        notifyListeners(false);
      }
    }
  }

  public static void unlockAll() {
    synchronized (locks) {
      locks.clear();
      locks.notifyAll();
      notifyListeners(false);
    }
  }

  public static boolean isLocked() {
    synchronized (locks) {
      return locks.size() > 0;
    }
  }

  private static void notifyListeners(boolean locked) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      listeners.get(i).onLockChanged(locked);
    }
  }

  /**
   * On the main thread it only logs the message and returns. On any other thread it blocks until
   * the set is empty, re-checking after each wake-up.
   */
  public static void waitForIdle(String message) throws InterruptedException {
    if (isMainThread()) {
      TaggedLogger.forTag("Nova.UiLock").log("Ignore attempt to waitForIdle from Ui Thread. %s", message);
      return;
    }

    synchronized (locks) {
      while (locks.size() > 0) {
        locks.wait();
      }
    }
  }

  public static void wakeWaiters() {
    synchronized (locks) {
      locks.notifyAll();
    }
  }

  /**
   * A tap is dropped while a lock is held (an animation such as a cell's own bounce is running)
   * or when the view has left its window, so repeated taps do not stack up animations.
   */
  public static boolean isClickAllowed(View view) {
    return !isLocked() && view.getWindowToken() != null;
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  /**
   * Releases a locked view when it leaves its window, so that view cannot hold the lock forever.
   */
  private static final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
    @Override
    public void onViewAttachedToWindow(View view) {

    }

    @Override
    public void onViewDetachedFromWindow(View view) {
      unlockView(view);
    }
  };

  /**
   * The lock is keyed on the animator itself. Cancel and end both unlock it, and removing the same
   * animator a second time leaves the set unchanged.
   */
  private static final Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
      lock(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      unlock(animation);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
      unlock(animation);
    }


    @Override
    public void onAnimationRepeat(Animator animation) {

    }
  };

  public static Animator.AnimatorListener getAnimatorListener() {
    return animationListener;
  }

  public interface UiLockListener {
    void onLockChanged(boolean locked);
  }
}
