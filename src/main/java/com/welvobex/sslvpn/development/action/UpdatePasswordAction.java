/*
 * Sends a password-change request in a binary layout and stores the server's result code in the
 * passed UpdatePassword, which is also returned. The frame holds a tag, a length, 32 ticket bytes,
 * the username, user type, auth server id, and the old and new passwords. Each string is written
 * by setStringData, and the streams and socket are closed before returning.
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

public class UpdatePasswordAction {
	
	/**
	 * Sets result to -1 first, so with a null socket the object still holds -1 even though null is
	 * returned.
	 */
	public UpdatePassword MSG_SAC_UPDATE_PASSWORD(Socket socket, UpdatePassword updatePassword) throws SocketException, Exception
	{
		updatePassword.setResult(-1);
		if(socket == null)
			return null;
		
		OutputStream out = socket.getOutputStream();
		InputStream in = socket.getInputStream();
		
		//send
		byte[] sendBuf = new byte[1024];
		
		HelpClass.intToBytes(MsgSacTag.UPDATE_PASSWD, sendBuf, 0);
		HelpClass.intToBytes(4,sendBuf,4);
		// Copies exactly 32 bytes, so the ticket array must be at least that long or arraycopy
		// throws.
		System.arraycopy(updatePassword.getTicket(), 0, sendBuf, 8, 32);
				
		// setStringData returns the offset just past the string, and each later field is written
		// from that offset.
		int string_buf_position = HelpClass.setStringData(sendBuf, 40, updatePassword.getUserName());      
        HelpClass.intToBytes(updatePassword.getUserType(), sendBuf, string_buf_position);
        int INT_SIZE = 4;
        string_buf_position += INT_SIZE; 
        
        HelpClass.intToBytes(updatePassword.getAuthser_id(), sendBuf, string_buf_position);
        string_buf_position += INT_SIZE;
        
        string_buf_position = HelpClass.setStringData(sendBuf, string_buf_position, updatePassword.getPassword_old());
        string_buf_position = HelpClass.setStringData(sendBuf, string_buf_position, updatePassword.getPassword_new());
        
        // The length field counts everything after the 8-byte header.
        HelpClass.intToBytes(string_buf_position-8, sendBuf, 4);	
		
		out.write(sendBuf, 0, string_buf_position);
		out.flush();
		
		//recv
		byte[] recvBuf = new byte[1024];
		HelpClass.readFrame(in, recvBuf);
		
		log.d("Tag=" + Integer.toHexString(HelpClass.bytesToInt(recvBuf, 0)));        
        log.d("Len=" + HelpClass.bytesToInt(recvBuf, 4));
        
        int result = HelpClass.bytesToInt(recvBuf, 8);
        updatePassword.setResult(result);
        
        log.d("result=" + result);
        
        // Only result is changed on the passed object, so callers learn of a failure through that
        // field alone.
        if (result != 0) {
        	
        	if(out != null) {
    			out.close();
    		}
        	if(in != null) {
        		in.close();
        	}
        	
        	if(socket != null)  {
        		socket.close();
			}
        	return updatePassword;
		}
		
		if(out != null) {
			out.close();
		}
		
		if(in != null) {
			in.close();
		}
		
		if(socket != null) {
			socket.close();
		}
		
		return updatePassword;
	}
}
