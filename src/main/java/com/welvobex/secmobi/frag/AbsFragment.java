/*
 * Base class of the main page's tab fragments. It holds three static fragment instances and swaps
 * which of them is visible inside the activity's main_page_container. It inflates each subclass's
 * layout before handing control to onInflateView. onLoad(true) must run before switchFragmentPage,
 * which reads those static fields.
 */
package com.welvobex.secmobi.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.esg.common.base.log;
import com.welvobex.sslvpn.R;

import java.util.List;

public abstract class AbsFragment extends Fragment {

    public static final String FRAG_TAG_MAIN = "com.welvobex.sslvpn.frag";

    /**
     * App store fragment
     */
    private static AppStoreFragment appFrag = null;

    /**
     * Shared settings page instance, also reachable through getAboutFrag.
     */
    private static AboutPageFragment aboutFrag = null;

    /**
     * Home tab fragment
     */
    private static HomeTabFrag homeFrag = null;

    /**
     * Root view of the fragment
     */
    protected View mRootView;

    protected LayoutInflater mInflater = null;

    /**
     * With true, all three fragments are created together only while appFrag is null, so repeated
     * calls reuse them. With false, the references are dropped so the next true call builds new
     * instances.
     */
    public static void onLoad(boolean isLoad, FragmentActivity activity) {
        if (isLoad) {
            if (appFrag == null) {
                appFrag = AppStoreFragment.newInstance();
                homeFrag = new HomeTabFrag();
                aboutFrag = new AboutPageFragment();
            }
        } else {
            appFrag = null;
            homeFrag = null;
            aboutFrag = null;
        }
    }

    public static AbsFragment switchFragmentPage(final FragmentActivity activity, int type, int id) {
        AbsFragment fragment = null;

        log.d("switchFragmentPage,index:"+type);

        // Types 0, 1 and 2 select the app store, home and about fragments.
        switch (type) {
            case 0:
                fragment = appFrag;
                break;
            case 1:
                fragment = homeFrag;
                break;
            case 2:
                fragment = aboutFrag;
                break;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
        
        // Every fragment the manager knows is hidden, the target included; the show later in the
        // same transaction makes the target visible again.
        for(Fragment fmt:fragments){
        	transaction.hide(fmt);
        }
        
        // The first switch to a fragment adds it to the container; later switches only show it.
        if (!fragment.isAdded()) {
            transaction.add(R.id.main_page_container, fragment);
        } else {
            transaction.show(fragment);
        }
        // An exception from commit is swallowed, and the fragment is returned regardless.
        try {
            transaction.commit();
        } catch (Exception e) {
        }
        return fragment;
    }

    public static HomeTabFrag getHomeFrag() {
        return homeFrag;
    }

    public static AboutPageFragment getAboutFrag() {
        return aboutFrag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.d("onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated without attaching to the container, since the fragment manager attaches the
        // returned view; onInflateView then finds its views through mRootView.
        mRootView = inflater.inflate(layoutResID(), container, false);
        onInflateView(inflater, container, savedInstanceState);
        mRootView.requestFocus();
        return mRootView;
    }

    /**
     * Layout resource of the fragment's root view
     */
    protected abstract int layoutResID();

    protected abstract void onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
