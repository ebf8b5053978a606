/*
 * Finds service endpoints through DNS in two lookups: a TXT record at the absolute name SYSTEM
 * gives the internal domain, then an SRV or URI record for a relative service name is looked up
 * under that domain. From several records the one with the lowest priority number, then the
 * highest weight, is chosen. Lookups use a LookupSession held by a lazily created singleton. The
 * retry methods loop with an exponential backoff delay, log only the first failure and rebuild the
 * session after every failure.
 */
package de.norrotor.lda.utils;

import de.norrotor.lda.utils.network.ExpBackoffDelay;

import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Name;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.ResolverConfig;
import org.xbill.DNS.SRVRecord;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;
import org.xbill.DNS.URIRecord;
import org.xbill.DNS.lookup.LookupResult;
import org.xbill.DNS.lookup.LookupSession;

public class DnsMinion
    {
    private static final Logger log = LoggerFactory.getLogger(DnsMinion.class);

    /**
     * The trailing dot makes this an absolute name, so no origin is appended to it.
     */
    public static final String SYSTEM = "system.logodidact-system.";

    /**
     * These names have no trailing dot, so getSrvRecord and getUriRecord append the internal
     * domain to them.
     */
    public static final String SRV_CTRL = "_ctrl._tcp.ctrl._services";

    //URI
    public static final String URI_HTTP_CTRL = "_ctrl._http.ctrl._services";

    public static final String URI_HTTPS_CTRL = "_ctrl._https.ctrl._services";

    public static final String URI_HTTP_DEPLOY = "_deploy._http.deploy._services";

    public static final String URI_HTTPS_NEXUS = "_nexus._https.nexus._services";

    public static final String URI_DEPLOY_SERVICE_HTTP = "_deploy._http.deploy._services";

    private static DnsMinion instance;
    private LookupSession lookupSession;

    /**
     * When true, the retry methods loop until they succeed or a lookup is interrupted. When
     * false, they return "unknown" at the first failure.
     */
    private boolean retryAllowed = true;

    static {
        // Sets a 30-second timeout on dnsjava's default resolver once, when the class loads.
        Resolver resolver = Lookup.getDefaultResolver();
        resolver.setTimeout(Duration.of(30, ChronoUnit.SECONDS));
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static DnsMinion getInstance()
        {
        if (instance == null)
            {
            instance = new DnsMinion();
            }
        return instance;
        }

    private DnsMinion()
        {
        this.lookupSession = LookupSession.defaultBuilder().build();
        }

    /**
     * Returns only the target host; the SRV port is not returned.
     */
    public String getCtrlServiceRaw()
        {
        return getServiceWithRetries(SRV_CTRL);
        }

    /**
     * Resolve Service with retries
     *
     * @param _srv
     * @return
     */
    private String getServiceWithRetries(String _srv)
        {
        // The delay is new on each call, so backoff starts over every call, and the logged flag
        // keeps a run of failures to one error entry per call.
        ExpBackoffDelay delay = ExpBackoffDelay.createGenericRequestDelay();
        boolean logged = false;
        while (true)
        {
            try
                {
                return getService(_srv);
                }
            catch (InterruptedException e)
                {
                // An interrupt ends the retries; the thread stays interrupted.
                Thread.currentThread().interrupt();
                return "unknown";
                }
            catch (Exception e)
                {
                if (!retryAllowed)
                    {
                    return "unknown";
                    }
                if (!logged)
                    {
                    log.error("DNS Resolve failed! Retrying..", e);
                    logged = true;
                    }
                // Sleeps for the backoff, then rebuilds the session so the next attempt reads the
                // resolver configuration again.
                delay.sleep();
                refreshLookupSession();
                }
            }
        }

    public String getFqdn(String srvLookup)
            throws TextParseException, ExecutionException, InterruptedException
            {
            SRVRecord record = getSrvRecord(srvLookup);
            log.debug(String.format("fqdn for %s: %s", srvLookup, record.getTarget().toString(true)));
            // toString(true) leaves out the final dot of the absolute target name.
            return record.getTarget().toString(true);
            }

    public TXTRecord getInternalDomain() throws TextParseException, ExecutionException, InterruptedException
        {
        Name systemLookup = Name.fromString(SYSTEM);
        log.debug(String.format("lookup txt record for %s", systemLookup));
        // Blocks on the lookup; a lookup failure reaches the caller wrapped in an
        // ExecutionException.
        LookupResult lookupResult = lookupSession.lookupAsync(systemLookup, Type.TXT).toCompletableFuture().get();
        if (lookupResult.getRecords().isEmpty())
            {
            throw new RuntimeException(String.format("txt record for %s is not available", systemLookup));
            }
        // With several TXT records, findAny may return any one of them.
        TXTRecord txtRecord = lookupResult.getRecords().stream()
                .map(r -> (TXTRecord) r).findAny().get();
        log.debug(String.format("txt for %s: %s", systemLookup, txtRecord));
        return txtRecord;
        }

    public String getService(String srvLookup)
            throws TextParseException, ExecutionException, InterruptedException
            {
            SRVRecord record = getSrvRecord(srvLookup);
            // The port is logged but only the host is returned.
            log.debug(String.format("service for %s: %s:%d", srvLookup, record.getTarget().toString(true), record.getPort()));
            return record.getTarget().toString(true);
            }

    public SRVRecord getSrvRecord(String srv)
            throws TextParseException, ExecutionException, InterruptedException
            {
            // The TXT record's text is printed in quotes, so the quotes are removed before it is
            // parsed as a domain. The internal domain is looked up again on every call, so each
            // SRV lookup costs two DNS queries.
            final Name srvLookup = Name.fromString(srv, Name.fromString(getInternalDomain().rdataToString().replaceAll("\"", "")));
            log.debug(String.format("lookup srv record for %s", srvLookup));
            final LookupResult lookupResult = lookupSession
                    .lookupAsync(srvLookup, Type.SRV)
                    .toCompletableFuture().get();
            if (lookupResult.getRecords().isEmpty())
                {
                throw new RuntimeException(String.format("srv record for %s is not available", srvLookup));
                }
            // If the priorities differ, the lower priority number ranks higher; if they are equal,
            // the higher weight does. For (10,5), (10,20) and (20,100) the choice is (10,20). get
            // cannot fail, because empty results were rejected above.
            final SRVRecord srvRecord = lookupResult.getRecords().stream()
                    .map(r -> (SRVRecord) r)
                    .max((o1, o2) -> o1.getPriority() == o2.getPriority() ?
                            Integer.compare(o1.getWeight(), o2.getWeight()) :
                            -1 * Integer.compare(o1.getPriority(), o2.getPriority())).get();
            log.debug(String.format("srv record for %s: %s", srvLookup, srvRecord));
            return srvRecord;
            }

    public String getUri(String uriLookup)
            throws TextParseException, ExecutionException, InterruptedException
            {
            final URIRecord uriRecord = getUriRecord(uriLookup);
            String uri = uriRecord.getTarget();
            // Only one trailing slash is removed: "a//" becomes "a/".
            if (uri.endsWith("/"))
                uri = uri.substring(0, uri.length() - 1);
            log.debug(String.format("uri for %s: %s", uriLookup, uri));
            return uri;
            }

    /**
     * Same retry loop as getServiceWithRetries, but for URI records.
     */
    public String getUriWithRetries(String uri)
        {
        final ExpBackoffDelay delay = ExpBackoffDelay.createGenericRequestDelay();
        boolean logged = false;
        while (true)
        {
            try
                {
                return getUri(uri);
                }
            catch (InterruptedException e)
                {
                // An interrupt ends the retries; the thread stays interrupted.
                Thread.currentThread().interrupt();
                return "unknown";
                }
            catch (Exception e)
                {
                if (!retryAllowed)
                    {
                    return "unknown";
                    }
                if (!logged)
                    {
                    log.error("DNS Resolve failed! Retrying..", e);
                    logged = true;
                    }
                delay.sleep();
                refreshLookupSession();
                }
            }
        }

    public URIRecord getUriRecord(String uri)
            throws TextParseException, ExecutionException, InterruptedException
            {
            // The URI name is built from the internal domain in the same way as in getSrvRecord.
            final Name uriLookup = Name.fromString(uri, Name.fromString(getInternalDomain().rdataToString().replaceAll("\"", "")));
            log.debug(String.format("lookup uri record for %s", uriLookup));
            final LookupResult lookupResult = lookupSession
                    .lookupAsync(uriLookup, Type.URI)
                    .toCompletableFuture().get();
            if (lookupResult.getRecords().isEmpty())
                {
                throw new RuntimeException(String.format("uri record for %s is not available", uriLookup));
                }
            // Uses the same priority and weight choice as getSrvRecord.
            final URIRecord uriRecord = lookupResult.getRecords().stream()
                    .map(r -> (URIRecord) r)
                    .max((o1, o2) -> o1.getPriority() == o2.getPriority() ?
                            Integer.compare(o1.getWeight(), o2.getWeight()) :
                            -1 * Integer.compare(o1.getPriority(), o2.getPriority())).get();
            log.debug(String.format("uri record for %s: %s", uriLookup, uriRecord));
            return uriRecord;
            }

    private void refreshLookupSession()
        {
        // Rereads the system resolver configuration before the new session is built.
        ResolverConfig.refresh();
        this.lookupSession = LookupSession.defaultBuilder().build();
        }

    public LookupSession getLookupSession()
        {
        return lookupSession;
        }

    /**
     * Running retry loops read this flag after each failure, so turning it off also stops them on
     * their next failure.
     */
    public void setRetryAllowed(boolean retryAllowed)
        {
        this.retryAllowed = retryAllowed;
        }
    }
