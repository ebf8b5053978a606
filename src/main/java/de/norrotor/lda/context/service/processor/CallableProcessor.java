package de.norrotor.lda.context.service.processor;

/**
 * Receives the result of a <code>Callable</code> that ran in another context.
 *
 * @param <T> The type of the result.
 */
public interface CallableProcessor<T> {

	/**
	 * Processes the result.
	 *
	 * @param _t The result of the callable.
	 */
	void process(T _t);
}
