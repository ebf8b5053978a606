package de.norrotor.lda.context.service.in;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Connection options the server sends in answer to HELO.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Options {

    private boolean ssl;

    /**
     * @return <code>true</code>, if the connection is to be switched to TLS
     */
    public boolean isSsl() {
        return this.ssl;
    }

    /**
     * @param _ssl <code>true</code>, if the connection is to be switched to TLS
     */
    public void setSsl(final boolean _ssl) {
        this.ssl = _ssl;
    }
}
