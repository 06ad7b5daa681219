/*
 * Holds app-wide configuration in one lazily created instance. MCConfigXmlParser fills it from
 * config.xml: it writes scalar fields through setters, adds share and pay items to name-keyed maps
 * and stores free-form preferences as strings. Readers then take values back out through typed
 * getters, which parse the stored text on each call and fall back to a supplied default only when
 * the key is absent. Preference keys are lowercased on both write and read, so lookups ignore
 * case.
 */
package com.zenvivel.hgame;

import java.util.HashMap;

public class MCConfig {

    /**
     * Value for coreType; MainActivity passes the xwalk constant to the install task. The xwalk
     * and webview strings are the same text here and in the open-game group below, so a value
     * matches the constant of either group.
     */
    public static final String MC_CORE_TYPE_XWALK = "xwalk";
    public static final String MC_CORE_TYPE_NORMAL = "webview";

    public static final String MC_OPEN_GAME_TYPE_X5 = "x5";
    public static final String MC_OPEN_GAME_TYPE_XWALK = "xwalk";
    public static final String MC_OPEN_GAME_TYPE_NORMAL = "webview";

    /**
     * Created on the first getInstance call and held in a static field; no method clears it, so
     * values from one parse stay until a later setter overwrites them.
     */
    private static MCConfig mInstance = null;

    private String mcName;
    private String mcVersion;
    private String mcDescription;
    private String mcAppVersion;
    private String mcGameId;
    private String mcAppId;
    private String mcIndexUrl;
    private String mcCoreType;
    private String mcOpenGameType;
    private String iconName;
    private String iconType;
    private String iconSuffix;

    /**
     * Preference values keyed by lowercased name; numbers and booleans are kept as their
     * String.valueOf text and parsed back by the getters. The map is public, and an entry put into
     * it directly skips the lowercasing, so the getters find it only if its key is already
     * lowercase.
     */
    public HashMap<String, String> prefs = new HashMap<String, String>();
    /**
     * Share and pay entries are keyed by item name; adding a second item with the same name
     * replaces the first.
     */
    private HashMap<String, MCShareItem> sharePrefs = new HashMap<>();
    private HashMap<String, MCPayItem> payPrefs = new HashMap<>();

    private MCConfig() {
    }

    public static MCConfig getInstance(){
        if (mInstance == null)
            mInstance = new MCConfig();
        return mInstance;
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }

    public String getMcVersion() {
        return mcVersion;
    }

    public void setMcVersion(String mcVersion) {
        this.mcVersion = mcVersion;
    }

    public String getMcDescription() {
        return mcDescription;
    }

    public void setMcDescription(String mcDescription) {
        this.mcDescription = mcDescription;
    }

    public String getMcAppVersion() {
        return mcAppVersion;
    }

    public void setMcAppVersion(String mcAppVersion) {
        this.mcAppVersion = mcAppVersion;
    }

    public String getMcGameId() {
        return mcGameId;
    }

    public void setMcGameId(String mcGameId) {
        this.mcGameId = mcGameId;
    }

    public String getMcAppId() {
        return mcAppId;
    }

    public void setMcAppId(String mcAppId) {
        this.mcAppId = mcAppId;
    }

    public String getMcIndexUrl() {
        return mcIndexUrl;
    }

    public void setMcIndexUrl(String mcIndexUrl) {
        this.mcIndexUrl = mcIndexUrl;
    }

    public String getMcCoreType() {
        return mcCoreType;
    }

    public void setMcCoreType(String mcCoreType) {
        this.mcCoreType = mcCoreType;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public String getMcOpenGameType() {
        return mcOpenGameType;
    }

    public void setMcOpenGameType(String mcOpenGameType) {
        this.mcOpenGameType = mcOpenGameType;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public String getIconSuffix() {
        return iconSuffix;
    }

    public void setIconSuffix(String iconSuffix) {
        this.iconSuffix = iconSuffix;
    }

    /**
     * Returns the live map held by this object, so entries a caller puts or removes show up in
     * later getShareItem lookups.
     */
    public HashMap<String, MCShareItem> getSharePrefs() {
        return sharePrefs;
    }

    public HashMap<String, MCPayItem> getPayPrefs() {
        return payPrefs;
    }

    /**
     * Keys the item by its getName value; an item whose name is null is stored under the null key,
     * which HashMap accepts.
     */
    public void addShareItem(MCShareItem info) {
        if (this.sharePrefs != null) {
            this.sharePrefs.put(info.getName(), info);
        }
    }

    public MCShareItem getShareItem(String name) {
        return sharePrefs != null ? sharePrefs.get(name) : null;
    }

    public void addPayItem(MCPayItem info) {
        if (this.payPrefs != null) {
            this.payPrefs.put(info.getName(), info);
        }
    }

    public MCPayItem getPayItem(String name) {
        return payPrefs != null ? payPrefs.get(name) : null;
    }

    /**
     * The boolean, int and double overloads convert with String.valueOf, e.g. true becomes "true"
     * and 2.5 becomes "2.5", then store through the String overload.
     */
    public void setPref(String key, boolean value) {
        setPref(key, String.valueOf(value));
    }

    public void setPref(String key, int value) {
        setPref(key, String.valueOf(value));
    }

    public void setPref(String key, double value) {
        setPref(key, String.valueOf(value));
    }

    /**
     * Lowercases the key before storing, so setPref("Debug", ...) and getString("DEBUG", ...) meet
     * at "debug"; a null key throws NullPointerException from toLowerCase.
     */
    public void setPref(String key, String value) {
        prefs.put(key.toLowerCase(), value);
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so a stored "yes" or "1" reads
     * as false; the default is used only when the key is absent.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        key = key.toLowerCase();
        String value = prefs.get(key);
        if (value != null)
            return Boolean.parseBoolean(value);
        else
            return defaultValue;
    }

    /**
     * Parses on every call; a stored value that is not an integer, such as "12.5", throws
     * NumberFormatException instead of returning the default.
     */
    public int getInt(String key, int defaultValue) {
        key = key.toLowerCase();
        String value = prefs.get(key);
        if (value != null)
            return Integer.parseInt(value);
        else
            return defaultValue;
    }

    /**
     * Same lookup as getInt; "3" reads as 3.0, and text that is not a number throws
     * NumberFormatException.
     */
    public double getDouble(String key, double defaultValue) {
        key = key.toLowerCase();
        String value = prefs.get(key);
        if (value != null)
            return Double.parseDouble(value);
        else
            return defaultValue;
    }

    public String getString(String key, String defaultValue) {
        key = key.toLowerCase();
        String value = prefs.get(key);
        return value != null ? value : defaultValue;
    }


    /**
     * Read-only record of one share tag. The constructor order is name, id, key, callback, scope,
     * so callers must pass callback fourth and scope last.
     */
    public static class MCShareItem {
        private String name;
        private String id;
        private String key;
        private String scope;
        private String callback;

        public MCShareItem(String name, String id, String key, String callback, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.callback = callback;
            this.scope = scope;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getCallback() {
            return callback;
        }

        public String getScope() {
            return scope;
        }
    }

    /**
     * Read-only record of one pay tag, stored in MCConfig under its name.
     */
    public static class MCPayItem {
        private String name;
        private String id;
        private String key;
        private String scope;

        public MCPayItem(String name, String id, String key, String scope) {
            this.name = name;
            this.id = id;
            this.key = key;
            this.scope = scope;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getKey() {
            return key;
        }

        public String getScope() {
            return scope;
        }
    }

}
