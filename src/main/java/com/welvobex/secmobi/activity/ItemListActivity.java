/*
 * Shows a list of strings passed in an Intent bundle and returns the tapped string to the caller.
 * getDatas reads the "where" tag and, for "chg_passwd", the "authServer" list. A tapped row comes
 * back as "selectedAuthServer" with result code Constants.CHG_PASSWD. The back image returns
 * RESULT_OK with no data.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.Constants;
import com.secure.PLog;

import java.util.ArrayList;
import java.util.List;

public class ItemListActivity extends Activity {

	/**
	 * Starts empty, so the adapter shows no rows if no list is supplied.
	 */
	private List<String> itemList = null;
	private ItemListBaseAdapter adapter = null;
	private ListView listView = null;
	private ImageView imgReturn = null;
	private TextView titleText = null;
	private String where = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.listview_item_list);
		itemList = new ArrayList<String>();
		imgReturn = findViewById(R.id.img_return);
		imgReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent mIntent = new Intent();
				setResult(ItemListActivity.RESULT_OK, mIntent);
				finish();
			}
		});
		titleText = this.findViewById(R.id.title_text);
		titleText.setText(R.string.certserver_title);
		
		listView = this.findViewById(R.id.item_list);
		
		adapter = new ItemListBaseAdapter();
        listView.setAdapter(adapter);
		// Runs after setAdapter, but the adapter reads the itemList field on every call, so the
		// list set in getDatas is the one drawn.
		getDatas();
	}
	
	private void getDatas() {
		Intent intent = this.getIntent();
		where = intent.getStringExtra("where");
		PLog.d("get data from " + where);
		Bundle bundle = intent.getBundleExtra("bundle");
		// With no bundle the activity closes at once; no result is set, so the caller gets
		// RESULT_CANCELED.
		if (null == bundle) {
			PLog.e("get bundle is null");
			finish();
			return;
		}
		// 修改密码
		if (where.equalsIgnoreCase("chg_passwd"))
			itemList = (List<String>) bundle.get("authServer");
	}
	
	 /**
     *	自定义一个简单的ListView适配器 
     */
	private class ItemListBaseAdapter extends BaseAdapter {
		/**
		 * 获取ListView列表项目的总数。
		 */
		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the row position as the id.
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LinearLayout body;
			
			LayoutInflater inflater = getLayoutInflater();
			// Inflates a new row on every call.
			body = (LinearLayout) inflater.inflate(R.layout.listview_item, null);
			TextView item = body.findViewById(R.id.item_one);
			item.setText(itemList.get(position));
			item.setOnClickListener(new View.OnClickListener() {  
				@Override  
				public void onClick(View v) {
					// Sends back the row's exact text, so ChangePassActivity can find it in its
					// authServerList.
					String value = ((TextView)v).getText().toString();
					PLog.e("select " + value);
					// For any other "where" value no result is set, so the caller gets
					// RESULT_CANCELED.
					if (where.equalsIgnoreCase("chg_passwd")) {
						Intent intent = new Intent();
						intent.putExtra("selectedAuthServer", value);
						setResult(Constants.CHG_PASSWD, intent);
					}
					finish();
				}  
		    });
			
			return body;
		}
	}

}
