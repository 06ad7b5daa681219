package com.zenvivel.hgame.model;

/**
 * A paused download, kept as JSON under "last_download_info" so that it can be resumed (HTTP Range from currentBytes).
 */
public class PauseDownloadInfo {
    public String baseUrl;
    public String baseFilePath;
    public String baseFileName;
    public String headerETag;
    public long currentBytes;
    /**
     * -1 when the server sent no length.
     */
    public long totalBytes;
}
