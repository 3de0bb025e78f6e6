/*
 * Two fixed result codes, 5 and 7, and one shared flag that starts false.
 */
package com.welvobex.sslvpn.development.tool;

public class RdpResultValueClass {
	public final static int MENUACTICITY_RESULT=5;
	public final static int JUMPRDPUIACTICITY_RESULT=7;
	public static boolean RESULTMASK=false;
}
