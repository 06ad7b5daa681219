package com.zenvivel.hgame.sdk.plugin.ext.mc;

/**
 * The micro client's information for JS getMicroClientInfo (JSON names = field names).
 */
public class MicroClientInfo {
    /**
     * Renaming a field renames its JSON key, which the page reads.
     */
    public String mc_app_id;
    public String mc_game_id;
    public String mc_core_type;
    public String mc_name;
    public String sdk_version;
    public String mc_version;
    public String mc_cpu;
}
