/*
 * Packs and unpacks a binary message layout: big-endian 4-byte integers, and strings or JSON text
 * that follow a 4-byte length and are padded to a 4-byte boundary. The set methods write a field
 * at an offset and return the offset of the next field. readFrame pulls one frame, an 8-byte
 * header plus its body, from a stream. Also converts between hex text and bytes, and formats an
 * int as a dotted IPv4 address.
 */
package com.welvobex.sslvpn.development.tool;

import android.text.TextUtils;

import com.secure.PLog;

import java.io.DataInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * common functions
 * 
 */
public class HelpClass {

    private HelpClass(){}

    /**
     * Writes value big-endian into bytes[offset] to bytes[offset+3]; for example, 0x01020304
     * becomes 01 02 03 04. bytesToInt reads it back.
     */
    public static void intToBytes(int value, byte[] bytes, int offset) {
        bytes[offset + 3] = (byte)(value & 0xFF);
        bytes[offset + 2] = (byte)((value >> 8) & 0xFF);
        bytes[offset + 1] = (byte)((value >> 16) & 0xFF);
        bytes[offset + 0] = (byte)((value >> 24) & 0xFF);
    }

    /**
     * Reads one reply frame into bytes: the tag and length, then the result and as much of the
     * body as bytes holds, however many reads the network takes. Throws EOFException when the
     * stream ends before that much has come. Returns the number of bytes read.
     */
    public static int readFrame(InputStream in, byte[] bytes) throws IOException {
        DataInputStream din = new DataInputStream(in);
        din.readFully(bytes, 0, 8);
        // The length in header bytes 4 to 7 is raised to at least 4 and capped at the space left
        // in bytes. With a 64-byte buffer, a declared length of 100 reads 56 body bytes, and a
        // declared length of 0 or less still reads 4.
        int len = Math.min(Math.max(bytesToInt(bytes, 4), 4), bytes.length - 8);
        din.readFully(bytes, 8, len);
        return 8 + len;
    }

    public static int bytesToInt(byte[] bytes, int offset) {
        int ret = 0;
        // The byte at offset is the most significant. The & 0xFF masks stop negative bytes from
        // sign-extending into the higher bits.
        ret = (bytes[offset + 3] & 0xFF) | (bytes[offset + 2] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF) << 16| (bytes[offset + 0] & 0xFF) << 24;
        return ret;
    }

    /**
     * Little-endian counterpart of bytesToInt: the byte at offset is the least significant, so 04
     * 03 02 01 decodes to 0x01020304.
     */
    public static int bytesToIntEx(byte[] src, int offset) {  
        int value;    
        value = (int) ((src[offset] & 0xFF) 
                | ((src[offset+1] & 0xFF)<<8) 
                | ((src[offset+2] & 0xFF)<<16) 
                | ((src[offset+3] & 0xFF)<<24)); 
        return value;
    } 

    /**
     * On an out-of-range length or any exception, returns a HelpData that this method has not
     * filled in. The text is decoded with the platform default charset, whereas getJsonData uses
     * UTF-8.
     */
    public static HelpData getStringData(byte[] bytes, int offset) {

        HelpData result = new HelpData();
        try{
            int strLen = bytesToInt(bytes, offset);
            //The place of bytes context, jump to offset+4
            offset += 4;
            if (strLen < 0 || strLen > bytes.length - offset) {
                return result;
            }

            byte[] valueBytes = new byte[strLen];
            System.arraycopy(bytes, offset, valueBytes, 0, strLen);
            String info = new String(valueBytes);

            result.setInfo(info);
            //jump to next data
            offset += strLen%4 != 0? (strLen/4+1)*4: strLen;
            result.setOffset(offset);

        }catch (Exception ex){
            //Do not need info
        }
        return result;
    }

    /**
     * Returns null for a bad length, an empty body, or text whose first value is not a JSON object
     * (the failed cast is caught). Unlike getStringData, it doesn't report the next offset.
     */
    public static JSONObject getJsonData(byte[] bytes, int offset) {
        JSONObject reJson = null;
        try{
            int strLen = bytesToInt(bytes, offset);
            //The place of bytes context, jump to offset+4
            offset += 4;
            if (strLen < 0 || strLen > bytes.length - offset) {
                PLog.e("jsondebug getJsonData error: invalid length " + strLen);
                return reJson;
            }

            byte[] valueBytes = new byte[strLen];
            System.arraycopy(bytes, offset, valueBytes, 0, strLen);
            String info = new String(valueBytes, "UTF-8");
            if(!TextUtils.isEmpty(info)){
                Object obj = new JSONTokener(info).nextValue();
                reJson = (JSONObject)obj;
            }

        }catch (Exception ex){
            PLog.e("jsondebug getJsonData error:"+ex.toString());
            ex.printStackTrace();
            //Do not need info
        }
        return reJson;
    }

    /**
     * Writes info to a fixed external-storage file, replacing any earlier content; errors are only
     * printed.
     */
    static void saveStringToSDcard(String info){
        String fileName = "/storage/emulated/0/jsondata.txt";
        try {
            FileWriter fw = new FileWriter(fileName);//SD卡
            fw.flush();
            fw.write(info);
            fw.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a length prefix and the UTF-8 bytes. For example, "abc" at offset 0 puts length 3 in
     * bytes 0 to 3 and the text in 4 to 6, then returns 8. An empty string returns offset+4 with
     * no padding. bytes must have room for 4 plus the padded length.
     */
    public static int setStringData(byte[] bytes, int offset, String info) {

        int retOffset = 0;
        byte[] valueBytes = new byte[2048];
        try{
            valueBytes = info.getBytes("UTF-8");
        }
        catch (Exception ex){
            PLog.d("setStringData setStringData ERROR："+ex.toString());
            ex.printStackTrace();
        }

        //set length after current offset
        HelpClass.intToBytes(valueBytes.length, bytes, offset);
        //jump to context
        offset += 4;
        retOffset = offset;
        if (valueBytes.length == 0)
            return retOffset;

        System.arraycopy(valueBytes, 0, bytes, offset, valueBytes.length);
        // The padding bytes are skipped, not zeroed, so they keep whatever the buffer already
        // held.
        offset += valueBytes.length%4 == 0? valueBytes.length: (valueBytes.length/4+1)*4;
        retOffset = offset;
        return retOffset;
    }

    /**
     * Uses the same layout as setStringData for jsonObj's text, always padding to a multiple of 4.
     * jsonObj must be non-null.
     */
    public static int setJsonData(byte[] bytes, int offset, JSONObject jsonObj) {

        byte[] valueBytes = null;
        try{
            valueBytes = jsonObj.toString().getBytes("UTF-8");
        }
        catch (Exception ex){
            PLog.d("jsondebug update json ERROR："+ex.toString());
        }

        //set length after current offset
        HelpClass.intToBytes(valueBytes.length, bytes, offset);
        //jump to context
        offset += 4;

        System.arraycopy(valueBytes, 0, bytes, offset, valueBytes.length);
        offset += valueBytes.length%4 == 0? valueBytes.length: (valueBytes.length/4+1)*4;
        return offset;
    }

    public static String intToIp(int i){
        return (i & 0xFF)+ "." + ((i >> 8) & 0xFF)+ "." + ((i >> 16) & 0xFF)+"." + ((i >> 24) & 0xFF);
    }

    /**
     * Each byte becomes a space and two lowercase hex digits, so {0x0A, 0xFF} gives " 0a ff" with
     * a leading space, and an empty array gives "".
     */
    public static String byte2hex(byte[] b) { 
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (java.lang.Integer.toHexString((int) b[n] & 0xFF));
            if (stmp.length() == 1)
                stmp = "0" + stmp;
            hs = hs + " " + stmp;
        }
        return hs;
    } 
    
    /**
     * Writes one byte per hex pair starting at bytes[offset] and returns the same array. An
     * odd-length string gets a leading "0", so "abc" writes 0x0A, 0xBC. A non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(byte[] bytes,int offset,String hex) 
    { 
        int len = hex.length();  
        if ((len % 2) == 1) {
            len++;
            hex = "0" + hex;
        } 
        String subStr = ""; 
        int j = 0;
        for (int i = 0; i < len; i = i + 2) { 
            subStr = hex.substring(i, i + 2); 
            bytes[offset+j] = hexToByte(subStr);  
            j++;
        } 
        
        return bytes;
    }  
    
    public static byte hexToByte(String ch)  
    { 
        // The cast wraps values from 0x80 to 0xFF to negative bytes; for example, "ff" gives -1.
        byte res = (byte) Integer.parseInt(ch, 16); 
        return res; 
    } 
}
