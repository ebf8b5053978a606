/*
 * Writes a localized trace message through the ServiceContext logger before each register or
 * deregister call on ServiceContext or any of its subtypes, naming the UserContext passed in. The
 * single instance is made in the static block. aspectOf hands it out or, when creation failed,
 * throws with the stored cause.
 */
package de.norrotor.lda.context.service;

import de.norrotor.lda.context.user.UserContext;
import de.norrotor.lda.utils.Localization;

import org.apache.logging.log4j.LogManager;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;

/**
 * Logs registering and deregistering of user contexts.
 */
@Aspect
public class AspectServiceContextImpl {
    private static Throwable ajc$initFailureCause;
    public static AspectServiceContextImpl ajc$perSingletonInstance;

    static {
        try {
            ajc$postClinit();
        } catch (Throwable _t) {
            ajc$initFailureCause = _t;
        }
    }

    /**
     * The + widens the match to every subtype, and args binds the method's parameter so the
     * message can include it.
     */
    @Before("(execution(public void ServiceContext+.register(UserContext)) && args(_context))")
    public void onRegister(final UserContext _context) {
        LogManager.getLogger(ServiceContext.class).trace(Localization.getLocalizedString("logging_usercontext_register", _context));
    }

    @Before("(execution(public void ServiceContext+.deregister(UserContext)) && args(_context))")
    public void onDeregister(final UserContext _context) {
        LogManager.getLogger(ServiceContext.class).trace(Localization.getLocalizedString("logging_usercontext_deregister", _context));
    }

    /**
     * Throws NoAspectBoundException rather than returning null when no instance exists.
     */
    public static AspectServiceContextImpl aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("de_norrotor_lda_context_service_AspectServiceContextImpl",
                    ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new AspectServiceContextImpl();
    }
}
