/*
 * Shows an image served by the gateway at the host and port held in PublicData.userData, and uses
 * Volley only when the static bitmap cache is empty. Loading takes two steps: a GET to png.php
 * whose body is ignored, then, only if that succeeds, an image request for apk.png. A successful
 * image response fills the process-wide cache, so later openings of the screen show it without
 * network traffic. The static counter limits how many times the image is requested. The request
 * queue is created only on the network path and is stopped in onDestroy.
 */
package com.welvobex.secmobi.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welvobex.secmobi.utils.Language;
import com.welvobex.sslvpn.R;
import com.welvobex.sslvpn.development.tool.PublicData;
import com.secure.PLog;

public class TwoDimensionCodeActivity extends Activity {

    /**
     * Shared by all instances for the life of the process. In this class it is written only by the
     * image success listener, so a failed load leaves it null and the next opening tries the
     * network again.
     */
    public static Bitmap TwoDimensionCodeBtimap = null;
    private RequestQueue mQueue = null;
    ImageView codeImg = null;
    private String addrPort = null;
    private String phpUrl=null;
    private String imgUrl=null;
    /**
     * Counts image requests, not retries. It is raised before each request and a failure retries
     * while it is 3 or less, so attempts run with 1, 2, 3 and 4 and the fourth failure ends it:
     * four requests at most.
     */
    static int retry = 0;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Language.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_two_dimension_code);
        codeImg = findViewById(R.id.code_img);
        ImageView back = findViewById(R.id.dimension_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(PublicData.userData != null) {
            addrPort = PublicData.userData.getIp() + ":" + PublicData.userData.getPort();
        }
        phpUrl = "https://" + addrPort + "/fw/png.php";
        imgUrl = "https://" + addrPort + "/fw/images/apk.png";
        // On a cache hit mQueue is never created, which is why onDestroy checks it for null.
        if(TwoDimensionCodeBtimap != null) {
            PLog.d("load TwoDimensionCode in cache");
            codeImg.setImageBitmap(TwoDimensionCodeBtimap);
        } else {
            PLog.d("load TwoDimensionCode from gateway: " + phpUrl);
            mQueue = Volley.newRequestQueue(this);
            retry = 0; // each opening gets its own attempts
            loadTwoDimensionCodeByVolley(phpUrl, imgUrl);
            mQueue.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (mQueue != null) {
            mQueue.stop(); // its dispatcher threads end with the screen
        }
        super.onDestroy();
    }

    /**
     * A failure of this first request is only logged: it is not retried, and the image request is
     * never made.
     */
    private void loadTwoDimensionCodeByVolley(String url, final String pic_url) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        PLog.d("initTwoDimensionCodeByVolley StringRequest ok:" + response);
                        getTwoDimensionCodeByVolley(pic_url);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        PLog.d("initTwoDimensionCodeByVolley StringRequest error: " + error.toString());
                    }
                });
        mQueue.add(request);
    }

    private void getTwoDimensionCodeByVolley(final String url) {
        retry++;
        PLog.d("times: " + retry + ", getTwoDimensionCodeByVolley url : " + url);
        ImageRequest imageRequest = new ImageRequest(
                url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // Volley delivers listeners on the main thread, so the view can be set
                        // here directly.
                        TwoDimensionCodeBtimap = response;
                        codeImg.setImageBitmap(TwoDimensionCodeBtimap);
                    }
                }, 0, 0, Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if(retry <= 3) {
                            PLog.e("get TwoDimensionCode error, retry...");
                            getTwoDimensionCodeByVolley(url);
                        } else {
                            PLog.e("get TwoDimensionCode error, retryed 3 times, return.");
                        }
                    }
                });
        mQueue.add(imageRequest);
    }
}
