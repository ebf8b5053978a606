package de.norrotor.lda.utils.network;

/**
 * Exponential backoff delay on sleep with increasing timeout. Or, in other words: after {@link ExpBackoffDelay#reset()},
 * you'll get your {@link ExpBackoffDelay#interval} as {@link TimeUnit#MILLISECONDS} at the first call, multiplied by
 * {@link ExpBackoffDelay#rate} for n'th call, starting with 0.
 * <pre>{@link ExpBackoffDelay#interval} * {@link ExpBackoffDelay#rate} ^ call count</pre>
 * Does never exceed {@link ExpBackoffDelay#max}.
 */
public class ExpBackoffDelay {

	/**
	 * The start interval in {@link TimeUnit#MILLISECONDS}.
	 */
	private final long interval;

	/**
	 * The max delay for any call in {@link TimeUnit#MILLISECONDS}.
	 */
	private final long max;

	/**
	 * The growth multiplaction rate on {@link ExpBackoffDelay#interval} for grow calculation.
	 */
	private final double rate;

	/**
	 * Internal counter, use {@link ExpBackoffDelay#sleep()} to increment it.
	 */
	private long count = 0;

	/**
	 * Sets the parameters, you can only init it once by constructor.
	 * @param _interval The interval in {@link TimeUnit#MILLISECONDS} to start with
	 * @param _max The max delay in {@link TimeUnit#MILLISECONDS} to end with
	 * @param _rate The rate of increase, using multiplication on each step
	 */
	public ExpBackoffDelay(long _interval, long _max, double _rate) {
		this.interval = _interval;
		this.max = _max;
		this.rate = _rate;
	}

	/**
	 * Creates your generic exponential backoff delay, starting with one second, growing by factor 1.3 on each call and
	 * capped at 10 minutes.
	 * @return The delay object
	 */
	public static ExpBackoffDelay createGenericRequestDelay() {
		// 1000 * 1.3^n first exceeds 600000 at n = 25, so the 26th call and all later ones sleep
		// the 10-minute cap.
		return new ExpBackoffDelay(1_000L, 600_000L, 1.3D);
	}

	/**
	 * Like the generic delay, but starting with 10 seconds, so the max backoff is reached earlier.
	 * @return The delay object
	 */
	public static ExpBackoffDelay createSlower() {
		// 10000 * 1.3^n first exceeds 600000 at n = 16, so the cap is reached from the 17th call
		// on.
		return new ExpBackoffDelay(10_000L, 600_000L, 1.3D);
	}

	/**
	 * Resets, at next sleep, you'll get the minimum possible sleep again.
	 */
	public void reset() {
		this.count = 0;
	}

	/**
	 * Sleeps by exponential or only farest/longest timeout.
	 */
	public void sleep() {
		// The count is read before it is incremented, so the first call uses exponent 0: 1000,
		// 1300, 1690 ms for the generic delay.
		long timeout = (long) Math.min(interval * Math.pow(rate, this.count++), this.max);

		// An interrupt ends the sleep early; the method returns normally and nothing is rethrown.
		try {
			Thread.sleep(timeout);
		} catch (InterruptedException e) {
			// empty
		}
	}
}
