/*
 * Shows messages to the user: a long toast in the center of the screen, and modal dialogs. The two
 * close-style dialogs depend on GlobalApp.isShowUploadLog(). When it returns true, they become an
 * SPPopupMsgBox with a close button and a log-upload button. Otherwise they are a plain
 * AlertDialog with one negative button. The error dialog and the OK/cancel dialog report button
 * presses back to the caller by posting Message objects to the Handler it passes in.
 */
package com.welvobex.sslvpn.development.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.esg.common.utils.FileUtil;
import com.welnenia.freerdpcore.application.GlobalApp;
import com.welvobex.sslvpn.R;
import com.secure.comm.utils.SPLogUtil;
import com.secure.comm.view.SPPopupClosedListener;
import com.secure.comm.view.SPPopupMsgBox;

public class AlertAndToast {

    /**
     * Uses Toast.LENGTH_LONG and moves the toast from its default position to the screen center,
     * with zero offsets.
     */
    public static void showToast(Context context, CharSequence msg){
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows a dialog whose button only closes it. In log-upload mode the btn argument is not used,
     * and the labels come from R.string.button_close and R.string.log_upload.
     */
    public static void showAlertClose(final Context context, CharSequence title,
                                      CharSequence msg, CharSequence btn){

        // This branch reads resources from context, so context must be non-null here. The plain
        // branch below shows nothing when context is null.
        if(GlobalApp.isShowUploadLog()){
            SPPopupMsgBox.msgbox(context, title, msg,
                    new SPPopupClosedListener(){
                        @Override
                        public void onDismissNegative(DialogInterface dialog){

                            // The negative-dismiss callback belongs to the log-upload button. It
                            // merges the log files and uploads them with the server address, port
                            // and user name from GlobalApp.login_data.
                            String filters = FileUtil.mergeLog();
                            SPLogUtil.uploadLog(context, filters, GlobalApp.login_data.server_addrs, GlobalApp.login_data.server_port, GlobalApp.login_data.username, "");
                        }
                    }, context.getResources().getString(R.string.button_close), context.getResources().getString(R.string.log_upload),null);

        }else{
            if(context!=null){
                try{
                    AlertDialog alert = new AlertDialog.Builder(context).create();
                    alert.setTitle(title);
                    alert.setMessage(msg);
                    alert.setCanceledOnTouchOutside(false); //Set to true,click outside alertDialog area to close alertDialog.
                    // With cancel-on-touch-outside and cancelable both false, the dialog can only
                    // be closed with its button.
                    alert.setCancelable(false);
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, btn, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            dialog.dismiss();
                        }
                    });
                    alert.show();

                }catch(Exception e){
                    // Any exception from building or showing the dialog is only logged, so the
                    // caller gets no sign that nothing appeared.
                    Log.e("sslvpnlog", "showAlertClose Error:"+e.toString());
                }
            }
        }
    }

    /**
     * Works like showAlertClose, but the plain dialog's button also posts
     * MessageFlag.FINISHACTIVITY to handler after dismissing, so handler must be non-null. In
     * log-upload mode no message is sent.
     */
    public static void showAlertErrorClose(final Context context, CharSequence title,
                                           CharSequence msg, CharSequence btn, final Handler handler){

        if(GlobalApp.isShowUploadLog()){
            SPPopupMsgBox.msgbox(context, title, msg,
                    new SPPopupClosedListener(){
                        @Override
                        public void onDismissNegative(DialogInterface dialog){

                            String filters = FileUtil.mergeLog();
                            SPLogUtil.uploadLog(context, filters, GlobalApp.login_data.server_addrs, GlobalApp.login_data.server_port, GlobalApp.login_data.username, "");
                        }
                    }, context.getResources().getString(R.string.button_close), context.getResources().getString(R.string.log_upload),null);

        }else{
            if(context!=null){
                try{
                    AlertDialog alert = new AlertDialog.Builder(context).create();
                    alert.setTitle(title);
                    alert.setMessage(msg);
                    alert.setCanceledOnTouchOutside(false); //Set to true,click outside alertDialog area to close alertDialog.
                    alert.setCancelable(false);
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, btn, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which){
                            dialog.dismiss();
                            Message msg = new Message();
                            msg.what = MessageFlag.FINISHACTIVITY;
                            handler.sendMessage(msg);
                        }
                    });
                    alert.show();

                }catch(Exception e){
                    Log.e("sslvpnlog", "showAlertClose Error:"+e.toString());
                }
            }
        }
    }

    /**
     * Each button maps to a message code chosen by the caller, and -1 makes a button only dismiss.
     * For example, codes 10 and -1 post what=10 on OK and nothing on cancel. This dialog skips the
     * log-upload mode and stays cancelable with the back key, which posts nothing.
     */
    public static void showOkAndCancelAlert(Context context, String title, String msg, String ok, String cancel, Handler handler, int msgOk, int msgCancel){

        try{
            AlertDialog alert = new AlertDialog.Builder(context).create();
            alert.setTitle(title);
            alert.setMessage(msg);
            alert.setCanceledOnTouchOutside(false);
            alert.setButton(AlertDialog.BUTTON_POSITIVE, ok, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    if(msgOk!=-1){
                        Message msg = new Message();
                        msg.what = msgOk;
                        handler.sendMessage(msg);
                    }
                }
            });

            alert.setButton(AlertDialog.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    dialog.dismiss();
                    if(msgCancel!=-1){
                        Message msg = new Message();
                        msg.what = msgCancel;
                        handler.sendMessage(msg);
                    }
                }
            });

            alert.show();

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
