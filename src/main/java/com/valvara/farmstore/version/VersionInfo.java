package com.valvara.farmstore.version;

/**
 * The latest version code the backend knows, as a string.
 */
public class VersionInfo {
    private String latestVersion;

    public String getLatestVersion() {
        return latestVersion;
    }
}
