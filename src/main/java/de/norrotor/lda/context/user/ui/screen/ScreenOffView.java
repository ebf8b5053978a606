/*
 * Builds a view that covers the whole display with a black background, an invisible cursor and a
 * centered image, and keeps its shell active and focused while it is shown. The position is fixed
 * at 0,0, and the size is read from the current display's bounds each time the base class asks.
 * The getters create the background, cursor and image lazily on first use. The cursor and image
 * are released in dispose, but the black system color is left alone because SWT owns system
 * colors.
 */
package de.norrotor.lda.context.user.ui.screen;

import de.norrotor.lda.context.user.ui.AbstractView;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.utils.Localization;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScreenOffView extends AbstractView {
  private static final Logger log = LoggerFactory.getLogger(ScreenOffView.class);

  private Color background;
  private Cursor cursor;
  private Image image;

  @Override
  protected Integer computeHeight() {
    // Display.getCurrent() is only non-null on an SWT user-interface thread, so this method and
    // the getters below must run there.
    return Display.getCurrent().getBounds().height;
  }

  @Override
  protected Integer computeWidth() {
    return Display.getCurrent().getBounds().width;
  }

  @Override
  protected Integer computeX() {
    return 0;
  }

  @Override
  protected Integer computeY() {
    return 0;
  }

  @Override
  protected void configureContent(final Composite _content) {
    super.configureContent(_content);
    _content.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent _pe) {
        log.debug(Localization.getLocalizedString("logging_swt_event", "Paint"));
        // If no image could be loaded, only the background shows, and the getter tries to load the
        // image again on the next paint.
        if (getImage() == null) {
          return;
        }
        // For example, on a 1920-wide view with a 400-wide image, xx is (1920 - 400) / 2 = 760. An
        // image larger than the view gets a negative offset and is clipped on both sides.
        int xx = (getWidth() - getImage().getBounds().width) / 2;
        int yy = (getHeight() - getImage().getBounds().height) / 2;
        _pe.gc.drawImage(getImage(), xx, yy);
      }
    });
    _content.setBackground(getBackground());
    _content.setCursor(getCursor());
  }

  @Override
  protected void configureShell(Shell _shell) {
    super.configureShell(_shell);
    // keep the shell active and focused while the screen is off
    _shell.addListener(SWT.Deactivate, new Listener() {
      @Override
      public void handleEvent(Event _event) {
        log.debug(Localization.getLocalizedString("logging_swt_event", "Deactivate"));
        getShell().forceActive();
      }
    });
    _shell.addListener(SWT.FocusOut, new Listener() {
      @Override
      public void handleEvent(Event _event) {
        log.debug(Localization.getLocalizedString("logging_swt_event", "FocusOut"));
        getShell().forceFocus();
      }
    });
    _shell.setBackground(getBackground());
    _shell.setFullScreen(true);
    _shell.setMaximized(true);
  }

  @Override
  protected void dispose() {
    Utils.disposeQuietly(cursor);
    Utils.disposeQuietly(image);
    super.dispose();
  }

  public Color getBackground() {
    if (background == null) {
      background = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    }
    return background;
  }

  public Cursor getCursor() {
    if (cursor == null) {
      cursor = Utils.createInvisibleCursor();
    }
    return cursor;
  }

  public Image getImage() {
    if (image == null) {
      image = Utils.getScreenOffImage();
    }
    return image;
  }
}
