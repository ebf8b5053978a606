package de.norrotor.lda.context.service;

import de.norrotor.lda.Settings;
import de.norrotor.lda.context.service.out.Out;
import de.norrotor.lda.domain.HostState;
import de.norrotor.lda.utils.Localization;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles sending updates of interesting values (currently the users of the {@link HostState}) to the ControlService
 * via the {@link Communicator} and, if enabled, a {@link ControlServiceClient}.
 */
class NotifierTask implements Runnable, PropertyChangeListener {

    private static final Logger log = LoggerFactory.getLogger(NotifierTask.class);

    /**
     * False makes the next run() send EVERYTHING to the ControlServiceClient instead of DEFAULT.
     */
    private boolean initialized = false;

    /**
     * @param _jsonView the json view to be used
     */
    private void doNotify(final Class<?> _jsonView) {
        // While offline nothing is sent, and initialized is cleared so the first run() after
        // reconnecting sends the full EVERYTHING set again.
        if (Communicator.getInstance().isOffline()) {
            setInitialized(false);
        } else {
            final Out out = new Out(Command.COMMAND_STATE);
            out.setData(ServiceContextImpl.getInstance().getHostState());
            out.setJsonView(_jsonView);
            Communicator.getInstance().send(out);
        }
    }

    private void doNotify(final ControlServiceClient.HostStateInfoType hostStateInfoType) {
        if (Settings.REDIRECT_LDSERVER) {
            ControlServiceClient.getInstance().sendHostState(ServiceContextImpl.getInstance().getHostState(),
                    hostStateInfoType);
        }
    }

    boolean isInitialized() {
        return initialized;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent _evt) {
        if (HostState.PROPERTYNAME_USERS.equals(_evt.getPropertyName())) {
            // Unchecked casts: a "users" event is expected to carry Set<String> values.
            Set<String> oldUsers = (Set<String>) _evt.getOldValue();
            Set<String> newUsers = (Set<String>) _evt.getNewValue();
            log.info("old: " + oldUsers + ", new: " + newUsers);
            // A null set counts as empty, so the first assignment reports every user as a login.
            if (oldUsers == null) {
                oldUsers = Collections.emptySet();
            }
            if (newUsers == null) {
                newUsers = Collections.emptySet();
            }
            // Logouts count as well as logins. Only a change in membership triggers a send;
            // {a,b} to {b,a} sends nothing.
            boolean usersChanged = false;
            for (final String user : oldUsers) {
                if (!newUsers.contains(user)) {
                    log.info(Localization.getLocalizedString("logging_user_logout", user));
                    usersChanged = true;
                }
            }
            for (final String user : newUsers) {
                if (!oldUsers.contains(user)) {
                    log.info(Localization.getLocalizedString("logging_user_login", user));
                    usersChanged = true;
                }
            }
            if (usersChanged) {
                doNotify(HostState.JsonViews.UsersView.class);
                doNotify(ControlServiceClient.HostStateInfoType.ONLYUSERS);
            }
        }

    }

    /**
     * {@inheritDoc}
     * <p>
     * Sends a STATE message with the {@link HostState.JsonViews.InitialView} subset of the host state data
     * serialized as JSON
     * </p>
     *
     * @see #doNotify(Class)
     */
    @Override
    public void run() {
        // The Communicator always gets the InitialView subset. Only the ControlServiceClient info
        // type differs between the first run and later runs.
        if (isInitialized()) {
            doNotify(HostState.JsonViews.InitialView.class);
            doNotify(ControlServiceClient.HostStateInfoType.DEFAULT);
        } else {
            // Set first, so that an offline doNotify can clear it again.
            setInitialized(true);
            doNotify(HostState.JsonViews.InitialView.class);
            doNotify(ControlServiceClient.HostStateInfoType.EVERYTHING);
        }
    }

    void setInitialized(final boolean _initialized) {
        initialized = _initialized;
    }

}
