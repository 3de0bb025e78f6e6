/*
 * Recursively scans external storage when created, lists each certificate file found as its name
 * above its folder, and returns the tapped file as the activity result. The list and certFiles
 * share one order, so a row's position indexes the file.
 */
package com.welvobex.sslvpn.development.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvobex.sslvpn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick a certificate file (.p12 / .pfx) from the device's storage and returns its
 * path ("certfilepath") and name ("certfileName"). Back returns nothing.
 */
public class ApplyCertActivity extends Activity {

	/**
	 * The root is depth 0; a file in root/a/b/c/d is found at depth 4, but nothing one level
	 * deeper.
	 */
	private static final int MAX_DEPTH = 4;
	/**
	 * Filled once in onCreate; the list is not refreshed while the screen stays open.
	 */
	private final List<File> certFiles = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_cert);
		findViewById(R.id.cert_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The scan runs synchronously before the list is shown.
		findCertFiles(Environment.getExternalStorageDirectory(), 0);
		List<String> names = new ArrayList<String>();
		for (File f : certFiles) {
			names.add(f.getName() + "\n" + f.getParent());
		}
		ListView list = findViewById(R.id.cert_file_list);
		// With no certificate found, the empty view is shown in place of the list.
		list.setEmptyView(findViewById(R.id.cert_empty));
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = certFiles.get(position);
				Intent data = new Intent();
				// The full path and the bare name are both returned under the keys the caller
				// reads.
				data.putExtra("certfilepath", f.getAbsolutePath());
				data.putExtra("certfileName", f.getName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void findCertFiles(File dir, int depth) {
		// listFiles gives null for an unreadable folder, which is treated like an empty one.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null || depth > MAX_DEPTH) {
			return;
		}
		for (File f : files) {
			// Lower-casing with Locale.US matches ".P12" or ".PFX" too and keeps the test
			// independent of the device language.
			String name = f.getName().toLowerCase(Locale.US);
			if (f.isDirectory()) {
				findCertFiles(f, depth + 1);
			} else if (name.endsWith(".p12") || name.endsWith(".pfx")) {
				certFiles.add(f);
			}
		}
	}
}
