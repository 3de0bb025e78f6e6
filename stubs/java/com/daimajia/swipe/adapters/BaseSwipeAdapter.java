/* Replacement for the library com.daimajia.swipe (AndroidSwipeLayout 1.x, served by no registry
 * here): a list adapter whose rows are made once by generateView and filled by fillValues. */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseSwipeAdapter extends BaseAdapter {
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : generateView(position, parent);
        fillValues(position, v);
        return v;
    }
}
