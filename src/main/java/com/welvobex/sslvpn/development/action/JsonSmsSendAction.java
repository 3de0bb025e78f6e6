/*
 * Asks the server to send an SMS verification code and stores the server's reply code on the
 * SmsSend object. The request frame is a 4-byte tag, a 4-byte body length and a JSON body with
 * ticket, type and phone. One reply frame is read and the socket is then closed, so each call
 * needs a fresh connection.
 */
package com.welvobex.sslvpn.development.action;

import com.welvobex.sslvpn.development.model.SmsSend;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;
import com.secure.PLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class JsonSmsSendAction {
    /**
     * 
     * <p>短信验证码发送</p>
     * <p>
     * 此消息用于SAC请求SAS发送短信验证码
     * </p>
     * 
     * @param msg_sock
     * @param smsSend
     * @return
     * @throws SocketException
     * @throws Exception
     */
    
    public SmsSend msgSacSmsSend(Socket msg_sock, SmsSend smsSend)

    throws SocketException, Exception {
        
     
        
        // Preset to -1 so the caller's object shows failure if the socket is null or an I/O step
        // throws before the reply is read.
        int result = -1;
        smsSend.setResult(result);
        
        if (msg_sock == null)
            return null;

        
        OutputStream out = msg_sock.getOutputStream();
        InputStream in = msg_sock.getInputStream();
        

        final int SEND_BUF_SIZE = 1024;// 发送缓存大小
        int send_len = SEND_BUF_SIZE;
        int recv_len = 1024;
        byte[] send_buf = new byte[send_len];
        byte[] recv_buf = new byte[recv_len];

        JSONObject jsonObject = null;

        int json_data_len = 0;// json_data的长度
        HelpClass.intToBytes(MsgSacTag.SMS_SEND, send_buf, 0);
        // Overwritten right after the body is placed, with json_data_len minus the 8 header bytes.
        HelpClass.intToBytes(12, send_buf, 4);
        
        //声明一个jsonObject，然后把发送的jsonObject数据传进来
        jsonObject = new JSONObject();
        jsonObject.put("ticket", smsSend.getStringTicket());
        jsonObject.put("type", Integer.valueOf(smsSend.getSend_type()).intValue()); 
        jsonObject.put("phone", smsSend.getPhone());
        
        // The returned end offset counts the 8-byte header as well as the JSON body, which is why
        // it serves directly as the write length below.
        json_data_len = HelpClass.setJsonData(send_buf, 8, jsonObject);
        HelpClass.intToBytes(json_data_len - 8, send_buf, 4);
        
        out.write(send_buf, 0, json_data_len);
        out.flush();
        
        
        HelpClass.readFrame(in, recv_buf);
        int recvMesgId = HelpClass.bytesToInt(recv_buf, 0);
        PLog.d("Tag =" + Integer.toHexString(recvMesgId));
        PLog.d("Len = ", String.valueOf(HelpClass.bytesToInt(recv_buf, 4)));
        // The result code sits at offset 8 of the reply, after its tag and length fields.
        int scResult = HelpClass.bytesToInt(recv_buf, 8);
        result = scResult;
        smsSend.setResult(result);
        PLog.d("result = ", String.valueOf(result));
        
        if (out != null) {
            out.close();
        }

        if (in != null) {
            in.close();
        }

        if (msg_sock != null) {
            msg_sock.close();
        }
        
        return smsSend;
    }
}
