package de.norrotor.lda;

import de.norrotor.lda.context.service.ServiceContextImpl;
import de.norrotor.lda.context.user.UserContextImpl;
import de.norrotor.lda.utils.controlservice.ControlServiceClient;
import de.norrotor.lda.utils.logging.UncaughtExceptionHandler;
import de.norrotor.lda.utils.network.NetworkStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Launcher class having the main entry point of the JNI/JVM.
 * <p>
 * Sets up the environment for the ServiceContext when called with {@link Properties#ARG_SERVICE_CONTEXT} and for the
 * UserContext when called with {@link Properties#ARG_USER_CONTEXT}.
 */
public final class Launcher {
    private static final Logger log = LoggerFactory.getLogger(Launcher.class);

    public static final String CA_CERTIFICATE_CHAIN_URL = "http://ca.example/agent/ld-ca-chain.crt";
    /**
     * This method is called when being launched in the {@link ServiceContext}.
     */
    public static void executeInServiceContext() {
        Properties.putProperty(Properties.PROPERTY_CONTEXT, Context.SERVICE);
        ServiceContextImpl.getInstance().initialize();
    }

    /**
     * This method is called when being launched in the {@link UserContext}.
     */
    public static void executeInUserContext() {
        Properties.putProperty(Properties.PROPERTY_CONTEXT, Context.USER);
        UserContextImpl.getInstance().initialize();
    }

    /**
     * Main entry point for java.
     * <p>
     * Sets up the {@link UncaughtExceptionHandler} and launches the application in either {@link Context#SERVICE} or
     * {@link Context#USER} mode depending on the first argument
     *
     * @param _args -- usercontext : executes in USER context (for the single sign on)
     *              -- servicecontext : executes in SERVICE contect (for the agent itself)
     */
    public static void main(final String[] _args) {
        if ( _args == null || _args.length < 1) {
            System.exit(1);
        }
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
        // initialize the control service client before checking for updates
        if (Properties.ARG_SERVICE_CONTEXT.equalsIgnoreCase(_args[0]) ) {
            NetworkStatus.initialize();
            try {
                ControlServiceClient.getInstance();
                try{
                    Updater.checkUpdates();
                } catch (final Exception e) {
                    log.error("Updater Exception:");
                    log.error(e.getMessage(), e);
                }
            } catch (final Exception e) {
                log.error("SSLUtils Exception:");
                log.error(e.getMessage(), e);
            }

            executeInServiceContext();
        } else if(Properties.ARG_USER_CONTEXT.equalsIgnoreCase(_args[0])) {
            executeInUserContext();
        }
    }
}
