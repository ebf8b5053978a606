package de.norrotor.lda.utils.controlservice;

import java.net.URI;

/**
 * Takes a base url and appends "/" + rel for each call to `follow`.
 * For instance, the following construction:
 *
 * new API_Traverson(baseuri).follow("rs").follow("hosts").url()
 *
 *   would lead to
 *
 * baseuri + "/rs" + "/hosts"
 *
 * The HAL-Http-Root dir is entailed in baseuri.
 *
 */
public class API_Traverson {

    private final StringBuilder url;

    public API_Traverson(URI baseUrl) {
        this(baseUrl.toString());
    }

    public API_Traverson(String baseUrl) {

        if (baseUrl.endsWith("/") && !baseUrl.endsWith("//")) {
            // eliminate last "/" from base URI
            baseUrl = baseUrl.substring(0, baseUrl.length()-1);
        }
        url = new StringBuilder(baseUrl);
    }

    public API_Traverson follow(String... rels) {
        for (String rel : rels) {
            url.append("/").append(rel);
        }
        return this;
    }

    /**
     * append &lt;key&gt; = &lt;value&gt; pairs
     * e.g. ?hostId=1&amp;osId=2
     */
    public API_Traverson parameters(String... keyValuePairs) {

        for (int i = 0; i < keyValuePairs.length; i++) {
            if ((i & 1) == 0) {
                url.append(i == 0 ? "?" : "&");
            } else {
                url.append("=");
            }
            url.append(keyValuePairs[i]);
        }
        return this;
    }

    public API_Traverson parameter(String key, String value) {
        url.append("?").append(key).append("=").append(value);
        return this;
    }

    public API_Traverson projection(String projection) {
        url.append("&projection=").append(projection);
        return this;
    }

    public String url() {
        return url.toString();
    }
}
