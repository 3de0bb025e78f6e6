/*
 * Permission names kept as string constants in the nested permission class, so code can refer to
 * them as Manifest.permission.X instead of repeating the dotted literals.
 */
package com.welvobex.sslvpn;

public final class Manifest {
  /**
   * The values do not all share one package prefix, so use the exact string in each field rather
   * than deriving it from the field name.
   */
  public static final class permission {
    public static final String AlarmReceiver="com.welvobex.secmobi.model.AlarmReceiver";
    public static final String BookmarkActivity="com.welvobex.secmobi.permission.BookmarkActivity";
    public static final String CreateShortcuts="com.welvobex.secmobi.permission.CreateShortcuts";
    public static final String MainPageActivity="com.welvobex.secmobi.permission.MainPageActivity";
    public static final String NetworkStateReceiver="com.welnenia.freerdpcore.application.NetworkStateReceiver";
    public static final String SPAppReceiver="com.welvobex.connectmini.permission.SPAppReceiver";
    public static final String SPSecIDProvider="com.welvobex.connectmini.SPSecIDProvider";
    public static final String SessionRequestHandlerActivity="com.welvobex.secmobi.permission.SessionRequestHandlerActivity";
    public static final String ShortcutsActivity="com.welvobex.secmobi.permission.ShortcutsActivity";
    public static final String SplashActivity="com.welvobex.secmobi.permission.SplashActivity";
    public static final String VpnAddrActivity="com.welvobex.secmobi.permission.VpnAddrActivity";
    public static final String freerdpcoreSessionRequestHandSPLoginActivitylerActivity="com.welvobex.secmobi.permission.freerdpcoreSessionRequestHandSPLoginActivitylerActivity";
    public static final String qvs_sdk="com.qihoo.antivirus.update.permission.qvs_sdk";
  }
}
