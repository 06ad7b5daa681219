/*
 * Gson model for a response with a code, a message and a data object holding id, logo, description
 * and url. It also has an Input that builds the form request body. Every field starts non-null, so
 * keys missing from the JSON leave empty strings or 0 instead of null. Input adds no parameters of
 * its own: its body holds only the extra pairs passed to buildEntity.
 */
package com.zenvivel.hgame.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class MessageOne {

    /** 错误代码 */
    @SerializedName("code")
    public int code = 0;
    /** 错误信息 */
    @SerializedName("message")
    public String message = "";

    @SerializedName("data")
    public MessageOneData data = new MessageOneData();

    public static class MessageOneData {

        @SerializedName("id")
        public String id_ = "";

        @SerializedName("logo")
        public String logo = "";

        @SerializedName("description")
        public String description = "";

        @SerializedName("url")
        public String url = "";

        public String getId_() {
            return id_;
        }

        public void setId_(String id_) {
            this.id_ = id_;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

    }

    public static class Input implements InputBuilder {

        HashMap<String, Integer> inputSet = new HashMap<String, Integer>();

        public Input() {
        }

        @Override
        public HttpEntity buildEntity() throws UnsupportedEncodingException {
            // With no extra pairs, the form body is empty.
            return buildEntity(null);
        }

        @Override
        public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException {
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            if (values != null) {
                for (NameValueObj v : values) {
                    params.add(new BasicNameValuePair(v.key, v.value));
                }
            }
            // Example: values [("a","b c")] encode as a=b+c in UTF-8.
            return new UrlEncodedFormEntity(params, "utf-8");
        }
    }

}
