package de.norrotor.lda.concurrent.user;

import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.utils.BeanUtils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the host state the service context holds into the user context, whose tray menu shows it.
 */
public class HostStateRunnable implements Runnable, Serializable {

    private static final long serialVersionUID = 4412370719418873301L;
    private static final Logger log = LoggerFactory.getLogger(HostStateRunnable.class);

    private final HostState hostState;

    /**
     * @param _hostState the service context's host state
     */
    public HostStateRunnable(HostState _hostState) {
        hostState = _hostState;
    }

    /**
     * Parts that are not set keep the value the user context has.
     */
    @Override
    public void run() {
        try {
            BeanUtils.copyProperties(UserContextImpl.getInstance().getHostState(), hostState, true);
        } catch (final Exception _e) {
            log.error("", _e);
        }
    }
}
