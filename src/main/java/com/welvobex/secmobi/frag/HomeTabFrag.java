/*
 * Hosts the home screen's two-page pager, pairing a service-list page with a local-app page, and
 * sets up the title bar above it. onInflateView looks up the views, sets the title (for one OEM
 * build, from the logged-in user and days left on the password), wires the page-change listener
 * and installs HomePagerAdapter. Page changes flow through onPageChanged, which shows the
 * indicator matching the current page. Outside callers refresh the service list through
 * homefragNotifyDataSetChanged, which only works once onInflateView has built the adapter.
 */
package com.welvobex.secmobi.frag;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;

public class HomeTabFrag extends AbsFragment {

    /**
     * Created in onInflateView and holds exactly PAGES_COUNT pages.
     */
    private ViewPager 	mPager;
    private HomePagerAdapter mPagerAdapter = null;
    /**
     * One indicator view per page, indexed by page position, so it must stay the same length as
     * PAGES_COUNT.
     */
    private View[]			  mViewIndicators;
    
    private LinearLayout linear_indicator = null;
    private RelativeLayout linear_menu_avscan = null;
    private LinearLayout linear_menu = null;
    private TextView menu_title = null;
    private View title_padding = null;

    @Override
    protected int layoutResID() {
        return R.layout.frag_home;
    }

    @Override
    protected void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.v("onInflateView");
        mPager = mRootView.findViewById(R.id.home_viewpager);
        linear_indicator = mRootView.findViewById(R.id.linear_indicator);
    	
    	linear_menu_avscan = mRootView.findViewById(R.id.avscan_pane);
        linear_menu = mRootView.findViewById(R.id.title_menu);
        menu_title = mRootView.findViewById(R.id.title_text);
        title_padding = mRootView.findViewById(R.id.title_padding_view);

    	linear_menu_avscan.setVisibility(View.GONE);
    	linear_menu.setVisibility(View.VISIBLE);
    	menu_title.setText(this.getResources().getString(R.string.title_service_list));
    	title_padding.setVisibility(View.GONE);
    	
        // The title holds the user name and days left only when this OEM check passes and a user
        // is logged in; otherwise it keeps the service-list string set above.
        if (GlobalApp.isOemMaipu() && PublicData.userData != null) {
		    Log.e("test","load url");
		    // With zero days left the title is built one second later on the main thread; with any
		    // other count it is built at once.
		    if (PublicData.pass_expire_day == 0) {
			    Handler mHandler = new Handler();
			    mHandler.postDelayed(new Runnable() {
				    @Override
				    public void run() {
			            // Writes the shared title field, so the immediate setText below still sees
			            // the previous title (empty on first inflate) in the zero-days case.
			            title = PublicData.userData.getMainUser() + "（剩余有效期" + PublicData.pass_expire_day + "天）";
	                    menu_title.setText(title);
	                    // The text is cleared again unless pass_expire_day changed during the
	                    // one-second delay, since this branch is only entered when it was zero.
	                    if (PublicData.pass_expire_day == 0) {
	                    	menu_title.setText(""); 
	                    }
				    }
			    }, 1000);
		    } else {
		        title = PublicData.userData.getMainUser() + "（剩余有效期" + PublicData.pass_expire_day + "天）";			    
		    }
        	menu_title.setText(title);
        }

        // Order matches page positions: index 0 is the service list, index 1 the local apps.
        mViewIndicators = new View[]{mRootView.findViewById(R.id.home_page_indicator0), mRootView.findViewById(R.id.home_page_indicator1)};

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int state) {
                onPageChanged(state);
            }
        });
    	
        // Both branches build the adapter the same way; they differ only in whether the indicator
        // row is shown.
        if (GlobalApp.isOemZjga()) {
        	// 浙江公安版隐藏页面指示器
        	linear_indicator.setVisibility(View.GONE);
        	mPagerAdapter = new HomePagerAdapter(getChildFragmentManager()); 
        	mPager.setAdapter(mPagerAdapter);
        } else {
        	mPagerAdapter = new HomePagerAdapter(getChildFragmentManager()); 
        	mPager.setAdapter(mPagerAdapter);
        }

        // With a limit of 2 and only 2 pages, both page fragments stay alive whichever page is
        // shown.
        mPager.setOffscreenPageLimit(PAGES_COUNT);    
        mPager.setCurrentItem(0);

        // The listener fires only on later changes, so the indicators for the starting page are
        // set here by hand.
        onPageChanged(0);
        log.v("onInflateView end ");
    }

    @Override
    public void onPause() {
        
        super.onPause();
    }

    @Override
    public void onResume() {
      
        super.onResume();

    }

    private static final int PAGES_COUNT = 2;
    /**
     * Example: position 1 hides indicator 0 and shows indicator 1; a position outside 0..1 hides
     * both.
     */
    private void onPageChanged(int position) {
        mViewIndicators[0].setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        mViewIndicators[1].setVisibility(position == 1 ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Builds both page fragments once in its constructor and returns those same instances, so
     * outside code can reach serviceFrag directly.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        LocalAppFragment    localFrag = null;
        ServiceListFragment    serviceFrag = null;

        public HomePagerAdapter(FragmentManager childFragmentManager) {
            super(childFragmentManager);
            localFrag = new LocalAppFragment();
            serviceFrag = new ServiceListFragment();
        }

        /**
         * Index 1 gives the local-app page; index 0 and any other index give the service-list
         * page.
         */
        @Override
        public Fragment getItem(int index) {
            Fragment fragment = serviceFrag;
            if (index == 1) {
                fragment = localFrag;
            } else if (index == 0) {
                fragment = serviceFrag;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGES_COUNT;
        }
    }
    
    /**
     * Does nothing before the adapter exists, and refreshes only the service-list page.
     */
    public void homefragNotifyDataSetChanged() {
    	if (mPagerAdapter != null) {
    		if (mPagerAdapter.serviceFrag != null) {
    			mPagerAdapter.serviceFrag.serviceNotifyDataSetChanged();
    		}
    	}
    }
    
    /**
     * Set in onInflateView, either at once or from the delayed runnable, and then shown in
     * menu_title.
     */
    String title = "";
    
}
