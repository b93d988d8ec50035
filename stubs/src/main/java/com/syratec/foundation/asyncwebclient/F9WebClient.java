package com.syratec.foundation.asyncwebclient;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Service;
import org.springframework.web.reactive.function.client.WebClient;

import reactor.core.publisher.Mono;

/**
 * Stand-in for the outside foundation library's asynchronous HTTP client (not served by any
 * registry), on Spring's WebClient.
 */
@Service
public class F9WebClient {
    private final WebClient webClient = WebClient.create();

    /**
     * Nothing is sent until the returned Mono is subscribed to. A non-2xx answer ends it with an
     * error.
     */
    public <T> Mono<T> invokeWebClientPostSvc(String url, Class<T> responseType, Object body, HttpHeaders headers) {
        return webClient.post()
                .uri(url)
                .headers(h -> h.addAll(headers))
                .bodyValue(body)
                .retrieve()
                .bodyToMono(responseType);
    }
}
