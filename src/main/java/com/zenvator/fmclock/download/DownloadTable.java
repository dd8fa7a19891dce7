/*
 * Names the columns of the DownloadTable table as enum constants, plus its table name.
 */
package com.zenvator.fmclock.download;

public enum DownloadTable {
    _ID, URL, PATH, TEMP_PATH,LENGTH, CURRENT, MIMETYPE, ETAG,CREATE_TIME, HAS_DOWNLOAD, DOWNLOAD_TIME,IS_CACHE;

    public static final String TABLE_NAME = "DownloadTable";
}
