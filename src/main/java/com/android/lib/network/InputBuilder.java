/*
 * Supplies the request body as an HttpEntity; AbstractApiRequest uses the one-argument form when
 * extra common params are non-null, else the no-argument form.
 */
package com.android.lib.network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;

public interface InputBuilder {
    HttpEntity buildEntity(ArrayList<NameValueObj> extraParams) throws UnsupportedEncodingException;

    HttpEntity buildEntity() throws UnsupportedEncodingException;

    public class NameValueObj {
        public String key;
        public String value;

        public NameValueObj(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
