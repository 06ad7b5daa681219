/*
 * Gson model of a response whose data holds a user's identity, bound platforms, guest flag and
 * nested loading and update sections. It also has an Input that sends the application version.
 * Every field, including the nested objects and the list, has a non-null default. A response with
 * missing keys still leaves data, loading, update and bindplatformlist readable without a null
 * check, though an explicit JSON null still sets null. Input records which parameters were set in
 * inputSet, and buildEntity writes only those, followed by any extra pairs.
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

public class UserVersion {

    /** 错误代码 */
    @SerializedName("code")
    public int code = 0;
    /** 错误信息 */
    @SerializedName("message")
    public String message = "";

    /**
     * Gson replaces this instance when the data key is present; the default covers a reply without
     * it.
     */
    @SerializedName("data")
    public UserVersionData data = new UserVersionData();

    public static class UserVersionData {

        @SerializedName("open_id")
        public String open_id = "";

        @SerializedName("nickname")
        public String nickname = "";

        @SerializedName("avatar")
        public String avatar = "";

        @SerializedName("randpwd")
        public String randpwd = "";

        @SerializedName("gender")
        public int gender = 0;

        /**
         * An absent key keeps the empty list; the setter stores the given list itself, so later
         * changes to that list show here.
         */
        @SerializedName("bindplatformlist")
        public ArrayList<String> bindplatformlist = new ArrayList<String>();

        /**
         * Numeric fields such as status, is_guest, iswebview and needupdate stay 0 when their keys
         * are absent.
         */
        @SerializedName("status")
        public int status = 0;

        @SerializedName("is_guest")
        public int is_guest = 0;

        @SerializedName("loading")
        public LoadingData loading = new LoadingData();

        @SerializedName("update")
        public UpdateData update = new UpdateData();

        public String getOpen_id() {
            return open_id;
        }

        public void setOpen_id(String open_id) {
            this.open_id = open_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getRandpwd() {
            return randpwd;
        }

        public void setRandpwd(String randpwd) {
            this.randpwd = randpwd;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public ArrayList<String> getBindplatformlist() {
            return bindplatformlist;
        }

        public void setBindplatformlist(ArrayList<String> bindplatformlist) {
            this.bindplatformlist = bindplatformlist;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getIs_guest() {
            return is_guest;
        }

        public void setIs_guest(int is_guest) {
            this.is_guest = is_guest;
        }

        public LoadingData getLoading() {
            return loading;
        }

        public void setLoading(LoadingData loading) {
            this.loading = loading;
        }

        public UpdateData getUpdate() {
            return update;
        }

        public void setUpdate(UpdateData update) {
            this.update = update;
        }

        /**
         * Object under data.loading, read the same way with its own defaults.
         */
        public static class LoadingData {

            @SerializedName("imgurl")
            public String imgurl = "";

            @SerializedName("url")
            public String url = "";

            @SerializedName("iswebview")
            public int iswebview = 0;

            public String getImgurl() {
                return imgurl;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getIswebview() {
                return iswebview;
            }

            public void setIswebview(int iswebview) {
                this.iswebview = iswebview;
            }

        }

        /**
         * Object under data.update; needupdate is read as an int and version as a string, as the
         * JSON gives them.
         */
        public static class UpdateData {

            @SerializedName("needupdate")
            public int needupdate = 0;

            @SerializedName("updateurl")
            public String updateurl = "";

            @SerializedName("updatedesc")
            public String updatedesc = "";

            @SerializedName("version")
            public String version = "";

            public int getNeedupdate() {
                return needupdate;
            }

            public void setNeedupdate(int needupdate) {
                this.needupdate = needupdate;
            }

            public String getUpdateurl() {
                return updateurl;
            }

            public void setUpdateurl(String updateurl) {
                this.updateurl = updateurl;
            }

            public String getUpdatedesc() {
                return updatedesc;
            }

            public void setUpdatedesc(String updatedesc) {
                this.updatedesc = updatedesc;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

        }

    }

    public static class Input implements InputBuilder {

        /**
         * The presence of a key marks a parameter as set; the Integer value plays no part in
         * buildEntity.
         */
        HashMap<String, Integer> inputSet = new HashMap<String, Integer>();

        /**
         * The annotation does not affect buildEntity, which writes the name applicationversion
         * itself.
         */
        @SerializedName("applicationversion")
        public String applicationversion = "";

        public Input() {
        }

        /**
         * Setting the version, even to an empty string, marks it for inclusion in the body.
         */
        public void setApplicationversion(String applicationversion_){
            this.applicationversion = applicationversion_;
            inputSet.put("applicationversion", 0);
        }
        @Override
        public HttpEntity buildEntity() throws UnsupportedEncodingException {
            return buildEntity(null);
        }

        @Override
        public HttpEntity buildEntity(ArrayList<NameValueObj> values) throws UnsupportedEncodingException {
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            // Without a prior setApplicationversion call, the parameter is left out entirely
            // rather than sent empty.
            if(this.inputSet.containsKey("applicationversion"))
                params.add(new BasicNameValuePair("applicationversion",this.applicationversion));
            // Extra pairs follow the version in list order; a duplicate key is sent twice.
            if (values != null) {
                for (NameValueObj v : values) {
                    params.add(new BasicNameValuePair(v.key, v.value));
                }
            }
            // Example: version 1.2 with the extra pair (lang, "zh cn") encodes as
            // applicationversion=1.2&lang=zh+cn.
            return new UrlEncodedFormEntity(params, "utf-8");
        }
    }
}
