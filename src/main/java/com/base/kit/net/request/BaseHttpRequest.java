package com.base.kit.net.request;

/**
 * Base of the app's HTTP requests: holds the domain (scheme and host) the request goes to.
 */
public class BaseHttpRequest {
    protected final String domain;

    /**
     * The domain is fixed for the life of the request and is stored as passed, with no null check.
     */
    public BaseHttpRequest(String domain) {
        this.domain = domain;
    }
}
