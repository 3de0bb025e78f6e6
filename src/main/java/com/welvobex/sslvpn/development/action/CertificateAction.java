/*
 * Opens a certificate-authenticated connection to the gateway in one of two ways.
 * SSL_Cert_ServerEx hands the certificate file to native code through SPLibBridge and lets
 * GatewayLink build the socket. SSL_Cert_Server builds a Java SSLContext from a key store on disk
 * and wraps a plain socket itself. Both either return a socket or throw.
 */
package com.welvobex.sslvpn.development.action;

import android.util.Base64;

import com.esg.common.base.log;
import com.secure.comm.utils.SPFileUtil;
import com.secure.sportal.gateway.GatewayLink;
import com.secure.sportal.jni.SPLibBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CertificateAction {
    /**
     * 证书信息协议
     */
    private static final String KEY_STORE_TYPE_P12 = "PKCS12";

    private static final String CLIENT_AGREEMENT = "SSL";    // 指定协议
    private static final String CLIENT_KEY_MANAGER = "X509";

    // 用于覆盖验证方法的数组，使其通过身份验证
    TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
    }};

    /**
     * When both path and passwd are given, the file bytes are Base64 encoded without line breaks
     * and passed to the native layer with the password and an SMX version derived from
     * smxAlgCipher. A nonzero return is thrown as a CertificateException with message
     * "ERROR_PASSW_OR_FILE", which CertificateThread reports as code 16. If either argument is
     * null, no certificate is loaded and the other createSocket overload is used.
     */
    public Socket SSL_Cert_ServerEx(String path, String passwd, String host, int port, String smxAlgCipher) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, UnrecoverableKeyException {
        String s64 = null;
        if(path != null && passwd != null){
            byte readData[] = SPFileUtil.readFile(path);
            s64 = Base64.encodeToString(readData, Base64.NO_WRAP);

            int ret = 0;
            ret = SPLibBridge.setSSLCertificate(s64, passwd, GatewayLink.getSSLSMXVersion(smxAlgCipher));
            if(ret != 0) {
                throw new CertificateException("ERROR_PASSW_OR_FILE");
            }
            return GatewayLink.createSocket(host, port, "", true);
        } else{
            return GatewayLink.createSocket(host, port, "", true, 2, null);
        }
    }


    /**
     * Loads the key store at path with passwd, which must unlock both the store and its private
     * key. It then builds a context whose key managers present that certificate and returns a
     * socket whose handshake has already completed.
     */
    public Socket SSL_Cert_Server(String path, String passwd, String host, int port) throws IOException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException, UnrecoverableKeyException {
        try {
            SSLContext sslContext = SSLContext.getInstance(CLIENT_AGREEMENT);
            //将各个Trust信任管理器和一个安全的随机数生成器作为参数传递到该类的init方法
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(CLIENT_KEY_MANAGER);
            KeyStore ks;
            String defaultType = KeyStore.getDefaultType();
            log.i("cert file name is " + path);
            // Only the file extension decides the type: "user.p12" opens as PKCS12, and "user.jks"
            // opens as the platform default type.
            if (path.endsWith(".pfx") || path.endsWith(".p12")) {
                log.i("cert file format is " + KEY_STORE_TYPE_P12 + ".");
                ks = KeyStore.getInstance(KEY_STORE_TYPE_P12);
            } else {
                log.i("cert file format is " + defaultType);
                ks = KeyStore.getInstance(defaultType);
            }


            FileInputStream is = new FileInputStream(new File(path));
            ks.load(is, passwd.toCharArray());
            is.close();
            keyManagerFactory.init(ks, passwd.toCharArray());
            // Null trust managers make the context fall back to the installed default ones when it
            // checks the server.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            Socket s = new Socket(host, (int) port);
            SSLSocket ss = null;
            if (s.isConnected()) {
                OutputStream outputstream = s.getOutputStream();
                // A single 0xfe byte goes out on the plain connection before the SSL layer is
                // wrapped around it, so the server receives it ahead of the handshake.
                outputstream.write(0xfe);
                outputstream.flush();
                // Setting autoClose to true means that closing the SSL socket also closes the
                // underlying plain socket.
                ss = (SSLSocket) ssf.createSocket(s, host, (int) port, true);
                log.d("send 0xfe ok");
            }
            ss.startHandshake();

            return ss;

        } catch (FileNotFoundException e) {
            // Each catch logs the stack trace and rethrows the same exception, so callers still
            // see the exact exception type.
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw e;
        } catch (KeyStoreException e) {
            e.printStackTrace();
            throw e;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            throw e;
        } catch (CertificateException e) {
            e.printStackTrace();
            throw e;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            throw e;
        }
    }

}
