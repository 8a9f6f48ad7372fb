/*
 * Holds the status code and header fields of a finished HTTP response. initWithStatusCode sets
 * both and returns the object, so creation and setup can be chained.
 */
package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

/**
 * A finished HTTP response: its status code and header fields.
 */
public class URLResponse {
    protected int statusCode;
    protected Dictionary allHeaderFields;

    public Object initWithStatusCode(int statusCode, Dictionary headerFields) {
        this.statusCode = statusCode;
        this.allHeaderFields = headerFields;
        return this;
    }

    public int statusCode() {
        return this.statusCode;
    }

    public Dictionary allHeaderFields() {
        return this.allHeaderFields;
    }
}
