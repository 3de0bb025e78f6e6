/*
 * Wraps the list of app-store entries so it can be shared and sent through a Parcel. The list
 * stays null until the first item is added or a list is set, so callers must check for null.
 */
package com.welvobex.secmobi.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AppstoreList implements Parcelable {
    private List<AppstoreItem> appstore = null;// AppstoreItem的对象是每个应用的信息

    /**
     * Null items are ignored. AppstoreItem does not override equals, so contains compares
     * references: the same object is never added twice, but two items with equal fields both stay.
     */
    public void addItem2AppList(AppstoreItem item){
    	if(item == null){
    		return;
    	}
    	if(appstore == null){
    		appstore = new ArrayList<AppstoreItem>();
    	}
		if(!appstore.contains(item)){
			appstore.add(item);
		}
    }

    /**
     * Returns the live list, not a copy; AppStoreThread clears it and iterates a copy.
     */
    public List<AppstoreItem> getAppstore() {
    	return appstore;
    }

    /**
     * Stores the given reference, so later changes to that list show up here.
     */
    public void setAppstore(List<AppstoreItem> appstore) {
        this.appstore = appstore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    // Writes the list, or a null marker when it is null; createFromParcel reads it back with the
    // item class loader so each AppstoreItem is rebuilt through its CREATOR.
    dest.writeList(appstore);
    }

   // 反序列化时用于创建对象
    public static final Parcelable.Creator<AppstoreList> CREATOR = new Parcelable.Creator<AppstoreList>() {

        @Override
        public AppstoreList createFromParcel(Parcel source) {
            AppstoreList list = new AppstoreList();
            list.appstore = source.readArrayList(AppstoreItem.class.getClassLoader());
            return list;
        }

        @Override
        public AppstoreList[] newArray(int size) {

            return new AppstoreList[size];
        }
    };


}
