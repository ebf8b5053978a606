/*
 * Keeps one lazily created screen-off view behind a process-wide singleton. screenOff and screenOn
 * post their work to the default display with asyncExec, so the view is opened and closed on the
 * UI thread rather than on the caller's thread. screenOn closes the view and then clears it, so
 * the next screenOff builds a fresh view. The lock guards the view field, and setInstance can swap
 * the singleton.
 */
package de.norrotor.lda.context.user.ui.screen;

import de.norrotor.lda.context.user.UserContextImpl;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ScreenService {
  private static ScreenService instance;

  public static synchronized ScreenService getInstance() {
    if (instance == null) {
      instance = new ScreenService();
    }
    return instance;
  }

  public static void screenOff() {
    UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        ScreenService.getInstance().getView().open();
      }
    });
  }

  public static void screenOn() {
    UserContextImpl.getDefaultDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        ScreenService.getInstance().getView().close();
        ScreenService.getInstance().setView(null);
      }
    });
  }

  public static synchronized void setInstance(ScreenService _instance) {
    instance = _instance;
  }

  private final Lock lock;
  private ScreenOffView view;

  private ScreenService() {
    lock = new ReentrantLock();
  }

  Lock getLock() {
    return lock;
  }

  public ScreenOffView getView() {
    lock.lock();
    try {
      if (view == null) {
        view = new ScreenOffView();
      }
    } finally {
      lock.unlock();
    }
    return view;
  }

  public void setView(ScreenOffView _view) {
    lock.lock();
    try {
      view = _view;
    } finally {
      lock.unlock();
    }
  }
}
