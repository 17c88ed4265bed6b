/*
 * Request that hands the domain to BaseHttpRequest and keeps the url argument in a private field.
 */
package com.obleria.downloader.http;

import com.base.kit.net.request.BaseHttpRequest;

public class UrlRequest extends BaseHttpRequest {
    private String url = "";
    public UrlRequest(String domain, String url) {
        super(domain);
        this.url = url;
    }
}
