/* Stand-in for the SecID token app (another program, reached through the outside SDK
 * com.secure.sportal, which can't be had). The app's activity gets its answer in
 * onActivityResult, as from the real app: 36024 with totp_token / secid_username for
 * generateToken, 36023 with secid_errcode for authorizeApp (after confirming the QR code at the
 * gateway, as the app does). The token is a TOTP (RFC 6238,
 * SHA-1, 30 s, 6 digits) of the secret the stand-in was given; without one the app is missing
 * and the result is RESULT_CANCELED. */
package com.secure.sportal.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.secure.comm.net.SPHttpClient;

import java.net.HttpURLConnection;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LibSecIDSDKLite {
    public static final int REQUEST_TOKEN = 36024;
    public static final int REQUEST_AUTHORIZE = 36023;
    public static String secid_oem_package_name = "";

    private static String user;
    private static String secret;

    /** What the user set up in the SecID app: their name and the token secret (text). */
    public static void setAccount(String userName, String tokenSecret) {
        user = userName;
        secret = tokenSecret;
    }

    public static void generateToken(Activity activity, String host, int port, String unused, boolean unused2) {
        Intent data = null;
        if (secret != null) {
            data = new Intent().putExtra("totp_token", totp(secret, System.currentTimeMillis()))
                    .putExtra("secid_username", user);
        }
        answer(activity, REQUEST_TOKEN, data);
    }

    /** The SecID app confirms the QR code for its user at the gateway (the code's URL), then answers. */
    public static void authorizeApp(final Activity activity, String host, int port, String unused, final String qrcodeData,
                                    Object unused2, Object unused3) {
        if (secret == null) {
            answer(activity, REQUEST_AUTHORIZE, null);
            return;
        }
        new Thread(() -> {
            int err = -1;
            try {
                HttpURLConnection c = SPHttpClient.open(qrcodeData + (qrcodeData.contains("?") ? "&" : "?")
                        + "user=" + Uri.encode(user) + "&code=" + totp(secret, System.currentTimeMillis()));
                err = c.getResponseCode() == 200 ? 0 : c.getResponseCode();
            } catch (Exception e) {
                err = -1;
            }
            answer(activity, REQUEST_AUTHORIZE, new Intent().putExtra("secid_errcode", err));
        }).start();
    }

    public static String totp(String secretText, long nowMs) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretText.getBytes("UTF-8"), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(nowMs / 30000).array());
            int o = h[h.length - 1] & 0xf;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void answer(final Activity activity, final int request, final Intent data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, request, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
