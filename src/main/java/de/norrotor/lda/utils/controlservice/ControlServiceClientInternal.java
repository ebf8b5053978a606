/*
 * Builds and lazily holds the REST client used to talk to a HAL-based control service, and gives
 * subclasses typed GET helpers on top of it. getRestTemplate creates the template on first use
 * through recreateRestTemplate. That method wires an HTTP client, the Jackson converters built
 * from getObjectMapper, and an interceptor that stamps each request with MAC addresses. The fetch
 * helpers resolve the generic response type at runtime and call exchange. For ServiceResource
 * content they then copy each entity's expanded self link into the object. Both template methods
 * share the instance lock, so a recreate and a lazy first creation cannot interleave.
 */
package de.norrotor.lda.utils.controlservice;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;

import de.norrotor.lda.domain.controlservice.ServiceResource;
import de.norrotor.lda.domain.controlservice.ServiceResourceMixIn;
import de.norrotor.lda.utils.SSLUtils;
import de.norrotor.lda.utils.StringUtils;
import de.norrotor.lda.utils.network.NetworkStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.hateoas.CollectionModel;
import org.springframework.hateoas.EntityModel;
import org.springframework.hateoas.MediaTypes;
import org.springframework.hateoas.PagedModel;
import org.springframework.hateoas.RepresentationModel;
import org.springframework.hateoas.mediatype.hal.Jackson2HalModule;
import org.springframework.hateoas.server.mvc.TypeConstrainedMappingJackson2HttpMessageConverter;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public abstract class ControlServiceClientInternal {

    private static final Logger log = LoggerFactory.getLogger(ControlServiceClientInternal.class);
    /**
     * Header name under which AuthInterceptor sends the MAC address string on every request.
     */
    private static final String HEADER_X_AUTH_MAC = "X-Auth-Mac";

    /**
     * Built lazily by getRestTemplate and replaced by recreateRestTemplate; both run under the
     * instance lock.
     */
    private RestTemplate restTemplate;
    private String mac;

    /**
     * Create a HttpClient connection manager for connection pooling.
     * @return {@link CloseableHttpClient}
     */
    private CloseableHttpClient getHttpClient() {
        final SSLContext sslContext = SSLUtils.getSslContext();
        // Without an SSL context from SSLUtils, the client is HttpClients.createDefault() and no
        // custom socket factory is installed.
        if (sslContext == null) return HttpClients.createDefault();

        final SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);

        // The pooling manager carries the custom SSL socket factory, so HTTPS connections through
        // this client use the SSLUtils context.
        final PoolingHttpClientConnectionManager cm =
                PoolingHttpClientConnectionManagerBuilder
                .create()
                .setSSLSocketFactory(sslsf)
                .build();

        return HttpClients.custom().setConnectionManager(cm).build();
    }

    /**
     * Configure the given ObjectMapper with some useful presets
     * @param om - The ObjectMapper to configure
     * @return A reference to the given ObjectMapper
     */
    public ObjectMapper configure(ObjectMapper om) {
        // Lenient reading: unknown JSON properties are ignored, and enums and property names match
        // regardless of case. An enum value the Java enum lacks becomes null instead of failing.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        om.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS, true);
        om.configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true);
        om.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        // Beans without properties serialize as {} instead of throwing, and null fields are left
        // out of the output.
        om.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        om.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        final SimpleModule sm = new SimpleModule();
        // Replaces the default String deserializer so every string read through this mapper is
        // trimmed; for example, the JSON value "  abc " becomes "abc".
        sm.addDeserializer(String.class, new JsonDeserializer<>() {
            @Override
            public String deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
                return p.getValueAsString().trim();
            }
        });

        om.registerModule(new JavaTimeModule());
        om.registerModule(sm);
        return om;
    }

    /**
     * Add message converters to RestTemplate.
     * @param template {@link RestTemplate}
     */
    private void addConverter(RestTemplate template) {
        // The same mapper instance is shared by both converters below, so HAL and plain JSON
        // bodies are read with identical settings.
        ObjectMapper objectMapper = getObjectMapper();

        // This converter only handles RepresentationModel types (EntityModel, CollectionModel,
        // PagedModel) and only for application/hal+json. It is listed first, so those types get
        // the HAL module's _links and _embedded handling.
        MappingJackson2HttpMessageConverter halConverter = new TypeConstrainedMappingJackson2HttpMessageConverter(RepresentationModel.class);
        halConverter.setSupportedMediaTypes(Collections.singletonList(MediaTypes.HAL_JSON));
        halConverter.setObjectMapper(objectMapper);

        MappingJackson2HttpMessageConverter jacksonConverter = new MappingJackson2HttpMessageConverter();
        jacksonConverter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        jacksonConverter.setObjectMapper(objectMapper);

        // The HAL and JSON converters are placed before the template's default converters.
        List<HttpMessageConverter<?>> list = new LinkedList<>();
        list.add(halConverter);
        list.add(jacksonConverter);
        list.addAll(template.getMessageConverters());

        template.setMessageConverters(list);
    }

    /**
     * Builds a fresh mapper on each call, combining the HAL module, the presets from configure,
     * and a mix-in that applies ServiceResourceMixIn's Jackson annotations to ServiceResource.
     * Because the method is protected and overridable, a subclass can change how both converters
     * read and write.
     */
    protected ObjectMapper getObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new Jackson2HalModule());
        configure(objectMapper);
        objectMapper.addMixIn(ServiceResource.class, ServiceResourceMixIn.class);
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return objectMapper;
    }

    /**
     * (Re)create the internal RestTemplate
     */
    protected synchronized void recreateRestTemplate() {
        // A new HTTP client and request factory are created on every recreate. The template is
        // fully assembled before it is stored in the field at the end, so getRestTemplate never
        // hands out a half-configured instance.
        CloseableHttpClient httpClient = getHttpClient();
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        requestFactory.setHttpClient(httpClient);

        RetryingRestTemplate newRestTemplate = new RetryingRestTemplate(requestFactory);
        // The retry flag is static, so this turns off retries for every RetryingRestTemplate in
        // the process. Connection failures and server errors then reach the caller after the first
        // attempt instead of repeating every second.
        RetryingRestTemplate.setRetryAllowed(false);

        addConverter(newRestTemplate);

        try {
            // getMacAddress may retry for several seconds. If it finally throws, the error is
            // logged and the constant below is stored, so recreation still completes.
            mac = ControlServiceConnection.getMacAddress();
        } catch (IOException e) {
            mac = "00:00:00:00:00:00";
            log.error("", e);
        }

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>();
        // The new list replaces any interceptors on the template, so AuthInterceptor runs on every
        // request made through it.
        interceptors.add(new AuthInterceptor());
        newRestTemplate.setInterceptors(interceptors);

        this.restTemplate = newRestTemplate;
    }

    /**
     * Get RestTemplate instance. If none exists, create a new one.
     * @return {@link RestTemplate}
     */
    protected synchronized RestTemplate getRestTemplate() {
        // Later calls return the same template until recreateRestTemplate replaces it.
        if (this.restTemplate == null) {
            recreateRestTemplate();
        }

        return this.restTemplate;
    }

    /**
     * Unwraps each EntityModel to its content in the collection's iteration order, dropping the
     * links. An empty collection gives an empty list.
     */
    protected static <T> List<T> getObjectsFromResources(CollectionModel<EntityModel<T>> resources) {
        List<T> objects = new ArrayList<>();
        for (EntityModel<T> resource : resources.getContent()) {
            objects.add(resource.getContent());
        }
        return objects;
    }

    /**
     * When the content is a ServiceResource, the resource must carry a self link, because
     * Optional.get throws NoSuchElementException otherwise. The link's expanded href is written
     * into the object, and the same EntityModel is returned, mutated in place.
     */
    protected static <T> EntityModel<T> withLink(EntityModel<T> resource) {
        if (resource == null)  {
            return null;
        }

        Object content = resource.getContent();
        if (content instanceof ServiceResource) {
            ServiceResource serviceResource = (ServiceResource) content;
            serviceResource.setLink(resource.getLink("self").get()
                    .expand()
                    .getHref());
        }

        return resource;
    }

    /**
     * Applies the same self-link copy as withLink to every entity on the page. Page metadata and
     * page links are left as they are, and a null input gives null.
     */
    protected static <T> PagedModel<EntityModel<T>> withLinks(PagedModel<EntityModel<T>> resources) {
        if (resources == null) {
            return null;
        }
        for (EntityModel<T> resource : resources) {
            Object content = resource.getContent();
            if (content instanceof ServiceResource) {
                ServiceResource serviceResource = (ServiceResource) content;
                serviceResource.setLink(resource.getLink("self").get()
                        .expand()
                        .getHref());
            }
        }
        return resources;
    }

    protected static <T> CollectionModel<EntityModel<T>> withLinks(CollectionModel<EntityModel<T>> resources) {
        if (resources == null) {
            return null;
        }
        for (EntityModel<T> resource : resources) {
            Object content = resource.getContent();
            if (content instanceof ServiceResource) {
                ServiceResource serviceResource = (ServiceResource) content;
                serviceResource.setLink(resource.getLink("self").get()
                        .expand()
                        .getHref());
            }
        }
        return resources;
    }

    /**
     * Guava's TypeToken.where substitutes clazz for T, so exchange receives the full generic type,
     * such as EntityModel<Order>, instead of an erased EntityModel. The nested content is then
     * deserialized as clazz.
     */
    protected <T> EntityModel<T> getResourceForLink(String link, final Class<T> clazz, boolean ignoreNotFound) {
        ParameterizedTypeReference<EntityModel<T>> responseTypeRef = ParameterizedTypeReferenceBuilder.fromTypeToken(
              new TypeToken<EntityModel<T>>() { }
                .where(new TypeParameter<T>() { }, clazz));

        try {
            ResponseEntity<EntityModel<T>> resourceEntity = getRestTemplate().exchange(link, HttpMethod.GET, null, responseTypeRef);
            return withLink(resourceEntity.getBody());
        } catch (HttpClientErrorException e) {
            // Only a 404 becomes a null result, and it is logged unless ignoreNotFound is set.
            // Every other client error is rethrown to the caller.
            if (e.getStatusCode() == HttpStatus.NOT_FOUND) {
                if (!ignoreNotFound) log.error(String.format("%s %s - %s: %s", "GET", link, e.getClass().getName(), e.getMessage()));
                return null;
            } else {
                throw e;
            }
        }
    }

    protected <T> EntityModel<T> getResourceForLink(String link, final Class<T> clazz) {
        return getResourceForLink(link, clazz, false);
    }

    /**
     * clazz is a raw Class, so T is not checked against it at compile time. The body's content is
     * returned without any self links copied, and a missing body gives null.
     */
    protected <T> Collection<T> getCollectionForLink(String link, final Class clazz) {
        ParameterizedTypeReference<CollectionModel<T>> responseTypeRef = ParameterizedTypeReferenceBuilder.fromTypeToken(
              new TypeToken<CollectionModel<T>>() { }
              .where(new TypeParameter<T>() { }, clazz));
        ResponseEntity<CollectionModel<T>> resourcesEntity = getRestTemplate().exchange(link, HttpMethod.GET, null, responseTypeRef);

        if (resourcesEntity.getBody() == null) {
            return null;
        }

        return resourcesEntity.getBody().getContent();
    }

    /**
     * Returns the collection still wrapped in EntityModels, after copying self links into
     * ServiceResource content. A missing body gives null through withLinks.
     */
    protected <T> CollectionModel<EntityModel<T>> getResourcesOfResourcesForLink(String link, Class clazz) {
        ParameterizedTypeReference<CollectionModel<EntityModel<T>>> responseTypeRef = ParameterizedTypeReferenceBuilder.fromTypeToken(
              new TypeToken<CollectionModel<EntityModel<T>>>() { }
              .where(new TypeParameter<T>() { }, clazz));
        ResponseEntity<CollectionModel<EntityModel<T>>> resourcesEntity = getRestTemplate().exchange(link, HttpMethod.GET, null, responseTypeRef);

        return withLinks(resourcesEntity.getBody());
    }

    /**
     * The url is used exactly as given, so any paging parameters must already be part of it.
     */
    protected <T> PagedModel<EntityModel<T>> getPagedResources(String url, Class clazz) {
        ParameterizedTypeReference<PagedModel<EntityModel<T>>> responseTypeRef = ParameterizedTypeReferenceBuilder.fromTypeToken(
              new TypeToken<PagedModel<EntityModel<T>>>() { }
              .where(new TypeParameter<T>() { }, clazz));

        PagedModel<EntityModel<T>> resources = getRestTemplate().exchange(url, HttpMethod.GET, null, responseTypeRef).getBody();

        return withLinks(resources);
    }

    /**
     * Adds the X-Auth-Mac header to each outgoing request and logs 401 and 403 responses. The
     * response is passed on unchanged in every case.
     */
    private static class AuthInterceptor implements ClientHttpRequestInterceptor {
        @NotNull
        @Override
        public ClientHttpResponse intercept(@NotNull HttpRequest request, @NotNull byte[] body, @NotNull ClientHttpRequestExecution execution) throws IOException {
            // The NetworkStatus value is preferred. Only when StringUtils reports it as empty does
            // the interceptor fall back to the MAC of the interface that reaches the control
            // service, which can block while ControlServiceConnection retries.
            String macs = NetworkStatus.getMacsForRequest();

            if(StringUtils.isEmptyString(macs)) {
                macs = ControlServiceConnection.getMacAddress();
            }

            // set replaces any existing value for this header rather than adding a second one.
            request.getHeaders().set(HEADER_X_AUTH_MAC, macs);
            ClientHttpResponse response = execution.execute(request, body);

            // Log rejected requests with method, URI and status.
            if (response.getStatusCode() == HttpStatus.FORBIDDEN || response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
                log.warn(String.format("%s %s - %d %s", request.getMethod().name(), request.getURI(), response.getStatusCode().value(), response.getStatusText()));
            }

            return response;
        }
    }
}
