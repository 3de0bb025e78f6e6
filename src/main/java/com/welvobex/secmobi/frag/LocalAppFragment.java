/*
 * Shows the quick-launch grid of local apps, with the chosen packages kept as boolean keys in the
 * "local_app" shared preferences. onCreate opens the preferences, and onCreateView first adds
 * every package queued in PublicData.quickLanuchCacheList (filled by AppStoreService on install)
 * and then empties that queue. onResume builds a new LocalAppGridView each time, so the grid
 * reflects the preferences on every return to the page.
 */
package com.welvobex.secmobi.frag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.esg.common.base.log;
import com.welvobex.secmobi.model.LocalAppGridView;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;

public class LocalAppFragment extends AbsFragment {
	
	/**
	 * Static, so every instance shares the handle opened by the latest onCreate; onCreateView and
	 * addApp2QuickLaunch rely on onCreate having run first.
	 */
	private static SharedPreferences sp;
	View view;
	Context context;
	GridView gView;
	LinearLayout tip = null;
	private SharedPreferences.Editor editor = null;
	
   @Override
   public void onCreate(Bundle savedInstanceState) {	
       super.onCreate(savedInstanceState);
       log.d("onCreate");
       sp = getActivity().getSharedPreferences("local_app", Context.MODE_PRIVATE);
   }
	   
	@Override
	protected int layoutResID() {
		return R.layout.selected_app_page;
	}

	@Override
	protected void onInflateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	log.d("onCreateView");
    	// The base class supplies the root view; the lookups below need it to come from the
    	// selected_app_page layout.
    	view = super.onCreateView(inflater, container, savedInstanceState);
    	gView = view.findViewById(R.id.selected_app_gView);
    	tip = view.findViewById(R.id.tip_quick_lanuch);
    	/* 将新安装的应用程序添加到快速启动 */
    	for(int i=0;i<PublicData.quickLanuchCacheList.size();i++){
    		addApp2QuickLaunch(PublicData.quickLanuchCacheList.get(i));
    	}
    	// Emptying the queue after the loop means each newly installed package is added at most
    	// once, even if this view is created again.
    	PublicData.quickLanuchCacheList.clear();
    	if(sp == null){
    		new LocalAppGridView(tip, gView, getActivity().getApplicationContext(), sp, true);
    	}
    	return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
       log.d("onResume");
        // A new grid object is built on every resume instead of reusing one, so preference changes
        // made elsewhere show up.
        new LocalAppGridView(tip, gView, getActivity(), sp, true);
    }
	   
	/* 添加到快速启动 */
   private void addApp2QuickLaunch(String pkgname){
	   // A package already stored keeps its current value; only a new key is written as true,
	   // using commit so the write is finished before returning.
	   if(!sp.contains(pkgname)){
		   log.d("add "+pkgname+" to QuickLaunch");
		   editor = sp.edit();
		   editor.putBoolean(pkgname, true);
		   editor.commit();
	   }
   }
}
