/*
 * Shows seven help pages in a swipeable ViewPager, with a row of dot indicators beneath it, one
 * dot per page. onCreate inflates the pages into pageViews, builds the matching dots in
 * imageViews, and wires up the adapter, the page listener and the back button. GuidePageAdapter
 * serves views from pageViews by position, and GuidePageChangeListener moves the focused dot to
 * the selected page. onDestroy empties pageViews.
 */
package com.welvobex.sslvpn.development.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvobex.sslvpn.R;
import com.secure.PLog;

import java.util.ArrayList;

/**
 * 帮助页，以引导页的形式依次显示各帮助页面
 */
public class HelpActivity extends Activity {

	// PageView中各个显示图片/文字的集合
	private ArrayList<View> pageViews;
	// 显示引导图片个数的图片集合
	private ImageView[] imageViews;
	private ImageView imageView;
	private ViewPager viewPager;
	private ViewGroup main, group;
	ImageButton backButton=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除窗口默认标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		
		// If any inflate throws, the error is logged and the pages already added are kept, so the
		// pager and the dot row are built from however many pages succeeded.
		try {

			pageViews = new ArrayList<View>();
			pageViews.add(inflater.inflate(R.layout.help_item01, null));
			pageViews.add(inflater.inflate(R.layout.help_item02, null));
			pageViews.add(inflater.inflate(R.layout.help_item03, null));
			pageViews.add(inflater.inflate(R.layout.help_item04, null));
			pageViews.add(inflater.inflate(R.layout.help_item05, null));
			pageViews.add(inflater.inflate(R.layout.help_item06, null));
			pageViews.add(inflater.inflate(R.layout.help_item07, null));
		} catch (Exception e) {
			PLog.e("HelpActivityError:" + e.toString());
		}

		// There is one dot slot per page, so pageViews and imageViews share indices, and the page
		// listener relies on that.
		imageViews = new ImageView[pageViews.size()];
		main = (ViewGroup) inflater.inflate(R.layout.activity_help, null);
		group = main.findViewById(R.id.viewGroup);
		viewPager = main.findViewById(R.id.guidePages);

		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(HelpActivity.this);
			// Each dot is 20 by 20 pixels with 20 pixels of side padding; dot 0 starts focused
			// because the pager opens on the first page.
			imageView.setLayoutParams(new LinearLayout.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}

			group.addView(imageViews[i]);
		}
		setContentView(main);
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// The back button is looked up only after setContentView(main), because the activity's
		// findViewById searches only its current content view.
		backButton=findViewById(R.id.backbutton1);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpActivity.this.onBackPressed();
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PLog.d("destroy HelpActivity!");
		if(null != pageViews){
			PLog.d("clear pageView list!");
			pageViews.clear();
		}
	}

	// 指引页面Adapter
	class GuidePageAdapter extends PagerAdapter {

		

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a view belongs to a page
			// only when it is that same object.
			return view == object;
		}
		// 1.此方法用来实例化页卡
		@Override
		public Object instantiateItem(View container, int position){ 

			((ViewPager) container).addView(pageViews.get(position));
			// The same inflated view is added and returned every time for a given position, so
			// each page keeps one view for the activity's life and destroyItem only detaches it.
			return pageViews.get(position);
		
		}
		// 2.这个方法用来销毁页卡
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state across recreation, and restoreState ignores
			// whatever it is given.
			return null;
		}

		
		@Override
		public void startUpdate(View container) {

		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		// 3.该方法是在当前窗口滑动时，提供在滑动过程中的位置和页面偏移的像素值

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		// 4.在窗口被选择后执行的方法

		@Override
		public void onPageSelected(int position) {
			// After the loop, the selected page's dot has the focused drawable and every other dot
			// has the plain one; position must be a valid index into imageViews.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}
}
