/*
 * Login outcome that is serialised to JSON for the page, carrying the code, the messages and,
 * optionally, the origin of the login data.
 */
package com.zenvivel.strong.sdk.callback;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResult implements IEventResult {

    //返回结果数据
    public String resultData;
    //返回结果code
    public int resultCode = -1;
    //返回结果描述
    public String resultMessage = null;

    public String resultShowMessage = null;

    public JSONObject jsonObjectData;

    /**
     * The code is stored as given, so the -1 field default applies only before construction
     * completes.
     */
    public LoginResult(String data, int code, String message,String showMessage) {
        resultData = data;
        resultCode = code;
        resultMessage = message;
        resultShowMessage = showMessage;
    }


    @Override
    public String toJsonStr() {
        // The code is written as a string, so code 0 becomes "0" in the JSON.
        Map<String, Object> loginResult = new HashMap<String, Object>();

        loginResult.put("code", String.valueOf(resultCode));
        loginResult.put("message", resultMessage);
        loginResult.put("showMessage", resultShowMessage);

        // resultData must be a JSON object string with a string member named _from, because parse
        // and getAsString throw on other shapes and get returns null when the key is absent. Only
        // _from is copied. For example, {"_from":"x","t":"y"} produces "data":{"_from":"x"}.
        if (!TextUtils.isEmpty(resultData)) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObj = parser.parse(resultData).getAsJsonObject();
            try {
                loginResult.put("data", new JSONObject().put("_from", jsonObj.get("_from").getAsString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty or null resultData leaves the data key out entirely.
        JSONObject jsonObject = new JSONObject(loginResult);
        return jsonObject.toString();
    }


    public class LoginResultData {

        public String _from;
        public LoginResultData(String _from) {
            super();
            this._from = _from;
        }
        public String get_from() {
            return _from;
        }
        public void set_from(String _from) {
            this._from = _from;
        }
    }


}
