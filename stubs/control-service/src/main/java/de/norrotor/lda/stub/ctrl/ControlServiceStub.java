package de.norrotor.lda.stub.ctrl;

import org.apache.catalina.connector.Connector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;
import org.springframework.web.socket.messaging.SessionConnectedEvent;
import org.springframework.web.socket.messaging.SessionSubscribeEvent;

/**
 * Stand-in for the control service the agent bootstraps against (de.norrotor.lda.utils.controlservice.
 * ControlServiceClient and context.service.WebSocketClient). It is no rebuilt server: it answers
 * exactly the calls the agent makes from state held in memory ({@link StubState}):
 * <ul>
 * <li>https (server.port, default 443, certificate from stub.cert/stub.key): the REST/HAL resources
 * under /rs and the STOMP endpoint /ws (plain websocket, simple broker on /topic);</li>
 * <li>http (stub.http-port, default 8080): the same plus /rpc/deployEnvironment, the update files
 * under /repository/{agent,console}/ and the /admin calls with which a run changes the state.</li>
 * </ul>
 */
@SpringBootApplication
@EnableWebSocketMessageBroker
public class ControlServiceStub implements WebSocketMessageBrokerConfigurer {

    private static final Logger log = LoggerFactory.getLogger(ControlServiceStub.class);

    /**
     * Starts the stand-in.
     */
    public static void main(String[] _args) {
        SpringApplication.run(ControlServiceStub.class, _args);
    }

    /**
     * Adds the plain http connector beside the https one.
     */
    @Bean
    public WebServerFactoryCustomizer<TomcatServletWebServerFactory> httpConnector(@Value("${stub.http-port}") int _port) {
        return _factory -> {
            Connector connector = new Connector(TomcatServletWebServerFactory.DEFAULT_PROTOCOL);
            connector.setPort(_port);
            _factory.addAdditionalTomcatConnectors(connector);
        };
    }

    /**
     * STOMP over plain websocket (no SockJS) at /ws.
     */
    @Override
    public void registerStompEndpoints(StompEndpointRegistry _registry) {
        _registry.addEndpoint("/ws").setAllowedOriginPatterns("*");
    }

    /**
     * Simple in-memory broker for /topic/hosts/{hostId}/...
     */
    @Override
    public void configureMessageBroker(MessageBrokerRegistry _registry) {
        _registry.enableSimpleBroker("/topic");
        _registry.setApplicationDestinationPrefixes("/app");
    }

    /**
     * Logs each STOMP session that connects.
     */
    @EventListener
    public void onConnected(SessionConnectedEvent _event) {
        log.info("STOMP CONNECTED session {}", StompHeaderAccessor.wrap(_event.getMessage()).getSessionId());
    }

    /**
     * Logs each STOMP subscription.
     */
    @EventListener
    public void onSubscribe(SessionSubscribeEvent _event) {
        StompHeaderAccessor accessor = StompHeaderAccessor.wrap(_event.getMessage());
        log.info("STOMP SUBSCRIBE session {} {}", accessor.getSessionId(), accessor.getDestination());
    }
}
