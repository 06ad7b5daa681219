package com.zenvivel.hgame.download;

/**
 * EventBus event of a finished download; the file is baseFilePath + baseFileName.
 */
public class DownloadBaseInfo {
    public String baseFilePath;
    public String baseFileName;

    /**
     * No separator is added between the two parts.
     */
    public DownloadBaseInfo(String baseFilePath, String baseFileName) {
        this.baseFilePath = baseFilePath;
        this.baseFileName = baseFileName;
    }
}
