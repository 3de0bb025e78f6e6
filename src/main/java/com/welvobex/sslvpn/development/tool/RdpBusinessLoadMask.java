package com.welvobex.sslvpn.development.tool;

public class RdpBusinessLoadMask {
	public static Boolean[] rdpMask;
	/**
	 * 初始化flagMask 默认false
	 * @param size
	 */
	public static void initRdpMask(int size){
		// Must run before setRdpMask or getRdpMask, which otherwise throw NullPointerException.
		// Calling it again discards all previous flags.
		rdpMask=new Boolean[size];
		for(int i=0;i<rdpMask.length;i++){
			rdpMask[i]=false;
		}
	}

	/**
	 * 设置flagMask
	 * @param index
	 * @param flag
	 */
	public static void setRdpMask(int index,Boolean flag){
		// Valid indexes run from 0 to size-1. A null flag is stored as is, and getRdpMask then
		// returns null.
		rdpMask[index]=flag;
	}

	/**
	 * 获取flagMask
	 * @param index
	 * @return
	 */
	public static Boolean getRdpMask(int index){
		return rdpMask[index];
	}
}
