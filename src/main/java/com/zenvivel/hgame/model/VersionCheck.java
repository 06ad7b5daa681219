/*
 * Gson maps the reply's "data" object onto VersionCheckData. A field whose key is missing keeps
 * its default of 0 or "". Input gathers the request's form fields in a map and turns them into a
 * UTF-8 URL-encoded form entity: the known keys go first, in a fixed order, followed by any extra
 * pairs.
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

/**
 * Reply of the micro client's version check: whether a newer client APK exists and, for an engine request, where the
 * engine APK is.
 */
public class VersionCheck {

    /**
     * Gson creates the object through its default constructor, so this initialiser leaves data
     * non-null when the reply has no "data" key.
     */
    @SerializedName("data")
    public VersionCheckData data = new VersionCheckData();

    public static class VersionCheckData {

        /** 1 when a newer client version exists. */
        @SerializedName("isnew")
        public int isNew = 0;

        @SerializedName("update_url")
        public String update_url = "";

        @SerializedName("xwalk_url")
        public String xwalk_url = "";

        public int getIsNew() {
            return isNew;
        }

        public String getUpdateurl() {
            return update_url;
        }

        public String getXwalk_url() {
            return xwalk_url;
        }
    }

    public static class Input implements InputBuilder {

        /**
         * Records which fields were set; only those are sent.
         */
        HashMap<String, String> inputSet = new HashMap<String, String>();

        public Input() {
        }

        /**
         * Setting a field again replaces the earlier value, because the map holds one value per
         * key.
         */
        public void setAppid(int appid) {
            inputSet.put("appid", String.valueOf(appid));
        }

        public void setApplicationversion(String applicationversion) {
            inputSet.put("applicationversion", applicationversion);
        }

        public void setGameid(int gameid) {
            inputSet.put("gameid", String.valueOf(gameid));
        }

        public void setType(String type) {
            inputSet.put("type", type);
        }

        public void setCpu(String cpu) {
            inputSet.put("cpu", cpu);
        }

        @Override
        public HttpEntity buildEntity() throws UnsupportedEncodingException {
            return buildEntity(null);
        }

        @Override
        public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException {
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            // The keys go in this fixed order whatever the order of the setter calls, and unset
            // keys are left out: setCpu("arm") then setAppid(5) gives appid=5&cpu=arm.
            for (String key : new String[]{"appid", "applicationversion", "gameid", "type", "cpu"}) {
                if (this.inputSet.containsKey(key))
                    params.add(new BasicNameValuePair(key, this.inputSet.get(key)));
            }
            // Extra pairs are appended after the known keys without checking for duplicates, so a
            // key can appear twice.
            if (values != null) {
                for (NameValueObj v : values) {
                    params.add(new BasicNameValuePair(v.key, v.value));
                }
            }
            // This is the application/x-www-form-urlencoded body, and the declared exception
            // covers an unsupported charset name.
            return new UrlEncodedFormEntity(params, "utf-8");
        }
    }
}
