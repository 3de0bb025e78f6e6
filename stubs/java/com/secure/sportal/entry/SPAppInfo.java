/* Replacement for the outside SDK com.secure.sportal (not available): an app-store entry. */
package com.secure.sportal.entry;

import java.util.ArrayList;
import java.util.List;

public class SPAppInfo {
    public static class Launcher {
        public String label;
        public String clsname;
    }

    public String pkgname;
    public String title;
    public String version;
    public String comment;
    public String iconfile;
    public String appfile;
    public String pubtime;
    public long mtime;
    public long filesize;
    public int downloads;
    public List<Launcher> launchers = new ArrayList<>();
}
