package com.syratec.foundation.httpclient;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Stand-in for the outside foundation library's blocking HTTP client (not served by any registry),
 * on RestTemplate over Apache HttpClient (which also sends PATCH). A non-2xx answer comes back as a ResponseEntity, not as an exception.
 */
@Service
public class HttpService {
    private final RestTemplate restTemplate = new RestTemplate(new HttpComponentsClientHttpRequestFactory());

    public HttpService() {
        restTemplate.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            protected boolean hasError(int statusCode) {
                return false;
            }
        });
    }

    public <T> ResponseEntity<T> invokeGet(HttpConfig config, Class<T> responseType, HttpEntity<?> entity, Object... uriVariables) {
        return invoke(HttpMethod.GET, config, responseType, entity, uriVariables);
    }

    public <T> ResponseEntity<T> invokePost(HttpConfig config, Class<T> responseType, HttpEntity<?> entity, Object... uriVariables) {
        return invoke(HttpMethod.POST, config, responseType, entity, uriVariables);
    }

    public <T> ResponseEntity<T> invokeDelete(HttpConfig config, Class<T> responseType, HttpEntity<?> entity, Object... uriVariables) {
        return invoke(HttpMethod.DELETE, config, responseType, entity, uriVariables);
    }

    public <T> ResponseEntity<T> invokePatch(HttpConfig config, Class<T> responseType, HttpEntity<?> entity, Object... uriVariables) {
        return invoke(HttpMethod.PATCH, config, responseType, entity, uriVariables);
    }

    private <T> ResponseEntity<T> invoke(HttpMethod method, HttpConfig config, Class<T> responseType,
            HttpEntity<?> entity, Object... uriVariables) {
        HttpHeaders headers = new HttpHeaders();
        Object body = null;
        if (entity != null) {
            headers.putAll(entity.getHeaders());
            body = entity.getBody();
        }
        if (config.getUser() != null) {
            headers.setBasicAuth(config.getUser(), config.getPassword());
        }
        return restTemplate.exchange(config.getUrl(), method, new HttpEntity<>(body, headers), responseType,
                uriVariables == null ? new Object[0] : uriVariables);
    }
}
