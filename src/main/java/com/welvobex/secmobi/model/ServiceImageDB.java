/*
 * Stores named bitmaps as PNG blobs in a single SQLite table and keeps the last downloaded icon
 * configuration text in the "icon_config" preferences. compareIconConfig fetches the remote
 * configuration, either through SPHttpClient for the GM OEM or through getInputStreamByUrl and
 * getIconConfigString. It reports whether the trimmed text differs from the stored copy and saves
 * the new text when it does. addBitmap stores an image only if queryImage finds no row with that
 * name.
 */
package com.welvobex.secmobi.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.secure.comm.net.SPHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class ServiceImageDB extends SQLiteOpenHelper{
	private static final String ICON_CONFIG_FILE = "icon_config";
	private static final String ICON_CONFIG_VALUE = "icon_config_value";
	private static final String TABLE_NAME = "service_image";
	private static final int VERSION = 1;
	private static final String IMAGE_NAME = "image_name";
	private static final String IMAGE_RESOURCE = "image_resource";
	private static ServiceImageDB mInstance;
	private SharedPreferences sharedP;
	private SharedPreferences.Editor editor;
	public static synchronized ServiceImageDB getInstance(Context ctx) {
		if (mInstance == null){
			// Built from the application context, so the singleton holds no reference to an
			// Activity.
			mInstance = new ServiceImageDB(ctx.getApplicationContext(),
					null, null, 0);
		}
		

		return mInstance;
	}

	public ServiceImageDB(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// The name and version arguments are ignored; the database is always named after
		// TABLE_NAME and opened at VERSION.
		super(context, TABLE_NAME, factory, VERSION);
		sharedP = context.getSharedPreferences(ICON_CONFIG_FILE, Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		String CREATE_TABLE = "create table "+TABLE_NAME+" ("+IMAGE_NAME+" TEXT, "+IMAGE_RESOURCE+" BLOB);";
		
		log.d("ServiceImageDB create table " + TABLE_NAME + ".db => " + CREATE_TABLE);
		try {
				db.execSQL(CREATE_TABLE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty, so raising VERSION would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	/**
	 * Accepts every hostname; getInputStreamByUrl sets it on an HTTPS connection.
	 */
	private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() { 
        @Override 
        public boolean verify(String hostname, SSLSession session) { 
                return true; 
        } 
	}; 		
	
    /**
     * Replaces HttpsURLConnection's process-wide default socket factory each time it is called;
     * errors are only logged.
     */
    public static void trustAllHosts() {  
        // Create a trust manager that does not validate certificate chains  
        // Android use X509 cert  
        TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {  
                        return new java.security.cert.X509Certificate[] {};  
                }  
  
                public void checkClientTrusted(X509Certificate[] chain,  
                                String authType) throws CertificateException {
                	log.i("checkClientTrusted");
                }

                public void checkServerTrusted(X509Certificate[] chain,
                                String authType) throws CertificateException {
                	log.i("checkServerTrusted");
                }  
        } };  
  
        // Install a TLS context with the platform's trust managers (trustAllCerts is not used)
        try {  
                SSLContext sc = SSLContext.getInstance("TLS");  
                sc.init(null, null, new SecureRandom()); // the platform's trust managers check the server
                HttpsURLConnection.setDefaultSSLSocketFactory(sc  
                                .getSocketFactory());  
        } catch (Exception e) {
        	log.e("ERROR " + e.getMessage());
        }  
    } 	

    /**
     * Returns an open stream for the URL, or null if the URL is malformed or the connection fails;
     * the caller must close the stream.
     */
    public InputStream getInputStreamByUrl(String iconUri)
	{
    	
		URL url = null;
		InputStream mInputStream = null;
		log.e("icon url is " + iconUri);
		try
		{
			
			url = new URL(iconUri);
			
				trustAllHosts();
				
				// The protocol test ignores case, so "HTTPS" is treated the same as "https".
				if(url.getProtocol().toLowerCase().equals("https")){ 
					HttpsURLConnection httpsuRLConnection = (HttpsURLConnection) url.openConnection();
					httpsuRLConnection.setHostnameVerifier(DO_NOT_VERIFY);
				} else { 
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				}
				HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
				mInputStream = urlconn.getInputStream();
			
		}catch(Exception e)
		{          
			e.printStackTrace();
		}
		
		return mInputStream;
	}
    
    /**
     * Decodes the stream as GBK and ends every line with "\n", so "a\r\nb" becomes "a\nb\n". On an
     * IOException it returns the text read so far. The stream is left open.
     */
    public static String getIconConfigString(InputStream in) {

		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(in, "gbk");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		BufferedReader bReader = new BufferedReader(reader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = bReader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {

			e.printStackTrace();
		}
		return sb.toString();
	}
    
    /*compare remote icon config with the stored one, return  1 is changed, return 0 is same, return -1 is error**/
    public int compareIconConfig(String iconUrl)
    {
    	String newFile = null;
    	InputStream inputStream = null;
    	int is_diff = 0;
    	
    	// The GM OEM path fetches the page text directly and opens no stream, so nothing is closed
    	// at the end.
    	if(GlobalApp.isOemGM())
    	{
    		log.d("oem gm get ServiceImageConfig url is " + iconUrl);
    		newFile = SPHttpClient.getPage(iconUrl);
    		
    	}else
    	{
	    	inputStream = getInputStreamByUrl(iconUrl);
	    	if (inputStream == null) {
	    		log.e("getInputStreamByUrl error\n");
	    		// Returns -1 only on this non-GM path, when the stream could not be opened.
	    		return -1;
	    	}
	    	newFile = getIconConfigString(inputStream);
    	}
    	
    	// When nothing is stored yet, the literal "null" is compared, so any other remote text
    	// counts as changed.
    	String oldFile = sharedP.getString(ICON_CONFIG_VALUE, "null");

    	log.d("icon config_local is " + oldFile + "\n" + "icon config_remote is " + newFile);
    	
		// Trimming ignores leading and trailing whitespace: a stored "v1\n" and a remote "v1"
		// compare equal, which gives 0.
		if (oldFile.trim().compareTo(newFile.trim()) == 0) {
			log.d("gateway icon config file is not changed");
			is_diff = 0;
		} else {
			log.d("gateway icon config file is changed");
			is_diff = 1;
			
			// The new text replaces the stored copy, so the next call compares against it.
			editor = sharedP.edit();
			editor.remove(ICON_CONFIG_VALUE);
			editor.putString(ICON_CONFIG_VALUE, newFile);
			editor.commit();
			
		}
		if (inputStream != null)
	    	{
				try
				{
					inputStream.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
	    	}

		return is_diff;
    }

	/**
	 * Returns 0 when the name already exists, otherwise the new row id, or -1 if the insert fails;
	 * synchronized so that two callers cannot both pass the duplicate check.
	 */
	public synchronized long addBitmap(String imageName, Bitmap bitmap) {
		long result = 0;
		if (queryImage(imageName) != null) {
			log.e(imageName + " already added in database");
			return 0;
		}
			
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(IMAGE_NAME, imageName);
		values.put(IMAGE_RESOURCE, converBitmap2Byte(bitmap));
		result = db.insert(TABLE_NAME, null, values);
		
		return result;
	}

	/**
	 * Removes every row but keeps the table.
	 */
	public void delect_all() {
		SQLiteDatabase db = getWritableDatabase();
		String delete_all = "delete from "+TABLE_NAME+";";
		log.d("clean table " + delete_all);
		db.execSQL(delete_all);

	}
	
	public Bitmap queryImage(String imageName) {
		Bitmap image = null;
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		String sql = "select * from "+TABLE_NAME+" where image_name=?";
		try {
			cursor = db.rawQuery(sql, new String[] { imageName });

			// Only the first matching row is decoded, because the loop body returns on its first
			// pass.
			if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {

				do {
					byte[] img = cursor.getBlob(cursor.getColumnIndex(IMAGE_RESOURCE));
					
					BitmapFactory.Options mOptions = new BitmapFactory.Options();
					// A sample size of 2 halves each dimension, so a 200x100 image decodes to
					// 100x50.
					mOptions.inSampleSize = 2;
					
					image = BitmapFactory.decodeByteArray(img, 0, img.length,mOptions);
					cursor.close();
					return image;
				} while (cursor.moveToNext());
			}
			
			if (cursor != null) cursor.close();
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		// Null when no row matches or when decoding throws.
		return null;
	}

	public byte[] converBitmap2Byte(Bitmap bitmap) {

		ByteArrayOutputStream baos =  new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] mBytes = baos.toByteArray();
		return mBytes;
	}

}
