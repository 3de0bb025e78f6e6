/*
 * Holds one app-store entry: catalogue fields copied from the gateway plus local state such as the
 * install path, install and update flags and package time. It can be written to and read from a
 * Parcel so that lists of items can be passed between components. writeToParcel and the private
 * Parcel constructor must read and write the fields in the same order and with the same types, or
 * every field after a mismatch is read wrongly.
 */
package com.welvobex.secmobi.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class AppstoreItem implements Parcelable{
    public int appid;
    public String pkgname;
    public String title;
    /**
     * Gateway time of the package; AppStoreThread compares it with app_pkg_mtime to decide
     * needUpdate.
     */
    public long mtime = 0L;
    public String comment = null;
    public String iconfile;
    public long filesize;
    public String appfile;
    public int downloads;
    public String pubtime;
    public String version;
    // 程序的icon
    public Bitmap imgPic = null;
    // 获取图标重试信息
    public int getBitmapRetry = 0;
    // 程序当前状态信息
    public int appStatus = 0;
    // apk的保存路径
    public String path_local = null;
    // apk软件的sourceDir
    public String sourceDir = null;
    // 是否已安装
    public boolean isInstalled = false;
    // 是否需要更新
    public boolean needUpdate = false;
    // apk是否存在于本地sdcard
    public boolean apk_exist = false;
    // 已安装的更新时间
    public long local_install_pkg_mtime = 0L;
    // 已安装的更新时间
    public long app_pkg_mtime = 0L;

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors.
        return 0;
    }

    public AppstoreItem() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same spot in both.
     */
    private AppstoreItem(Parcel in) {
        appid = in.readInt();
        pkgname = in.readString();
        title = in.readString();
        mtime = in.readLong();
        comment = in.readString();
        iconfile = in.readString();
        filesize = in.readLong();
        appfile = in.readString();
        downloads = in.readInt();
        pubtime = in.readString();
        version = in.readString();
        getBitmapRetry = in.readInt();
        appStatus = in.readInt();
        path_local = in.readString();
        sourceDir = in.readString();
        // Booleans travel as ints, with any non-zero value read back as true.
        isInstalled = in.readInt() != 0;
        needUpdate = in.readInt() != 0;
        apk_exist = in.readInt() != 0;
        local_install_pkg_mtime = in.readLong();
        app_pkg_mtime = in.readLong();
    }

    /** The icon bitmap is not written; it is fetched again from iconfile. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appid);
        dest.writeString(pkgname);
        dest.writeString(title);
        dest.writeLong(mtime);
        dest.writeString(comment);
        dest.writeString(iconfile);
        dest.writeLong(filesize);
        dest.writeString(appfile);
        dest.writeInt(downloads);
        dest.writeString(pubtime);
        dest.writeString(version);
        dest.writeInt(getBitmapRetry);
        dest.writeInt(appStatus);
        dest.writeString(path_local);
        dest.writeString(sourceDir);
        dest.writeInt(isInstalled ? 1 : 0);
        dest.writeInt(needUpdate ? 1 : 0);
        dest.writeInt(apk_exist ? 1 : 0);
        dest.writeLong(local_install_pkg_mtime);
        dest.writeLong(app_pkg_mtime);
    }

    /**
     * Used by Parcel readers, including AppstoreList's readArrayList, to rebuild items from the
     * parcel.
     */
    public static final Parcelable.Creator<AppstoreItem> CREATOR = new Parcelable.Creator<AppstoreItem>() {
        @Override
        public AppstoreItem createFromParcel(Parcel source) {
            return new AppstoreItem(source);
        }

        @Override
        public AppstoreItem[] newArray(int size) {
            return new AppstoreItem[size];
        }
    };
}
