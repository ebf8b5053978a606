/*
 * Attaches a pop-up menu to a tray item when a property change reports one, and lets the user open
 * a message about the current host state from it. Only events whose source is a UserContextImpl
 * and whose new value is a TrayItem are handled, and all others are ignored. The menu lives on a
 * new shell on the context's display and is shown whenever the tray item reports a menu request.
 */
package de.norrotor.lda.context.user.ui.tray;

import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.context.user.ui.Settings;
import de.norrotor.lda.context.user.ui.Utils;
import de.norrotor.lda.context.user.ui.message.MessageService;
import de.norrotor.lda.utils.Localization;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TrayItem;

public class TrayItemListener implements PropertyChangeListener {
  private void initializeTrayMenu(final UserContextImpl _impl, TrayItem _item) {
    if (_item == null)
      return;
    // Each call builds a new shell and menu, so every qualifying event adds another menu-detect
    // listener to the item.
    final Menu menu = new Menu(new Shell(_impl.getDisplay()), SWT.POP_UP);
    _item.addMenuDetectListener(new MenuDetectListener() {
      @Override
      public void menuDetected(MenuDetectEvent _mde) {
        menu.setVisible(true);
      }
    });
    MenuItem menuItemState = new MenuItem(menu, SWT.PUSH);
    menuItemState.addSelectionListener(new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent _se) {
        widgetSelected(_se);
      }

      @Override
      public void widgetSelected(SelectionEvent _se) {
        // The host state is read when the item is selected, not when the menu is built, so the
        // message reflects the latest state.
        MessageService.showMessage(MessageService.createMessage(_impl.getHostState(), true));
      }
    });
    menuItemState.setImage(Utils.getBitmap(Localization.getLocalizedString("state_icon"), Settings.SYSTEM_TRAY_IMAGE_SIZE));
    menuItemState.setText(Localization.getLocalizedString("state_label"));
  }

  @Override
  public void propertyChange(PropertyChangeEvent _evt) {
    if (_evt.getSource() instanceof UserContextImpl && _evt.getNewValue() instanceof TrayItem) {
      initializeTrayMenu((UserContextImpl) _evt.getSource(), (TrayItem) _evt.getNewValue());
    }
  }
}
