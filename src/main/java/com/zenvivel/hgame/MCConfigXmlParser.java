/*
 * Reads the app's config.xml resource and copies its contents into the shared MCConfig instance.
 * parse(Activity) finds the resource, opens a parser on it and passes that to
 * parse(XmlResourceParser), closing it afterwards. The inner method walks every parser event, and
 * for each recognised start tag it reads the tag's attributes and calls the matching MCConfig
 * setter or add method.
 */
package com.zenvivel.hgame;

import android.app.Activity;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MCConfigXmlParser {

    public static final String TAG = "ConfigXmlParser";

    private String mIndexUrl = "http://gc.portal.example/home/index/appid/100000";

    public MCConfigXmlParser() {
    }

    public void parse(Activity action) {
        // First checking the class namespace for config.xml
        int id = action.getResources().getIdentifier("config", "xml", action.getClass().getPackage().getName());
        if (id == 0) {
            // If we couldn't find config.xml there, we'll look in the namespace from AndroidManifest.xml
            id = action.getResources().getIdentifier("config", "xml", action.getPackageName());
            // getIdentifier gives 0 when no resource matches, so with no config.xml in either
            // package nothing is parsed and MCConfig keeps the values it already held.
            if (id == 0) {
                return;
            }
        }
        XmlResourceParser xml = action.getResources().getXml(id);
        // The finally block closes the resource parser even when parsing throws, e.g. the
        // NullPointerException from a preference tag that has no name.
        try {
            parse(xml);
        } finally {
            xml.close();
        }
    }

    /**
     * Parses the config.xml file.
     *
     * @param xml is the parser of the application's
     *            res/xml/config.xml file
     */
    public void parse(XmlResourceParser xml) {
        // Starts at -1, which matches no event type, so the first pass only advances the parser;
        // each later pass tests the event just read.
        int eventType = -1;

        // Start processing the XML file
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            // Only start tags are acted on; text and end tags are passed over. Attributes are read
            // with a null namespace, and an attribute missing from the tag comes back as null and
            // is stored as null.
            if (eventType == XmlResourceParser.START_TAG) {
                String strNode = xml.getName();
                // content and icon tags set single fields, so a later tag of the same kind
                // overwrites the earlier values; share and pay tags add map entries and replace
                // only an entry with the same name.
                if (strNode.equals("content")) {
                    String name = xml.getAttributeValue(null, "name");
                    String description = xml.getAttributeValue(null, "description");
                    String appVersion = xml.getAttributeValue(null, "appVersion");
                    String gameId = xml.getAttributeValue(null, "gameId");
                    String appId = xml.getAttributeValue(null, "appId");
                    String indexUrl = xml.getAttributeValue(null, "indexUrl");
                    String coreType = xml.getAttributeValue(null, "coreType");
                    String openGameType = xml.getAttributeValue(null, "openGameType");
                    MCConfig.getInstance().setMcName(name);
                    MCConfig.getInstance().setMcDescription(description);
                    MCConfig.getInstance().setMcAppVersion(appVersion);
                    MCConfig.getInstance().setMcGameId(gameId);
                    MCConfig.getInstance().setMcAppId(appId);
                    MCConfig.getInstance().setMcIndexUrl(indexUrl);
                    MCConfig.getInstance().setMcCoreType(coreType);
                    MCConfig.getInstance().setMcOpenGameType(openGameType);
                } else if (strNode.equals("icon")) {
                    String name = xml.getAttributeValue(null, "name");
                    String type = xml.getAttributeValue(null, "type");
                    String suffix = xml.getAttributeValue(null, "suffix");
                    MCConfig.getInstance().setIconName(name);
                    MCConfig.getInstance().setIconType(type);
                    MCConfig.getInstance().setIconSuffix(suffix);
                } else if (strNode.equals("share")) {
                    String name = xml.getAttributeValue(null, "name");
                    String id = xml.getAttributeValue(null, "id");
                    String key = xml.getAttributeValue(null, "key");
                    String scope = xml.getAttributeValue(null, "scope");
                    String callback = xml.getAttributeValue(null, "callback");
                    MCConfig.MCShareItem item = new MCConfig.MCShareItem(name, id, key, callback, scope);
                    MCConfig.getInstance().addShareItem(item);
                } else if (strNode.equals("pay")) {
                    String name = xml.getAttributeValue(null, "name");
                    String id = xml.getAttributeValue(null, "id");
                    String key = xml.getAttributeValue(null, "key");
                    String scope = xml.getAttributeValue(null, "scope");
                    MCConfig.MCPayItem item = new MCConfig.MCPayItem(name, id, key, scope);
                    MCConfig.getInstance().addPayItem(item);
                } else if (strNode.equals("preference")) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    // Goes through setPref, so the name is lowercased and a tag without a name
                    // attribute throws NullPointerException.
                    MCConfig.getInstance().setPref(name, value);
                }
            }
            // Parse and I/O errors from next() are printed, and the loop goes on testing the last
            // event type it stored.
            try {
                eventType = xml.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the index URL built into this parser; parse never changes it, because the indexUrl
     * attribute of the content tag goes to MCConfig instead.
     */
    public String getIndexUrl() {
        return mIndexUrl;
    }
}
