/*
 * Sends a password change request and stores the server's reply code on the UpdatePassword object.
 * The request carries ticket, user name, user type, authentication server id, old and new
 * passwords and emark. The frame is a 4-byte tag, a 4-byte length and a JSON body. One reply is
 * read and checked against the request's tag, and the socket is closed on both the failure and the
 * success return.
 */
package com.welvobex.sslvpn.development.action;

import com.esg.common.base.log;
import com.welvobex.sslvpn.development.model.UpdatePassword;
import com.welvobex.sslvpn.development.tool.HelpClass;
import com.welvobex.sslvpn.development.tool.MsgSacTag;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import org.json.JSONObject;

@SuppressWarnings("javadoc")
public class JsonUpdatePasswordAction {
    /**
     * 修改密码
     *
     * @param msg_sock
     * @param updatePassWord
     * @return
     * @throws SocketException
     * @throws Exception
     */

    public UpdatePassword msgSacUpdatePassword(Socket msg_sock, UpdatePassword updatePassWord)
            throws SocketException, Exception {

        // Preset to -1 so a null socket, or an exception before the reply, leaves the object
        // marked as failed.
        int result = -1;
        updatePassWord.setResult(result);

        if (msg_sock == null) return null;
        
        OutputStream out = msg_sock.getOutputStream();
        InputStream in = msg_sock.getInputStream();
       
        // The send buffer here is only 256 bytes, so the framed JSON body, passwords included,
        // must fit in it.
        final int SEND_BUF_SIZE = 256; // 发送缓存大小

        int send_len = SEND_BUF_SIZE;
        int recv_len = 1024;
        byte[] send_buf = new byte[send_len];
        byte[] recv_buf = new byte[recv_len];

        JSONObject jsonObject = null;

        int json_data_len = 0;// json_data的长度
        
        HelpClass.intToBytes(MsgSacTag.UPDATE_PASSWD_JSON, send_buf, 0);
        // Replaced before sending by the body length, json_data_len minus the 8 header bytes.
        HelpClass.intToBytes(4, send_buf, 4);
        // 声明一个jsonObject，然后把发送的jsonObject数据传进来
        jsonObject = new JSONObject();
        jsonObject.put("ticket",updatePassWord.getStringTicket());
        
        String userName = updatePassWord.getUserName();
        jsonObject.put("username",userName);
        log.d("userName=" + userName);
        
        int userType = updatePassWord.getUserType();
        jsonObject.put("usertype",userType);
        log.d("usertype=" + userType);
        
        int authser_id = updatePassWord.getAuthser_id();
        jsonObject.put("authserid",authser_id);
        log.d("authserid=" + authser_id);

        jsonObject.put("old_pass", updatePassWord.getPassword_old());
        jsonObject.put("new_pass",updatePassWord.getPassword_new());
        jsonObject.put("emark", updatePassWord.emark);
        
        json_data_len = HelpClass.setJsonData(send_buf,8, jsonObject);

        HelpClass.intToBytes(json_data_len - 8, send_buf, 4);
        out.write(send_buf, 0, json_data_len);
        out.flush();

        // The byte count from readFrame is kept here and feeds the result check below.
        int bytes = HelpClass.readFrame(in, recv_buf);
        int recvMesgId = HelpClass.bytesToInt(recv_buf, 0);
        log.d("Tag " + recvMesgId);
        log.d("Len " + HelpClass.bytesToInt(recv_buf, 4));
        int scResult = HelpClass.bytesToInt(recv_buf, 8);
        // readFrame throws when the stream ends before the result, so bytes is never 0 here.
        result = (bytes <= 0) ? -1 : scResult;
        // 应答的消息ID(去掉错误标志位)必须与请求一致
        result = ((recvMesgId & 0x7fffffff) == MsgSacTag.UPDATE_PASSWD_JSON) ? result : -1;
        // By this point a reply tag such as 0x80000000 | UPDATE_PASSWD_JSON has kept its result,
        // while any other tag has forced -1 even when offset 8 held 0.
        updatePassWord.setResult(result);
        log.d("result " + result);

        // A nonzero result, including -1 from a tag mismatch, returns early after closing; the
        // success path below closes the same resources.
        if (result != 0) {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            if (msg_sock != null) {
                msg_sock.close();
            }
            return updatePassWord;
        }
        
        
        if (out != null) {
            out.close();
        }

        if (in != null) {
            in.close();
        }

        if (msg_sock != null) {
            msg_sock.close();
        }
        
        return updatePassWord;
    }
}
