package de.norrotor.lda.utils.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;

/**
 * Marker for constructors and methods, handled by the singleton {@link Logging} aspect.
 * @see Execution
 * @see Logging
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Counter {

	@Aspect
	class Logging {

		// init
		private static Throwable ajc$initFailureCause;
		static {
			// If creating the instance throws, class initialization still completes; the cause is
			// kept so aspectOf can report it instead of failing here.
			try {
				ajc$postClinit();
			} catch(Throwable ex) {
				ajc$initFailureCause = ex;
			}
		}

		public static Logging ajc$perSingletonInstance;

		/**
		 * {@link NoAspectBoundException} if no instance is set.
		 * @return The current aspect else {@link NoAspectBoundException}
		 */
		public static Logging aspectOf() {
			if (ajc$perSingletonInstance == null) {
				// The stored init failure is passed as cause, so a failed construction shows up on
				// first use rather than as a bare unbound aspect.
				throw new NoAspectBoundException("de.norrotor.lda.utils.logging.Counter$Logging", ajc$initFailureCause);
			}
			return ajc$perSingletonInstance;
		}

		/**
		 * True if an instance is instantiated.
		 * @return True if an instance is instantiated
		 */
		public static boolean hasAspect() {
			if (ajc$perSingletonInstance != null) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Creates the singleton instance after class initialization.
		 */
		private static void ajc$postClinit() {
			ajc$perSingletonInstance = new Logging();
		}
	}
}
