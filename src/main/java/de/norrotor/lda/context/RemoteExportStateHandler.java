package de.norrotor.lda.context;

public interface RemoteExportStateHandler {
    /**
     * Handle an export/bind try that fails.
     * @param _t Occurred {@link Throwable}
     */
    void processFailure(Throwable _t);

    /**
     * Handle an export/bind try that succeeds.
     */
    void processSuccess();
}
