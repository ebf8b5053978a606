/*
 * Watches Connection's close, connect, write and read methods. A close, or a connect that
 * completes, hands a ServiceConnectivityStateRunnable carrying false or true to
 * invokeLaterOnAllUserContexts. Every line written or read is logged at debug level with a > or <
 * prefix. Connection calls aspectOf() for these hooks itself, so the single instance built in the
 * static block must exist before any connection is opened.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.concurrent.user.ServiceConnectivityStateRunnable;
import de.norrotor.lda.utils.ConcurrentUtils;
import de.norrotor.lda.utils.Localization;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Notifies all user contexts about connection state changes and logs the connection traffic.
 */
@Aspect
public class AspectConnection {
    /**
     * Keeps whatever creating the instance threw, so aspectOf can report it as the cause.
     */
    private static Throwable ajc$initFailureCause;
    public static AspectConnection ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable _t) {
            ajc$initFailureCause = _t;
        }
    }

    @Before("execution(void Connection.close())")
    public void onClose() {
        ConcurrentUtils.invokeLaterOnAllUserContexts(new ServiceConnectivityStateRunnable(false));
    }

    @AfterReturning("execution(void Connection.connect())")
    public void onConnected() {
        ConcurrentUtils.invokeLaterOnAllUserContexts(new ServiceConnectivityStateRunnable(true));
    }

    @Before("execution(void Connection.write(String)) && args(_line)")
    public void onWrite(final String _line) {
        LogManager.getLogger(getClass()).debug("> " + _line);
    }

    @AfterReturning(pointcut = "execution(String Connection.read())", returning = "_line")
    public void onRead(final String _line) throws IOException {
        // Null from readLine means the peer closed the stream; the IOException propagates out of
        // Connection.read to its caller.
        if (_line == null) {
            throw new IOException(Localization.getLocalizedString("logging_connection_closed_by_remote_host"));
        } else {
            LogManager.getLogger(getClass()).debug("< " + _line);
        }
    }

    /**
     * Fails with the stored init cause when the static block could not build the instance.
     */
    public static AspectConnection aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("de_norrotor_lda_context_service_AspectConnection", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AspectConnection();
    }
}
