/*
 * Reacts to net space changes fired by the user context by comparing the free-to-total ratio with
 * the warn and error thresholds. It sets the tray state and tool tip, and shows one tray message
 * per low-space episode. The notified flag carries state between events and is cleared only when
 * the ratio rises above the warn threshold.
 */
package de.norrotor.lda.context.user;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.user.ui.message.Message;
import de.norrotor.lda.context.user.ui.message.MessageService;
import de.norrotor.lda.context.user.ui.message.Type;
import de.norrotor.lda.domain.DiskSpaceInfo;
import de.norrotor.lda.utils.Localization;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.io.FileUtils;

public class Notifier implements PropertyChangeListener {

    /**
     * Set once a tray message is shown, so repeated low readings stay silent until space recovers.
     */
    private boolean notified;


    @Override
    public void propertyChange(PropertyChangeEvent _pce) {
        if (_pce.getSource() instanceof UserContext) {
            if (UserContextImpl.PROPERTY_NET_SPACE_INFO.equals(_pce.getPropertyName())) {
                DiskSpaceInfo dsi = (DiskSpaceInfo) _pce.getNewValue();
                // Null info, or both values negative, counts as unknown; the notified flag stays
                // unchanged.
                if ((dsi == null) || ((dsi.getFree() < 0) && (dsi.getTotal() < 0))) {
                    UserContextImpl.getInstance().warn(Localization.getLocalizedString("message_net_space_unknown_label"));
                    return;
                }

                // A total of zero or less gives 0.0, below both thresholds; 20 free of 100 total
                // gives 0.2.
                double ratio = dsi.getTotal() > 0 ? (double) dsi.getFree() / (double) dsi.getTotal() : 0.0;
    
                if (Settings.DISK_SPACE_WARN_THRESHOLD >= ratio) {
                    final String free = FileUtils.byteCountToDisplaySize(dsi.getFree());
                    final String total = FileUtils.byteCountToDisplaySize(dsi.getTotal());
                    final String text =
                            Localization.getLocalizedString("message_net_space_available_label", free, total);
    
                    // A ratio at or below the error threshold shows the red icon instead of
                    // yellow.
                    if (Settings.DISK_SPACE_ERROR_THRESHOLD >= ratio) {
                        UserContextImpl.getInstance().error(text);
                    } else {
                        UserContextImpl.getInstance().warn(text);
                    }
    
                    if (!isNotified()) {
                        Message message = new Message();
                        message.setIcon(Localization.getLocalizedString("message_net_space_available_icon"));
                        message.setText(text);
                        message.setType(Type.TRAY);
    
                        MessageService.showMessage(message);
                        setNotified(true);
                    }
                } else {
                    setNotified(false);
                    UserContextImpl.getInstance().online();
                }
            }
        }
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean _notified) {
        notified = _notified;
    }

}
