/*
 * Lists the files in one directory on external storage whose names end in either of two given
 * suffixes. The result is shaped as rows of key/value maps for a list view: name, path, size and
 * formatted modification time. Nothing is read while external storage is not mounted.
 */
package com.welvobex.sslvpn.development.tool;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;

import com.esg.common.base.log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * sdcard管理类
 */
public class SdcardManagement {
	
	public SdcardManagement(){}
	
	/**
	 * 搜索指定后缀文件
	 * @param suffix 后缀
	 * @param file 文件类
	 * @return ArrayList<HashMap<String, Object>> 用于listview绘图数据源
	 */
	public ArrayList<HashMap<String, Object>> searchFile(Context context,String suffix,String newSuffix,File file)
	{
		// Never returns null. An unmounted card, an empty directory, or a path that is not a
		// directory all give an empty list.
		ArrayList<HashMap<String, Object>> lstVFileInfo = new ArrayList<HashMap<String, Object>>();
		// 判断SD卡是否存在
		boolean isSdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSdcardExist) {
			log.d("searchFile Log: mount Sdcard.");
			// Only direct children are scanned, and subdirectories are skipped, not searched.
			File[] files = file.listFiles();
			HashMap<String, Object> map = null;
			if(files!=null && files.length>0)
			{
				int second = files.length;
				log.d("searchFile Log: Sdcard not null");
				// Walks from the last entry to the first, so rows come out in the reverse of
				// listFiles order.
				while(second>0)
				{
					File _file = files[second-1];
					if (_file.isFile()) {
						try {
							// endsWith is case-sensitive, so each suffix is tried as given, in
							// lower case and in upper case. With ".pfx", both "a.pfx" and "a.PFX"
							// match, but "a.Pfx" does not.
							boolean isCdfFile=(
									_file.getName().endsWith(suffix) || 
									_file.getName().endsWith(suffix.toLowerCase()) || 
									_file.getName().endsWith(suffix.toUpperCase()))
									|| (_file.getName().endsWith(newSuffix) || 
										_file.getName().endsWith(newSuffix.toLowerCase()) || 
										_file.getName().endsWith(newSuffix.toUpperCase()));
							
							
							if (isCdfFile) {//文件后缀与任一指定后缀匹配
								map = new HashMap<String, Object>();
								map.put("fileName", _file.getName());
								map.put("filePath", _file.getPath());
								// Stored as a Long byte count.
								map.put("fileSize", _file.length());
								// A numeric date with year and time, formatted for the device's
								// locale.
								String date = DateUtils.formatDateTime(context, _file.lastModified(), 
										   DateUtils.FORMAT_SHOW_DATE | 
										   DateUtils.FORMAT_SHOW_TIME | 
										   DateUtils.FORMAT_SHOW_YEAR |
										   DateUtils.FORMAT_NUMERIC_DATE);

								log.d("date="+date);
								map.put("fileTime", date);
								lstVFileInfo.add(map);
								map = null;
							}
						} catch (Exception e) {
							// A failure on one file is logged and skipped, and the scan continues
							// with the next entry.
							log.e("searchFile Error:"+e.toString());
						}
					}
					second--;
				}
			}
			else
			{
				log.e("searchFile Log: Sdcard is null");
			}
		}
		else
		{
			log.e("searchFile Error: unmount Sdcard.");
		}
		return lstVFileInfo;
	}
	
	
}
