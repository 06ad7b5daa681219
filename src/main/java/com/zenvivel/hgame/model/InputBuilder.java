/*
 * Contract for request models that turn their fields into an HTTP request body.
 */
package com.zenvivel.hgame.model;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public interface InputBuilder {

    /**
     * Extra key/value pair that implementations add after their own parameters.
     */
    public static class NameValueObj {
        public String key;

        public String value;

        public NameValueObj(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public HttpEntity buildEntity() throws UnsupportedEncodingException;

    public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException;
}
