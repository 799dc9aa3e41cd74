// Stand-in for the lafonapps Common library, which is not served here: a released version as
// read by VersionAutoUpdater; shown by its version name.
package com.lafonapps.common.update.bean;

public class Version {

    private int versionCode;
    private String versionName;
    private String downloadUrl;

    public int getVersionCode() {
        return versionCode;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    @Override
    public String toString() {
        return versionName;
    }
}
