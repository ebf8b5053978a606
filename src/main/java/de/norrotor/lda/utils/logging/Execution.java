package de.norrotor.lda.utils.logging;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.runtime.internal.CFlowStack;

/**
 * Marker for constructors and methods, handled by the per control flow {@link Logging} aspect.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.CONSTRUCTOR, ElementType.METHOD})
public @interface Execution {

	/**
	 * One aspect instance per control flow of an {@link Execution} annotated method or constructor.
	 */
	@Aspect("percflow(execution(@Execution * * (..)) || execution(@Execution new(..)))")
	class Logging {

		public static CFlowStack ajc$perCflowStack;

		/**
		 * Returns the aspect instance of the current control flow.
		 * @return instance
		 */
		public static Logging aspectOf() {
			// Returns the instance pushed for the innermost enclosing annotated execution; each
			// nested annotated call gets its own instance.
			return (Logging) ajc$perCflowStack.peekInstance();
		}

		/**
		 * True if the current control flow has an instance.
		 * @return bool
		 */
		public static boolean hasAspect() {
			return ajc$perCflowStack.isValid();
		}

		public static void ajc$perCflowPush() {
			// Called on entry to every execution matched by the percflow clause, so each one gets
			// a fresh instance.
			ajc$perCflowStack.pushInstance(new Execution.Logging());
		}

		static {
			// The stack must exist before aspectOf, hasAspect or the push can run.
			ajc$preClinit();
		}

		/**
		 * Creates the control flow stack.
		 */
		private static void ajc$preClinit() {
			ajc$perCflowStack = new CFlowStack();
		}
	}
}
