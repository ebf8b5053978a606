/*
 * Refreshes the shared ServiceContextImpl state. It rebuilds the set of user contexts from the RMI
 * registry, then sets per-user idle times, uptime, logged-in users, host name and local IPs on its
 * HostState. Every step is static synchronized on this class, so steps never run concurrently, and
 * each step catches its own Exception. run wraps each call again so that an Error in one step does
 * not skip the rest.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.concurrent.user.IdletimeCallable;
import de.norrotor.lda.concurrent.user.WhoAmICallable;
import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.natives.Power;
import de.norrotor.lda.natives.User;
import de.norrotor.lda.utils.NetUtils;
import de.norrotor.lda.utils.RMIUtils;

import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updates some service context values.
 */
class InfoPollingJob implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(InfoPollingJob.class);

    public static synchronized void revalidateContexts() {
        try {
            Set<UserContext> contexts = new HashSet<>();
            Registry registry = RMIUtils.getDefaultRegistry();
            String[] names = registry.list();

            for (String name : names) {
                // Only registry names with the user-context prefix are kept. The set replaces the
                // old one as a whole, and if listing the registry fails the old set stays.
                if (name.startsWith(UserContext.REMOTE_USERCONTEXT_BIND_PREFIX)) {
                    try {
                        UserContext context = (UserContext) registry.lookup(name);
                        // getRemoteID is a remote call, so a stub whose object is no longer
                        // reachable fails here and its name is unbound instead of added.
                        log.debug(context.getRemoteID());
                        contexts.add(context);
                    } catch (Exception _e) {
                        log.warn("", _e);
                        RMIUtils.unbindQuietly(name);
                    }
                }
            }
            ServiceContextImpl.getInstance().setContexts(contexts);
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    public static synchronized void revalidateHost() {
        try {
            ServiceContextImpl.getInstance().getHostState().setHostName(NetUtils.getHostName());
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    public static synchronized void revalidateIPs() {
        try {
            ServiceContextImpl.getInstance().getHostState().setIPs(NetUtils.getLocalIPs());
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    public static synchronized void revalidateUsers() {
        try {
            String[] who = User.who();
            // A null from User.who becomes an empty list, so the user list is cleared rather than
            // left unchanged.
            if (who == null) {
                who = new String[]{};
            }
            ServiceContextImpl.getInstance().getHostState().setUsers(Arrays.asList(who));
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    public static synchronized void updateIdletime() {
        try {
            Map<String, Long> idletime = new HashMap<>();
            for (UserContext context : ServiceContextImpl.getInstance().getContextsCopy()) {
                // Uid and idle time are fetched from each context. Entries without a uid are
                // skipped and a repeated uid overwrites the earlier time. Any failing remote call
                // aborts the step, so the previous map is kept.
                String uid = context.invokeAndWait(new WhoAmICallable());
                Long time = context.invokeAndWait(new IdletimeCallable());
                if (uid == null) {
                    continue;
                }
                idletime.put(uid, time);
            }
            ServiceContextImpl.getInstance().getHostState().setIdleTime(idletime);
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    public static synchronized void updateUptime() {
        try {
            ServiceContextImpl.getInstance().getHostState().setUptime(Power.uptime());
        } catch (Exception _e) {
            log.error("", _e);
        }
    }

    @Override
    public void run() {
        try {
            revalidateContexts(); // Has to revalidate contexts first before revalidating various values.
        } catch (final Throwable _t) {
            log.error("", _t);
        }

        // After the contexts step, each step sets a separate HostState field, so their order among
        // themselves has no effect.
        try {
            updateIdletime();
        } catch (final Throwable _t) {
            log.error("", _t);
        }

        try {
            updateUptime();
        } catch (final Throwable _t) {
            log.error("", _t);
        }

        try {
            revalidateUsers();
        } catch (final Throwable _t) {
            log.error("", _t);
        }

        try {
            revalidateHost();
        } catch (final Throwable _t) {
            log.error("", _t);
        }

        try {
            revalidateIPs();
        } catch (final Throwable _t) {
            log.error("", _t);
        }
    }
}
