package com.callevik.a07073.thunderbirdsbrowser.download;

import java.io.Serializable;

/**
 * A file the user chose to download; kept with its download task as extra1.
 */
public class ApkModel implements Serializable {

    public String name;
    public String iconUrl;
    public String url;
    public int priority;
}
