/*
 * Static wrapper that passes the object name, method name and string payload unchanged to
 * UnityPlayer.UnitySendMessage.
 */
package jp.zalvilio.nob.sendmessage;

import com.unity3d.player.UnityPlayer;

public class SendMessage {
    // Unity側のゲームオブジェクトへメッセージを直接送信
    public static void Direct(String objName, String funcName, String message){
        UnityPlayer.UnitySendMessage(objName, funcName, message);
    }
}
