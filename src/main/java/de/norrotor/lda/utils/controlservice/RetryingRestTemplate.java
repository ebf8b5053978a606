package de.norrotor.lda.utils.controlservice;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * A RestTemplate that, while retryAllowed is true, repeats requests after I/O failures and after
 * server errors other than 500.
 */
public class RetryingRestTemplate extends RestTemplate {

    private static final Logger log = LoggerFactory.getLogger(RetryingRestTemplate.class);

    /**
     * Static: one setting shared by all instances.
     */
    private static boolean retryAllowed = true;

    public RetryingRestTemplate(HttpComponentsClientHttpRequestFactory requestFactory) {
        super(requestFactory);
    }

    public static void setRetryAllowed(boolean retryAllowed) {
        RetryingRestTemplate.retryAllowed = retryAllowed;
    }

    @Override
    protected <T> T doExecute(URI url, String uriTemplate, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) throws RestClientException {
        // The boolean "didThrow" prohibits to spam the error-log with copies of the same message.

        boolean didThrow = false;
        // There is no attempt limit. While retrying is allowed, a failing request repeats every
        // second until it succeeds, fails in a way that is not retried or the thread is interrupted.
        while (true) {
            try {
                return super.doExecute(url, uriTemplate, method, requestCallback, responseExtractor);
            } catch (ResourceAccessException e) {
                // ResourceAccessException means the request never got an HTTP response, e.g. the
                // connection was refused or timed out.
                if (retryAllowed) {
                    if (!didThrow)  {
                        didThrow = true;
                        log.error(e.getMessage());

                        // Log the request failure but keep retrying
                        log.error(String.format("%s %s - %s: %s. Retrying..",
                            method.name(), url.toString(), e.getClass().getName(), e.getMessage()));
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // An interrupt ends the retries with the last failure.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else throw e;
            } catch (HttpClientErrorException e) {
                // Client errors are never retried; only non-404 errors are logged here.
                if (e.getStatusCode() != HttpStatus.NOT_FOUND) {
                    log.error(String.format("%s %s - %s: %s",
                    method.name(), url.toString(), e.getClass().getName(), e.getMessage()));
                }

                throw e;
            } catch (HttpServerErrorException e) {
                // Only 500 is treated as final; other 5xx codes, e.g. 503, are retried like I/O
                // failures.
                if (e.getStatusCode() == HttpStatus.INTERNAL_SERVER_ERROR) {
                    // Internal server errors are not retried; log the full stack trace.
                    log.error(String.format("%s %s - %s: %s",
                        method.name(), url.toString(), e.getClass().getName(), e.getMessage()));
                    log.error(e.getMessage(), e);
                    throw e;
                } else if (retryAllowed) {
                    if (!didThrow)  {
                        didThrow = true;
                        log.error(String.format("%s %s - %s: %s. Retrying..",
                            method.name(), url.toString(), e.getClass().getName(), e.getMessage()));
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                        // An interrupt ends the retries with the last failure.
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else throw e;
            }
        }
    }
}
