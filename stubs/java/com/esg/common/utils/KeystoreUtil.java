/* Replacement for the outside library com.esg.common (not available from any registry):
 * AES encryption of short texts with a key kept in the app's private storage. */
package com.esg.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class KeystoreUtil {
    private static KeystoreUtil instance;
    private final SecretKeySpec key;

    private KeystoreUtil(Context context) {
        SharedPreferences sp = context.getSharedPreferences("esg_keystore", Context.MODE_PRIVATE);
        String k = sp.getString("k", null);
        if (k == null) {
            byte[] raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            k = Base64.encodeToString(raw, Base64.NO_WRAP);
            sp.edit().putString("k", k).commit();
        }
        key = new SecretKeySpec(Base64.decode(k, Base64.NO_WRAP), "AES");
    }

    public static synchronized KeystoreUtil getInstance(Context context) {
        if (instance == null) instance = new KeystoreUtil(context.getApplicationContext());
        return instance;
    }

    public String encrypt(String plain) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] enc = c.doFinal(plain.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + enc.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(enc, 0, all, iv.length, enc.length);
            return Base64.encodeToString(all, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public String decrypt(String text) {
        try {
            byte[] all = Base64.decode(text, Base64.NO_WRAP);
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, 12));
            return new String(c.doFinal(all, 12, all.length - 12), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
