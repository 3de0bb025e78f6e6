/*
 * Lets the user tick local apps in a grid and saves the ticked ones to the private "local_app"
 * preferences. LocalAppGridView fills the grid and is given those preferences. The save icon runs
 * add_app_display, which empties the file, writes true under each ticked key and closes.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvobex.secmobi.model.LocalAppGridView;
import com.welvobex.sslvpn.R;

import java.util.Map;

public class LocalAppChoiceActivity extends Activity {
	private static final String LOG = "LocalAppChoiceActivity";
	private TextView title;
	private Map<String, Boolean> appChecked = null;
	
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	private LocalAppGridView appGridView;
	GridView gView;
	private ImageView imgSave = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_local_app_choice);
        
        this.imgSave = this.findViewById(R.id.img_title_right);
		this.imgSave.setVisibility(View.VISIBLE);
		this.imgSave.setImageResource(R.drawable.icon_save);
		this.imgSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_app_display();
			}
		});
		
		title = this.findViewById(R.id.title_text);
		title.setText(R.string.title_local_app);
        
        gView = findViewById(R.id.local_app_gView);
        sp = getSharedPreferences("local_app", MODE_PRIVATE);
		editor=sp.edit();
		appGridView = new LocalAppGridView(null, gView, getApplicationContext(), sp, false);
    }
	
	
	private void add_app_display() {
        	// Clears and commits first, so apps that were unticked are removed even when nothing
        	// stays ticked.
        	editor.clear();
        	editor.commit();

        	appChecked = appGridView.getAppListMap();
        	int count=0;
        	// Only entries with true are written; false keys are left out rather than stored as
        	// false.
        	for(Map.Entry<String, Boolean> page:appChecked.entrySet()) {
                 String key = page.getKey();
                 boolean value = page.getValue();
                 if(value==true) {
            	   	 editor.putBoolean(key, value);
            	   	 count++;
             }
        	}
        	// The second commit is skipped when nothing was ticked, which leaves the file empty
        	// from the first commit.
        	if(count!=0) {
        		editor.commit();
        	}
        	Log.e(LOG, "saved "+count+" apps check status.");
        	finish();
	}

}
