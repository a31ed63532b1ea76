/*
 * Static helpers that check Google Play services on the device, turn an error code into text and
 * open a Play Store listing. CheckGooglePlayServices combines the availability code from
 * GoogleApiAvailability with the installed package's enabled state and returns a ConnectionResult
 * code. GetErrorMessage maps such a code to a string, and OpenGooglePlay sends the user to a store
 * page. Logging is gated by one static flag shared by every caller.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesManager {

    public static boolean m_DebugmodeFlag = false;
    String degbugString = "";

    //****************************************************************************************
    // デバッグモード設定
    //****************************************************************************************
    public static void SetDebugMode(boolean _checkDebugMode) {

        m_DebugmodeFlag = _checkDebugMode;
    }

    //****************************************************************************************
    // GooglePlayServices設定
    // Google PlayServicesの状態を確認しエラーコードを返す
    // @return 0:異常なし -> (その他）：エラーコード
    //****************************************************************************************
    public static int CheckGooglePlayServices(Activity __activity)
    {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // This availability code is the return value, changed below in only one case.
        int statusCode = googleAPI.isGooglePlayServicesAvailable(__activity);
        boolean isEnabled = false;

        try {
            // NameNotFoundException for a missing package leaves isEnabled false. Only the default
            // enabled state counts as enabled, so both an explicitly enabled and a disabled
            // setting leave it false.
            __activity.getPackageManager().getApplicationInfo("com.google.android.gms", PackageManager.GET_META_DATA);
            if(__activity.getPackageManager().getApplicationEnabledSetting("com.google.android.gms") == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                isEnabled = true;
            }else{
                DebugLog("GooglePlayServicesが無効になっている");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            DebugLog("GooglePlayServicesが存在しないようだ");
        }

        if (statusCode == ConnectionResult.SUCCESS) {
            // 正常な場合
            DebugLog("GooglePlayServicesを確認しました");
        }else{
            // 異常な場合
            if(googleAPI.isUserResolvableError(statusCode)){
                // The only remapping: an update-required result becomes SERVICE_DISABLED when the
                // package is missing or not in its default state. Every other code, resolvable or
                // not, is returned unchanged.
                if(statusCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    if(!isEnabled) {
                        statusCode = ConnectionResult.SERVICE_DISABLED;
                    }else{
                        //古いバージョンのGooglePlayServices
                        DebugLog("新しいバージョンのGooglePlayServicesが存在");
                    }
                }
            }
        }
        return statusCode;
    }

    //*************************************************************************************************
    //エラーメッセージを取得
    //*************************************************************************************************
    public static String GetErrorMessage(int __errorCode, Activity __activity) {

        // Googleから詳しいエラー情報を取得
        // ユーザー言語に合わせた詳細なエラーメッセージが得られます
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // The text depends on the error code alone.
        return googleAPI.getErrorString(__errorCode);
    }

    //****************************************************************************************
    // Google Play起動
    //****************************************************************************************
    public static void OpenGooglePlay(String _packagename, Activity __activity){
        String entryId;
        // A null or empty name falls back to the Play services package, so OpenGooglePlay(null,
        // activity) opens its store page.
        if (_packagename == null || _packagename.isEmpty()) {
            entryId = "com.google.android.gms";
        } else {
            entryId = _packagename;
        }

        String url = "market://details?id=" + entryId;
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needs an installed app that handles the market scheme; otherwise startActivity throws
        // ActivityNotFoundException, which is not caught here.
        __activity.startActivity(intent);

    }

    //****************************************************************************************
    // ログ出力
    //****************************************************************************************
    public static void DebugLog(String _txt) {
        DebugLog("GooglePlayService", _txt);
    }

    public static void DebugLog(String _title, String _txt) {
        // Unlike the per-instance loggers, repeated texts are not suppressed here.
        if(m_DebugmodeFlag) Log.d(_title, _txt);
    }
}
