/*
 * Edits remote desktop display settings held in the preference manager's shared preferences, and
 * each list shows its current choice as its summary. screenSettingsChanged refreshes the summary
 * for one key; it runs for every key at start and again on each change through the registered
 * listener. The custom width and height entries appear only while the resolution is the custom
 * value. A layout listener and the resolution branch remove them otherwise, and choosing custom
 * reloads the whole screen from XML to bring them back.
 */
package com.welvobex.sslvpn.development.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.sslvpn.R;

public class RDPLocalSetting extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener
    {

	/** Custom height preference  */
	Preference mPheight;
	/** Custom width preference */
	Preference mPwidth;
	Button exitButton;
	ImageView exitImg;

    @Override
	public void onCreate(Bundle savedInstanceState) {
    	// Window features must be requested before content is set, so this call comes before
    	// super.onCreate and setContentView.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.rdplocal_setting_preference);
        setContentView(R.layout.rdp_setting_layout);
        getPreferenceManager().setSharedPreferencesMode(Context.MODE_PRIVATE);
        SharedPreferences preferences = getPreferenceManager().getSharedPreferences();

        // mPwidth and mPheight are still null at this point, so the resolution branch cannot
        // remove them yet; the layout listener below does that.
        initScreenSettings(preferences);

        // Register listener
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.rdp_setting);
        exitImg = findViewById(R.id.img_return);
        exitImg.setOnClickListener(listener_exit);

        final View mainView = (View) findViewById(R.id.rdp_setting_layout);
        ViewTreeObserver vto = mainView.getViewTreeObserver();
        // Runs on every layout pass, not just once, and removes width and height from
        // "screen_setting" whenever the resolution is not custom; once they are removed,
        // findPreference returns null for them and nothing further is removed.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mPwidth = (Preference) findPreference("bookmark.width");
		        mPheight = (Preference) findPreference("bookmark.height");
		        
		        ListPreference listPreference = (ListPreference) findPreference("bookmark.resolution");
		        listPreference.setSummary(listPreference.getEntry());
		        PreferenceGroup mScreenSetting = (PreferenceGroup) findPreference("screen_setting");
		        if (!listPreference.getValue().equalsIgnoreCase(getResources().getString(R.string.resolution_custom))) {
		            if (mPwidth != null)
		                mScreenSetting.removePreference(mPwidth);
		            if (mPheight != null)
		                mScreenSetting.removePreference(mPheight);
		        }
				
			}
		});
    }
    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate so that later preference changes no longer
        // reach this activity.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    private View.OnClickListener listener_exit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
    @Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
	        String key) {
        screenSettingsChanged(sharedPreferences, key);
    }

    /**
     * Initialize screen setting preferences.
     * 
     * @param settings
     */
    private void initScreenSettings(SharedPreferences settings) {
        screenSettingsChanged(settings,"bookmark.colors");
        screenSettingsChanged(settings,"bookmark.resolution");
        screenSettingsChanged(settings,"bookmark.width");
        screenSettingsChanged(settings,"bookmark.height");
        
        screenSettingsChanged(settings,"rdp_screenOrientation");
        screenSettingsChanged(settings,"bookmark.keyboardlayout");
        
        
    }

    /**
     * Screen setting preferences onChange.
     * 
     * @param key
     */
    private void screenSettingsChanged(SharedPreferences sharedPreferences,String key) {
    	ListPreference list = null;
    	// Keys with no preference on screen, such as width and height after removal, are skipped,
    	// so the casts below only ever see preferences that are present.
    	if(findPreference(key) == null){
    		return;
    	}
        if (key.equals("bookmark.colors")) {
            list = (ListPreference) findPreference(key);
            list.setSummary(list.getEntry());
        } else if (key.equals("bookmark.resolution")) {
            list = (ListPreference) findPreference(key);
            list.setSummary(list.getEntry());
            PreferenceGroup mScreenSetting = (PreferenceGroup) findPreference("screen_setting");
            // Choosing custom clears the screen and inflates it again from XML, which restores
            // width and height. The fresh preferences need their summaries, so the other keys are
            // refreshed. Resolution is not in that list, so the recursion stops after one level.
            if (list.getValue().equalsIgnoreCase(getResources().getString(R.string.resolution_custom))) {
                getPreferenceScreen().removeAll();
                addPreferencesFromResource(R.xml.rdplocal_setting_preference);
                ((ListPreference) findPreference(key)).setSummary(list.getEntry());
                for (String other : new String[] {"bookmark.colors", "bookmark.width", "bookmark.height",
                        "rdp_screenOrientation", "bookmark.keyboardlayout"}) {
                    screenSettingsChanged(sharedPreferences, other);
                }
            } else {
                // Not custom: hides width and height using the references captured by the layout
                // listener; before the first layout pass both are null and nothing is removed.
                if (mPwidth != null)
                    mScreenSetting.removePreference(mPwidth);
                if (mPheight != null)
                    mScreenSetting.removePreference(mPheight);
             }
            
        } else if (key.equals("bookmark.width")) {
            Preference wPref = (Preference) findPreference(key);
            // Shows the stored width, or 640 when none is stored, and height below defaults to
            // 480; both are read with getInt, so they must be stored as integers.
            wPref.setSummary(String.valueOf(sharedPreferences.getInt(key, 640)));
        } else if (key.equals("bookmark.height")) {
            Preference hPref = (Preference) findPreference(key);
            hPref.setSummary(String.valueOf(sharedPreferences.getInt(key, 480)));
            
        } else if (key.equals("bookmark.keyboardlayout")) {
        	list = (ListPreference) findPreference(key);
        	list.setSummary(list.getEntry());
        }else if (key.equals("rdp_screenOrientation")) {
        	list = (ListPreference) findPreference(key);
        	list.setSummary(list.getEntry());
        }
    }
}
