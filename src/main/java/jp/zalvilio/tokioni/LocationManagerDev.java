/*
 * Wraps the fused location provider of Google Play services and pushes each location fix to a
 * Unity game object as JSON. instance(activity) creates the single shared object and runs Init,
 * which fetches the system LocationManager and the one LocationData reused for every fix.
 * LocationConnect builds and connects a GoogleApiClient with this object as its callbacks. Once
 * onConnected has fired, LocationStart registers for updates on the main looper. onLocationChanged
 * then copies each Location into LocationData, serializes it with Gson and sends it through
 * UnitySendMessage. Other methods report provider and mock-location settings and open system
 * settings screens.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

//位置情報開始系の機能提供クラス
public class LocationManagerDev  implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * The same value is given to the error dialog and to startResolutionForResult in
     * onConnectionFailed.
     */
    private static final int RESOLVE_CONNECTION_REQUEST_CODE = 1;        // Used to identify the request for resolution.

    private Activity mActivity = null;
    /**
     * Filled by Init; ChkLocationSetting dereferences it, so that check needs instance() to have
     * run first.
     */
    public LocationManager m_LocationManager = null;

    public static LocationManagerDev m_Instance = null;
    private String m_FireEventsGameObject = null;
    private String m_FireEventsMethodName = null;

    //Google APIとの接続
    private GoogleApiClient m_GoogleApiClient;

    //位置情報を取得する契機についての設定を行う
    private LocationRequest locationRequest;

    // 位置情報の取得
    private FusedLocationProviderApi fusedLocationProviderApi;

    //SendMessage用基底
    public class LocationData{
        public long timestamp;
        public float horizontalAccuracy;
        public double latitude;
        public double longitude;
        public double altitude;
        public double speed;
        public double bearing;
    };
    /**
     * One object reused for every fix; onLocationChanged overwrites every field and serializes it
     * at once.
     */
    private LocationData m_LocationData = null;

    public boolean m_DebugmodeFlag = false;


    //****************************************************************************************
    //  インスタンス取得
    //****************************************************************************************
    public static LocationManagerDev instance(Activity activity) {
        // Only the first call creates the instance, keeps its activity and runs Init; later calls
        // ignore their argument. Debug mode cannot yet be on for the new object, so the log lines
        // during creation are never printed.
        if (m_Instance == null) {
            m_Instance = new LocationManagerDev();
            m_Instance.DebugLog("LocationManagerをインスタンス化しました");

            m_Instance.mActivity = activity;

            m_Instance.Init();
        }
        return m_Instance;
    }

    //****************************************************************************************
    //  初期化
    //****************************************************************************************
    public void Init(){
        DebugLog("Init");
        // Relies on mActivity, which instance() sets just before calling this.
        m_LocationManager = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
        m_LocationData = new LocationData();
    }


    //*************************************************************************************************
    //ログ出力
    //*************************************************************************************************
    public void DebugLog(String _txt) {
        DebugLog("LocationManager", _txt);
    }

    public void DebugLog(String _title, String _txt) {
        if(m_DebugmodeFlag) Log.d(_title, _txt);
    }

    //*************************************************************************************************
    // コールバック設定
    //*************************************************************************************************
    public void SetFireEventsCallback(String _gameObjectName,String _methodName) {
        DebugLog("SetFireEventsCallback() , " + _gameObjectName + " , " + _methodName);
        m_FireEventsGameObject = _gameObjectName;
        m_FireEventsMethodName = _methodName;
    }

    //GPS設定状態を問い合わせ
    public boolean ChkLocationSetting() {
        boolean result = true;

        // False only when both the GPS and the network provider are off; either one being on is
        // enough for true.
        if(!m_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            && !m_LocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            result = false;
            DebugLog("ChkLocationSetting():PROVIDERが無効");
        }
        return result;
    }

    //スプーフィング使用オプション設定状態を問い合わせ
    public boolean isMockLocationEnable() {
        boolean isMockLoc = false;
        try {
            // From API 23 the app-ops check asks whether this app's uid and package may supply
            // mock locations, true only for MODE_ALLOWED. Older versions read the secure setting
            // instead, true for any value other than "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                AppOpsManager opsManager = (AppOpsManager) mActivity.getSystemService(Context.APP_OPS_SERVICE);
                isMockLoc = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), mActivity.getPackageName())== AppOpsManager.MODE_ALLOWED);
            }else{
                isMockLoc = !Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e){
        }
        // Any exception is swallowed and reported as false, including the NullPointerException
        // raised when the setting is absent and getString returns null.
        return isMockLoc;
    }


    //*************************************************************************************************
    // 開発者向けオプション設定状態へ遷移
    //*************************************************************************************************
    public void IntentDevelopmentService() {
        DebugLog("開発者向けオプションインテント発行");
        Intent intent =  new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        mActivity.startActivity(intent);
    }

    //*************************************************************************************************
    // Location設定状態へ遷移
    //*************************************************************************************************
    public void LocationServiceSetting() {
        DebugLog("ユーザーに位置情報をONにさせるためのインテント発行");
        Intent intent =  new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mActivity.startActivity(intent);
    }



    //*************************************************************************************************
    // LocationAPI接続
    //*************************************************************************************************
    public void LocationConnect(){
        DebugLog("LocationConnect");
        //位置情報を取得する契機についての設定を行う
        locationRequest = LocationRequest.create();

        // 位置情報の取得
        fusedLocationProviderApi = LocationServices.FusedLocationApi;

        // Connecting is asynchronous: connect returns at once and the outcome arrives later
        // through onConnected or onConnectionFailed. Calling LocationConnect again replaces the
        // request and client with new ones.
        m_GoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        m_GoogleApiClient.connect();
    }



    //*************************************************************************************************
    // 位置情報取得開始
    //*************************************************************************************************
    public void LocationStart(int _updateTime, int _updateTimeFast) {

        //一度前回のを停止
        LocationStop();

        // LocationConnect must have run and the client must already be connected. Otherwise the
        // call ends here after LocationStop, with no updates requested.
        if(m_GoogleApiClient == null) return;
        if(locationRequest == null) return;

        //APIクライアントと接続していなければ中断
        if( !m_GoogleApiClient.isConnected() ){
            return;
        }

        fusedLocationProviderApi.removeLocationUpdates(m_GoogleApiClient, this);
        // 位置情報の取得
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Both values are in milliseconds. For example, 5000 and 1000 ask for a fix about every
        // five seconds but accept one as often as every second.
        locationRequest.setInterval(_updateTime);
        locationRequest.setFastestInterval(_updateTimeFast); /* ※ （場面ごとに設定してください） */

        // Updates arrive on the main looper, so onLocationChanged runs on the main thread
        // whichever thread called this.
        fusedLocationProviderApi.requestLocationUpdates(m_GoogleApiClient, locationRequest, this, Looper.getMainLooper());
        DebugLog("startLocate");

    }

    //*************************************************************************************************
    // 位置情報取得停止
    //*************************************************************************************************
    public void LocationStop() {
        // Does nothing when no client exists or it is not connected, which lets LocationStart call
        // this unconditionally.
        if ((m_GoogleApiClient != null) && m_GoogleApiClient.isConnected()) {
            fusedLocationProviderApi.removeLocationUpdates(m_GoogleApiClient, this);
            DebugLog("stopLocate");
        }
    }

    //GameObjectSendMessage呼び出し
    private void SendMessage(String _gameobjectname, String _Apiname, String _arg) {
        if (_gameobjectname == null || _gameobjectname.length() == 0) return;
        if (_Apiname == null || _Apiname.length() == 0) return;

        UnityPlayer.UnitySendMessage(_gameobjectname, _Apiname, _arg);
    }


    //*************************************************************************************************
    // デバッグモード設定
    //*************************************************************************************************
    public void SetDebugMode(boolean _checkDebugMode) {

        m_DebugmodeFlag = _checkDebugMode;
    }

    //*************************************************************************************************
    // Google APIクライアントの接続完了時に呼ばれる
    //*************************************************************************************************
    @Override
    public void onConnected(Bundle connectionHint) {
        // Only logs; no updates are requested here, so the caller must call LocationStart once the
        // connection is up.
        DebugLog("onConnected");
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Resolve Google Play services errors here
     *
     * Google Play servicesに接続できなかった時の処理
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugLog("onConnectionFailed");
        // Without a resolution, an error dialog for the code is shown if one exists. With one, the
        // resolution activity starts and its result goes to the activity under the request code,
        // not to this class. A failed resolution intent is ignored and the client stays
        // unconnected.
        if (!connectionResult.hasResolution()) {
            // GooglePlayServicesのエラーダイアログを表示する
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(mActivity, connectionResult.getErrorCode(), RESOLVE_CONNECTION_REQUEST_CODE);
            if (dialog != null) dialog.show();
        } else {
            // GooglePlayServicesをアップデートで切り抜ける
            try {
                connectionResult.startResolutionForResult(mActivity, RESOLVE_CONNECTION_REQUEST_CODE);
            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent.
            }
        }
    }

    //*************************************************************************************************
    // 位置情報が更新されたときに呼ばれる
    //*************************************************************************************************
    @Override
    public void onLocationChanged(Location location) {

        // Speed and bearing are floats widened to double, and timestamp is the fix time from
        // getTime in milliseconds.
        m_LocationData.latitude = location.getLatitude();
        m_LocationData.longitude = location.getLongitude();
        m_LocationData.altitude = location.getAltitude();
        m_LocationData.speed = location.getSpeed();
        m_LocationData.bearing = location.getBearing();
        m_LocationData.horizontalAccuracy = location.getAccuracy();
        m_LocationData.timestamp = location.getTime();

        // JSON化します
        Gson gson = new Gson();
        String str = gson.toJson(m_LocationData);

        //ユニティへ
        DebugLog(str);
        // Dropped when no callback target has been set; the JSON keys are the LocationData field
        // names.
        SendMessage(m_FireEventsGameObject, m_FireEventsMethodName, str);
    }
}
