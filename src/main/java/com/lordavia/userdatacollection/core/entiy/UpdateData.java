package com.lordavia.userdatacollection.core.entiy;

/**
 * Whether a newer privacy policy exists: its version and the zip to download.
 */
public class UpdateData {
    public boolean needUpdate;
    public int version_code;
    public String download_url;
}
