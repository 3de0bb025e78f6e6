/*
 * Copies files and directory trees on local storage, and downloads a file over HTTPS into a local
 * file. The stream-to-file copy checks the shared flag UpdateManager.isCancelDownloadBG after
 * every read. If another thread sets that flag, a running download stops and the copy reports 1
 * instead of 0. The download method passes the connection's input stream into that copy.
 */
package com.welvobex.sslvpn.development.tool;

import com.welvobex.sslvpn.development.services.UpdateManager;
import com.secure.PLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 *
 * Tool for copy file & directory
 */
public class CopyDirectory {

    /**
     * Replaces des with a byte-for-byte copy of src, read in 5120-byte chunks, after deleting any
     * existing des. IOExceptions reach the caller.
     */
    public static void copyFile(final File src, final File des) throws IOException {
        if (des.exists()) {
            des.delete();
        }
        FileInputStream fis = new FileInputStream(src);
        BufferedInputStream bis = new BufferedInputStream(fis);
        FileOutputStream fos = new FileOutputStream(des);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte b[] = new byte[5120];
        int i;
        while ((i = bis.read(b)) != -1) {
            bos.write(b, 0, i);
        }
        bos.flush();
        bis.close();
        bos.close();
        fos.close();
        fis.close();
    }

    /**
     * Recursively mirrors sourceDir into targetDir, creating targetDir and its parents and
     * overwriting files through copyFile. sourceDir must be an existing readable directory, since
     * listFiles returns null otherwise.
     */
    public static void copyDirectiory(final String sourceDir, final String targetDir) throws IOException {
        (new File(targetDir)).mkdirs();
        File[] file = (new File(sourceDir)).listFiles();
        for (int i = 0; i < file.length; i++) {
            if (file[i].isFile()) {
                File sourceFile = file[i];
                File targetFile = new File(new File(targetDir).getAbsolutePath() + File.separator + file[i].getName());
                copyFile(sourceFile, targetFile);
            }
            if (file[i].isDirectory()) {
                // Subdirectory paths are joined with "/" while files use File.separator; on
                // Android both are "/".
                String dir1 = sourceDir + "/" + file[i].getName();
                String dir2 = targetDir + "/" + file[i].getName();
                copyDirectiory(dir1, dir2);
            }
        }
    }

    /*
     *
     * 从服务器端下载安装包,保存到本地
     * @param path 下载路径
     * @param fileName 文件名称
     * @return 0 when done, 1 if cancelled, -1 on I/O error, -2 if the server did not answer 200
     * @throws Exception
     */
    public static int downFileFromServer(String path, String fileName) throws Exception {
        int res = -1;
        File file = new File(fileName);
        URL url = new URL(path);
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        // The value is in milliseconds, a 30-second connect limit.
        conn.setConnectTimeout(30 * 1000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Only HTTP 200 leads to the copy; any other status returns -2 without reading the body.
        // Connection failures come out of getResponseCode as exceptions, not as a return code.
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            res  = copyFile(is, file);
        } else {
            res = -2;
        }

        return res;
    }

    /**
     * 将输入流中的数据拷贝至文件中，并关闭相应IO流接口
     *
     * @param is 数据输入流
     * @param file 文件
     * @return 0 when done, 1 if the download was cancelled, -1 on I/O error
     */
    public static int copyFile(InputStream is, File file) {
        // Stays -1 if the file can't be opened or any read or write throws. It becomes 0 or 1 only
        // after all streams close normally.
        int res = -1;
        PLog.d("file name = " + file.getName());
        Boolean isBreak = false;
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return res;
        }
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        byte b[] = new byte[5120];
        int i;
        try {
            while ((i = is.read(b)) != -1) {
                // The flag is checked after each read and before its write. If it is seen after
                // the third read, only the first two chunks, at most 10240 bytes, stay in the file
                // and 1 is returned.
                if(!UpdateManager.isCancelDownloadBG) {
                    bos.write(b, 0, i);
                } else {
                    PLog.d("Break copyFile function loop!");
                    isBreak = true;
                    break;
                }
            }
            bos.flush();
            bos.close();
            fos.close();
            is.close();

            res = isBreak?1:0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        PLog.d("exit copyFile function! res = " + res);
        return res;
    }
}
