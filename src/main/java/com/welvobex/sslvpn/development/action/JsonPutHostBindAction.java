/*
 * Sends one host-binding request over an already connected socket and records the server's reply
 * code on the given PutHostBind. msgSacPutHostbind builds a frame of a 4-byte tag, a 4-byte body
 * length and a JSON body whose hb_list array comes from uploadHardID. It writes the frame, reads
 * one reply frame, then closes both streams and the socket, so each call needs a fresh connection.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.development.model.PutHostBind;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class JsonPutHostBindAction {

    public PutHostBind msgSacPutHostbind(Socket msg_sock, PutHostBind putHostbind)
            throws SocketException, Exception
            {
        // The result is set to -1 first, so the caller's object reads -1 when the socket is null
        // or when an I/O call throws before the reply is parsed.
        int result = -1;
        putHostbind.setResult(result);
        
        if (msg_sock == null) return null;
        
        OutputStream out = msg_sock.getOutputStream();
        InputStream in = msg_sock.getInputStream();
        

        int send_len = 1024;
        int recv_len = 1024;
        byte[] send_buf = new byte[send_len];
        byte[] recv_buf = new byte[recv_len];
        JSONObject jsonObject = null;
        int json_data_len = 0;
        
        HelpClass.intToBytes(MsgSacTag.PUT_HOSTBIND, send_buf, 0);
        // This length is overwritten once the JSON body has been placed and its size is known.
        HelpClass.intToBytes(20, send_buf, 4);
        
        //声明一个jsonObject，然后把发送的jsonObject数据传进来
        jsonObject = new JSONObject();
        jsonObject.put("ticket", putHostbind.getStringTicket());
        jsonObject.put("hostcheck_result", putHostbind.getHostcheck());
        jsonObject.put("remark", putHostbind.getDeviceRemarkList()); // 设备备注字符串
        jsonObject.put("hb_list", uploadHardID(putHostbind));
       
        // The returned value is used below as the number of bytes to write, so it is the end
        // offset of the body including the 8-byte header; the length stored at offset 4 is that
        // value minus 8.
        json_data_len = HelpClass.setJsonData(send_buf,8, jsonObject);

        
        HelpClass.intToBytes(json_data_len - 8, send_buf, 4);
        out.write(send_buf, 0, json_data_len);
        out.flush();

        HelpClass.readFrame(in, recv_buf);
        int recvMesgId = HelpClass.bytesToInt(recv_buf, 0);
        log.d("Tag " + Integer.toHexString(recvMesgId));
        log.d("Len " + String.valueOf(HelpClass.bytesToInt(recv_buf, 4)));
        // The reply carries its result code right after its tag and length, at offset 8.
        int scResult = HelpClass.bytesToInt(recv_buf, 8);
        result = scResult;
        
        putHostbind.setResult(result);
        log.d("result " + String.valueOf(result));
        
        if (out != null) {
            out.close();
        }

        if (in != null) {
            in.close();
        }

        if (msg_sock != null) {
            msg_sock.close();
        }
        return putHostbind;
    }
    
    /**
     * Builds the hardware ID array from one of two lists on the model, chosen by four GlobalApp
     * flags; the stored count, not the list size, bounds each loop, so the count must not exceed
     * the list's size or get throws.
     */
    private JSONArray uploadHardID(PutHostBind putHostBind){
        
        int availableCount;// 硬件ID数组长度
        JSONArray jsonArray = new JSONArray();

        if (GlobalApp.isOemJtyh() || GlobalApp.isOemCEIC() || GlobalApp.isOemBoe() || GlobalApp.isOemFJM()) {
           
            // 获取真实硬件ID的个数
            availableCount = putHostBind.getuId_hwAddress_count();
            // 获取硬件ID列表
            List<String> hardIDList = putHostBind.getuId_hwAddress_list();
            
            for(int i= 0;i<availableCount;i++){
                // 硬件ID 
                jsonArray.put(hardIDList.get(i));
            }
        } else {
            // 获取真实硬件ID的个数
            availableCount = putHostBind.getMac_hwaddr_count();
            // 获取硬件ID列表
            List<String> hardIDList = putHostBind.getMac_hwaddr_list();
            
            for(int i=0;i<availableCount;i++){
                jsonArray.put(hardIDList.get(i));
            }
        }
        
        
        return jsonArray;
    }
}
