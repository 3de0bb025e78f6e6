/*
 * Carries one download record between components as a Parcelable and serves as the in-memory form
 * of a table row. The private constructor reads the fields back in exactly the order writeToParcel
 * writes them, with auto_open second rather than in declaration order. Adding, removing or
 * reordering a field in one of the two without the other shifts every later value. brief_title and
 * text travel in the parcel but are not among the columns the database layer reads back.
 */
package com.welvobex.secmobi.download;

import android.os.Parcel;
import android.os.Parcelable;

public class DownItem implements Parcelable {
    /**
     * Values of downstat. OK is 11, not 5, so compare against these names rather than assume
     * consecutive numbers. Anything below STAT_CANCEL counts as still active when a new download
     * is checked for duplicates.
     */
    public static final int STAT_NONE = 0;
    public static final int STAT_DOWN = 1;
    public static final int STAT_PAUSE = 2;
    public static final int STAT_CANCEL = 3;
    public static final int STAT_ERROR = 4;
    public static final int STAT_OK = 11;

    public int id = 0;
    public int mediatype = 0;
    public String name = "";//media name
    /**
     * The add task stores seconds since the epoch here, not milliseconds.
     */
    public int playtime = 0;//time stamp
    public String time = "";
    public String url_media = "";//original url
    public String path_local = "";//local file path
    public int progress = 0;
    public long filesize = 0;
    public int downstat = 0; //0:none, 1:down, 2:pause, 3:cancel, 4:err, 11:ok
    public String brief_title = "";//display title
    public String text = ""; //display comment
    public int auto_open = -1;//auto open after download complete

    /**
     * Must read in the same order as writeToParcel below, or every value after the first mismatch
     * lands in the wrong field.
     */
    private DownItem(Parcel p) {
        id = p.readInt();
        auto_open = p.readInt();
        mediatype = p.readInt();
        name = p.readString();
        playtime = p.readInt();
        time = p.readString();
        url_media = p.readString();
        path_local = p.readString();
        progress = p.readInt();
        filesize = p.readLong();
        downstat = p.readInt();
        brief_title = p.readString();
        text = p.readString();
    }
    public DownItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flag) {
        p.writeInt(id);
        p.writeInt(auto_open);
        p.writeInt(mediatype);
        p.writeString(name);
        p.writeInt(playtime);
        p.writeString(time);
        p.writeString(url_media);
        p.writeString(path_local);
        p.writeInt(progress);
        p.writeLong(filesize);
        p.writeInt(downstat);
        p.writeString(brief_title);
        p.writeString(text);
    }

    public static final Creator<DownItem> CREATOR = new Creator<DownItem>() {

        @Override
        public DownItem createFromParcel(Parcel p) {
            return new DownItem(p);
        }

        @Override
        public DownItem[] newArray(int s) {
            return new DownItem[s];
        }
    };
}
