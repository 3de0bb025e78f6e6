/* Stand-in for the outside SDK's native core (com.secure.sportal.jni, a native library that
 * can't be had): keeps the VPN address, the user data and the client certificate in memory,
 * encrypts strings with AES, and answers the app's commands. */
package com.secure.sportal.jni;

import android.content.Context;
import android.util.Base64;

import com.secure.comm.app.SPApplication;
import com.secure.sportal.entry.IPHost;
import com.secure.sportal.entry.SPLoadItem;
import com.secure.sportal.entry.SPMsgRspEmpty;
import com.secure.sportal.entry.SPServiceInfo;
import com.secure.sportal.entry.SPUserPolicy;
import com.secure.sportal.sdk.gesture.SPGestureControl;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

public class SPLibBridge {
    private static String vpnHost;
    private static int vpnPort;
    private static String sslsmxCipher = "";
    private static KeyManager[] clientKeys;
    private static String clientCertError;
    private static int userId = -1;
    private static Properties userProps = new Properties();
    private static List<SPServiceInfo> services = new ArrayList<>();
    private static List<IPHost> ipHosts = new ArrayList<>();
    private static SPUserPolicy policy;
    private static final Map<String, String> commands = new HashMap<>();

    /**
     * This stub keeps only the cipher name; the other three arguments are ignored.
     */
    public static void setSSLSMX(String cipher, String a, String b, String c) {
        sslsmxCipher = cipher == null ? "" : cipher;
    }

    /**
     * Takes the PKCS#12 file (Base64) and its password: 0 when it is a PKCS#12 file, -1 when it
     * is not one. A wrong password shows when the TLS connection is made (clientKeyManagers).
     */
    public static int setSSLCertificate(String p12Base64, String password, int smxVersion) {
        // In this stub the smxVersion argument is ignored.
        clientKeys = null;
        clientCertError = null;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(Base64.decode(p12Base64, Base64.NO_WRAP)), password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            clientKeys = kmf.getKeyManagers();
            return 0;
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException) {
                clientCertError = "PKCS12 key store mac invalid - wrong password or corrupted file.";
                return 0;
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The client certificate's keys for TLS; an IOException when its password was wrong. */
    public static KeyManager[] clientKeyManagers() throws IOException {
        if (clientCertError != null) throw new IOException(clientCertError);
        return clientKeys;
    }

    /** The current session: 0 while user data is set, -1 when nobody is logged in. */
    public static int getWhoami() {
        return userId >= 0 && !userProps.getProperty("ticket", "").isEmpty() ? 0 : -1;
    }

    /** "tools_probe_ipinfo": this device's own address. */
    public static SPMsgRspEmpty exeCmdEx(String cmd, JSONObject args) {
        SPMsgRspEmpty rsp = new SPMsgRspEmpty();
        try {
            // In this stub only this one command is answered; any other command gets _errcode "-1"
            // and nothing else.
            if (!"tools_probe_ipinfo".equals(cmd)) {
                rsp.json.put("_errcode", "-1");
                return rsp;
            }
            String ip = "";
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (a instanceof Inet4Address && (ip.isEmpty() || !a.isLoopbackAddress())) ip = a.getHostAddress();
                }
            }
            // In this stub the address comes from this device's own network interfaces, and
            // location and carrier are always left empty.
            rsp.json.put("_errcode", ip.isEmpty() ? "-1" : "0");
            rsp.json.put("public_ip", ip);
            rsp.json.put("location", "");
            rsp.json.put("carrier", "");
        } catch (Exception e) {
            try {
                rsp.json.put("_errcode", "-1");
            } catch (Exception ignored) {
                // unreachable: a plain put
            }
        }
        return rsp;
    }

    /**
     * In this stub a command is only recorded, replacing any earlier value stored under the same
     * name. The one exception is session_set_userdata with "{}", which also clears the user id and
     * properties.
     */
    public static void exeCmd(String cmd, String json, Object unused) {
        commands.put(cmd, json);
        if ("session_set_userdata".equals(cmd) && "{}".equals(json)) {
            userId = -1;
            userProps = new Properties();
        }
    }

    public static void setUserData(int id, Properties props, List<SPServiceInfo> svcList, List<IPHost> hosts,
                                   SPUserPolicy userPolicy, List<SPLoadItem> loads, Object unused) {
        userId = id;
        userProps = props;
        services = new ArrayList<>(svcList);
        ipHosts = new ArrayList<>(hosts);
        policy = userPolicy;
        SPGestureControl.setEnabled(userPolicy != null && userPolicy.gestureEnable);
    }

    public static List<SPServiceInfo> getServices() { return services; }

    /**
     * In this stub only the host and port are stored; the last two arguments are ignored.
     */
    public static void setVpnAddress(String host, int port, String unused, boolean fixedIp) {
        vpnHost = host;
        vpnPort = port;
    }

    public static void reInitLibrary(Context context, String unused) {
        // In this stub the context and the second argument are ignored.
        userId = -1;
        userProps = new Properties();
        services = new ArrayList<>();
        ipHosts = new ArrayList<>();
        clientKeys = null;
        commands.clear();
    }

    /** Deletes the secure workspace: the app's "vspace" folder. */
    public static void eraseVSpace() {
        if (SPApplication.getApp() == null) return;
        delete(new File(SPApplication.getApp().getFilesDir(), "vspace"));
    }

    static void delete(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) delete(k);
        f.delete();
    }

    /** AES-CBC with a key from the given text; output Base64 (IV first). "" when it fails. */
    public static String encryptString(boolean encrypt, String value, String key, String unused) {
        // In this stub the last argument is ignored.
        if (value == null || value.isEmpty()) return "";
        try {
            SecretKeySpec k = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8")), 0, 16, "AES");
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (encrypt) {
                byte[] iv = new byte[16];
                new SecureRandom().nextBytes(iv);
                c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
                byte[] enc = c.doFinal(value.getBytes("UTF-8"));
                byte[] all = new byte[16 + enc.length];
                System.arraycopy(iv, 0, all, 0, 16);
                System.arraycopy(enc, 0, all, 16, enc.length);
                return Base64.encodeToString(all, Base64.NO_WRAP);
            }
            byte[] all = Base64.decode(value, Base64.NO_WRAP);
            c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
