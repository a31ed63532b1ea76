/*
 * Shows Android alert dialogs with one, two or no buttons and tracks the current dialog in static
 * state that every method shares. A button click clears that state, records "Button1" or "Button2"
 * as the last result and forwards the same string through SendMessage.Direct to the object and
 * function named for that button. Close, Hide and Show act on the dialog opened last, and IsOpend
 * and GetLastResult let callers poll the state instead of waiting for the message.
 */
package jp.zalvilio.nob.dialogmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.zalvilio.nob.sendmessage.SendMessage;

public class DialogManager {
    /**
     * Set when a dialog is built and cleared only by a button click or Close; Hide leaves it true.
     */
    private static boolean m_IsDialog = false;
    private static AlertDialog m_AlertView = null;
    /**
     * Reset to "None" each time a dialog opens and kept after it closes, so it reports the latest
     * answer.
     */
    private static String m_LastResult = "";

    public static void OneButton(final String title, final String message, final String buttonName, final String objName, final String funcName, Activity activity){
        m_IsDialog = true;
        m_LastResult = "None";
        // The dialog is not cancelable, so the back key and outside taps cannot dismiss it; only
        // the button or Close ends it.
        m_AlertView = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonName,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                // State is cleared before the message goes out, so a receiver that
                                // polls IsOpend or GetLastResult sees the dialog closed and its
                                // answer recorded.
                                m_IsDialog = false;
                                m_AlertView = null;
                                m_LastResult = "Button1";
                                SendMessage.Direct(objName, funcName, "Button1");
                            }
                        })
                .show();
    }

    public static void TwoButton(final String title, final String message, final String buttonName1, final String objName1, final String funcName1, final String buttonName2, final String objName2, final String funcName2, Activity activity){
        m_IsDialog = true;
        m_LastResult = "None";

        m_AlertView = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonName1,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                m_IsDialog = false;
                                m_AlertView = null;
                                m_LastResult = "Button1";
                                SendMessage.Direct(objName1, funcName1, "Button1");
                            }
                        })
                .setNegativeButton(buttonName2,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                m_IsDialog = false;
                                m_AlertView = null;
                                m_LastResult = "Button2";
                                // The negative button reports to its own object and function,
                                // which may differ from the positive button's target.
                                SendMessage.Direct(objName2, funcName2, "Button2");
                            }
                        })
                .show();
    }

    public static void NoButton(final String title, final String message, Activity activity){
        m_LastResult = "None";
        m_IsDialog = true;
        // With no buttons and no cancel, this dialog stays until Close is called, no message is
        // sent, and the last result stays "None".
        m_AlertView = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .show();
    }

    public static void Close(){
        // Leaves m_LastResult unchanged, so closing a dialog without a click keeps "None".
        m_IsDialog = false;
        if(m_AlertView != null) {
            m_AlertView.dismiss();
            m_AlertView = null;
        }
    }

    public static void Hide(){
        if(m_AlertView != null) {
            // hide keeps the dialog object, so Show can display it again.
            m_AlertView.hide();
        }
    }

    public static void Show(){
        if(m_AlertView != null) {
            m_AlertView.show();
        }
    }

    public static boolean IsOpend(){
        return m_IsDialog;
    }

    public static String GetLastResult(){
        return m_LastResult;
    }
}
