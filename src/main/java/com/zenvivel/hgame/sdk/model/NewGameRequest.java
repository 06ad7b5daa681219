/*
 * Holds a Gson-mapped server response with a numeric code, a message and a nested game record (id,
 * name, url, logo, summary), and builds the form-encoded request body through the nested Input.
 * Input records which fields were explicitly set in inputSet, so buildEntity writes appkey only
 * after setAppKey has run. It then appends any extra name/value pairs in list order and encodes
 * the whole body as UTF-8 form data.
 */
package com.zenvivel.hgame.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class NewGameRequest {

  @SerializedName("code")
  public int code = 0;

  @SerializedName("message")
  public String message = "";

  @SerializedName("data")
  public NewGameData data = new NewGameData();


  public int getCode() {
    return code;
  }


  public void setCode(int code) {
    this.code = code;
  }


  public String getMessage() {
    return message;
  }


  public void setMessage(String message) {
    this.message = message;
  }


  public NewGameData getNewGameData() {
    return data;
  }


  public void setNewGameData(NewGameData versionCheckData) {
    this.data = versionCheckData;
  }

  public static class NewGameData {
    @SerializedName("id")
    public int id = 0;

    @SerializedName("name")
    public String name = "";

    @SerializedName("url")
    public String url = "";

    @SerializedName("logo")
    public String logo = "";

    @SerializedName("summary")
    public String summary = "";
  
  }

  public static class Input implements InputBuilder {
    /**
     * Only the keys matter here; a key marks a field as explicitly set, and the stored value is
     * never read.
     */
    HashMap<String, Integer> inputSet = new HashMap<String, Integer>();

    @SerializedName("appkey")
    public String appkey = "";

    public void setAppKey(String appKey) {
      this.appkey = appKey;
      inputSet.put("appkey", 1);
    }

    public String getAppkey() {
      return appkey;
    }

    @Override
    public HttpEntity buildEntity() throws UnsupportedEncodingException {
      // Delegates with no extra pairs, so the body holds at most the appkey field.
      return buildEntity(null);
    }

    @Override
    public HttpEntity buildEntity(ArrayList<NameValueObj> pairs) throws UnsupportedEncodingException {
      List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
      // An appkey left at its default is omitted entirely, while setAppKey("") still sends an
      // empty appkey field.
      if (inputSet.containsKey("appkey"))
        params.add(new BasicNameValuePair("appkey", appkey));
      if (pairs != null) {
        for (NameValueObj obj : pairs) {
          // Extra pairs follow appkey in list order, and duplicate keys are kept as repeated form
          // fields.
          params.add(new BasicNameValuePair(obj.key, obj.value));
        }
      }
      return new UrlEncodedFormEntity(params, "utf-8");
    }

  }

}
