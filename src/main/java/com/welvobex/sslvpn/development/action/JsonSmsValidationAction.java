/*
 * Asks the server to check an SMS code the user entered, sending ticket, a fixed type and
 * rand_pass as a JSON body framed by a 4-byte tag and a 4-byte length. The reply code is stored on
 * the SmsValidation object. One reply frame is read and the socket is then closed, so the socket
 * cannot be reused after the call.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.SmsValidation;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class JsonSmsValidationAction {
    
   /**
    * Sent as the type field on every validation request; no per-call type is read from the model.
    */
   final static int SEND_TYPE = 1;// 发送类型
    /**
     * 
     * <p>验证短信验证码</p>
     * <p>此消息用于SAC请求SAS验证短信验证码</p>
     *
     * @param msg_sock
     * @param smsValidation
     * @return
     * @throws SocketException
     * @throws Exception
     */
    
    public SmsValidation msgSacSmsValidation(Socket msg_sock, SmsValidation smsValidation)
            throws SocketException, Exception{
        // Preset so that a null socket, or an exception before the reply is parsed, leaves the
        // object at -1.
        int result = -1;
        smsValidation.setResult(result);
        
        if (msg_sock == null) return null;
        
        OutputStream out = msg_sock.getOutputStream();
        InputStream in = msg_sock.getInputStream();
        
        
        final int SEND_BUF_SIZE = 1024;// 发送缓存大小
        int send_len = SEND_BUF_SIZE;
        int recv_len = 1024;
        byte[] send_buf = new byte[send_len];
        byte[] recv_buf = new byte[recv_len];
        
        JSONObject jsonObject = null;
        
        int json_data_len = 0;// json_data的长度
        HelpClass.intToBytes(MsgSacTag.SMS_VALIDATION, send_buf, 0);
        HelpClass.intToBytes(12, send_buf, 4);
        
        //声明一个jsonObject，然后把发送的jsonObject数据传进来
        jsonObject = new JSONObject();
        jsonObject.put("ticket", smsValidation.getStringTicket());
        
        log.d("smslog sms Validation Send_type:" + SEND_TYPE);
        jsonObject.put("type", SEND_TYPE);
        log.d("smslog sms Validation Rand_pass set");
        jsonObject.put("rand_pass",smsValidation.getRand_pass());

        // Returns the end offset of the JSON body, header included, which is both the write length
        // and, minus 8, the length written at offset 4 over the initial 12.
        json_data_len = HelpClass.setJsonData(send_buf, 8, jsonObject);
        
        HelpClass.intToBytes(json_data_len - 8, send_buf, 4);
        out.write(send_buf, 0, json_data_len);
        out.flush();
        
        HelpClass.readFrame(in, recv_buf);
        int recvMesgId = HelpClass.bytesToInt(recv_buf, 0);
        log.d("Tag " + Integer.toHexString(recvMesgId));
        log.d("Len " + HelpClass.bytesToInt(recv_buf, 4));
        // The reply's result code is read at offset 8, after the tag and length, and is logged in
        // hex.
        int smsResult = HelpClass.bytesToInt(recv_buf, 8);
        log.d("result " + Integer.toHexString(smsResult));
        result = smsResult;
        smsValidation.setResult(result);
        
        if (out != null) { out.close();}
        if (in != null) {in.close();}
        if (msg_sock != null) {msg_sock.close();}
        
        return smsValidation;
    }
}
