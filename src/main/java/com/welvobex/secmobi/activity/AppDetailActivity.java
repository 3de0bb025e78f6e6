/*
 * Builds a plain text view for one entry of the app-store list held statically by
 * AppStoreFragment, chosen by the "index" extra.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welvobex.secmobi.frag.AppStoreFragment;
import com.welvobex.secmobi.model.AppstoreItem;

/**
 * The details of one app-store entry: the row at extra "index" of the store list.
 */
public class AppDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1, which fails the range check below.
		int index = getIntent().getIntExtra("index", -1);
		TextView text = new TextView(this);
		text.setPadding(32, 32, 32, 32);
		// With no list or an index out of range, an empty padded view is shown and the title is
		// left unchanged.
		if (AppStoreFragment.storeList != null && AppStoreFragment.storeList.getAppstore() != null
				&& index >= 0 && index < AppStoreFragment.storeList.getAppstore().size()) {
			AppstoreItem item = AppStoreFragment.storeList.getAppstore().get(index);
			setTitle(item.title);
			// Lines are title, version and package name, then a blank line and the comment, or
			// nothing if there is no comment.
			text.setText(item.title + "\n" + item.version + "\n" + item.pkgname + "\n\n"
					+ (item.comment == null ? "" : item.comment));
		}
		setContentView(text);
	}
}
