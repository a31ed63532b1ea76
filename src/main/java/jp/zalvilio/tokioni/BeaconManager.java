/*
 * Scans for Bluetooth LE advertisements, keeps the packets whose iBeacon UUID is in a registered
 * list, and forwards them to a Unity game object as a JSON array. A single shared instance comes
 * from instance(activity). Setup then fetches the adapter and builds the scan callback, the
 * AddBeacon methods fill m_UUIDs, SetFireEventsCallback names the receiver, and Start and Stop
 * drive the scan. Inside the callback, scan-record bytes become uppercase hex and the UUID is
 * dashed. Each match becomes a Data entry with an estimated distance and proximity band, and the
 * list is serialized with Gson and sent through UnitySendMessage. Init drops the adapter and
 * callback, so Setup has to run again before Start does anything.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    /**
     * Set only by the first instance() call; Intent, IsLoading and Setup all read it to start
     * activities or query the package manager.
     */
    private Activity mActivity = null;

    /**
     * Static, while the adapter and callback belong to the instance; Setup fills all three and
     * Init clears all three.
     */
    private static BluetoothManager m_BluetoothManager = null;
    private BluetoothAdapter m_BluetoothAdapter = null;
    /**
     * Built by Setup and handed to both startLeScan and stopLeScan, so Stop can only end the scan
     * started with this same object.
     */
    private BluetoothAdapter.LeScanCallback m_LeScanCallback = null;

    public boolean m_DebugmodeFlag = false;
    public static BeaconManager m_Instance = null;
    /**
     * Entries are compared by exact string equality with the scanned UUID, which is always
     * uppercase hex in 8-4-4-4-12 form, so a lowercase or undashed entry never matches.
     */
    public List<String> m_UUIDs = new ArrayList<>();

    private String m_FireEventsGameObject = null;
    private String m_FireEventsMethodName = null;

    /**
     * Records that startLeScan was called without a matching stopLeScan; Start and Stop consult it
     * to skip duplicate calls.
     */
    public boolean m_IsRunning = false;

    /**
     * One matched beacon sighting; Gson serializes these public fields by name, so renaming one
     * changes the JSON keys the Unity side receives.
     */
    public class Data {
        public String uuid;
        public String major;
        public String minor;
        public int rssi;
        /**
         * Holds the signed transmit-power byte from the packet, e.g. -59, and is also the divisor
         * in the distance estimate.
         */
        public int strength;
        public double distance;
        public int proximity;
        public long timestamp;
    }

    // RSSIと送信出力から距離を推定する
    private double GetBeaconDistance(int _rssi,int _txpower){
        // The RSSI is divided by the advertised power, raised to a fixed power, scaled and offset.
        // Example: rssi -70 and txpower -59 give a ratio of about 1.186, which raised to 7.7095 is
        // about 3.73; times 0.89976 is about 3.36, plus 0.111 is about 3.47. Equal rssi and
        // txpower give about 1.01. A positive txpower with a negative rssi makes the base negative
        // and the result NaN.
        return 0.89976f*Math.pow((_rssi*1.0)/_txpower, 7.7095f) + 0.111f;
    }

    //UUID反映処理
    private String ReplaceUUID(String __uuid)
    {
        // Expects the 32 hex characters from getScanData and returns the 36-character dashed form.
        // Each insert index counts the dashes already added: 8, then 12+1, 16+2 and 20+3. Input
        // shorter than 20 characters makes the last insert throw StringIndexOutOfBoundsException.
        StringBuilder sb = new StringBuilder();
        sb.append(__uuid);
        sb.insert(8, "-");
        sb.insert(13, "-");
        sb.insert(18, "-");
        sb.insert(23, "-");
        return new String(sb);
    }

    private void SendMessage(String _gameobjectname,String _Apiname,String _arg){
        // Until SetFireEventsCallback supplies a non-empty object and method name, results are
        // dropped here without any message.
        if(_gameobjectname == null || _gameobjectname.length() == 0) return;
        if(_Apiname == null || _Apiname.length() == 0) return;
        UnityPlayer.UnitySendMessage(_gameobjectname,  _Apiname, _arg);
    }

    //****************************************************************************************
    //  インスタンス取得
    //****************************************************************************************
    public static BeaconManager instance(Activity activity) {
        // Only the first call creates the instance and stores its activity; later calls return it
        // unchanged and ignore their argument.
        if (m_Instance == null) {
            m_Instance = new BeaconManager();
            // m_DebugmodeFlag is still false on a new instance, so this line is never printed.
            m_Instance.DebugLog("BeaconManagerをインスタンス化しました");

            m_Instance.mActivity = activity;
        }
        return m_Instance;
    }

    //****************************************************************************************
    //  初期化
    //****************************************************************************************
    public void Init() {

        DebugLog("Init()");

        //初期化前に一回破棄
        m_BluetoothManager = null;
        // From here on, every method that checks m_BluetoothAdapter treats the manager as
        // uninitialized until Setup runs again.
        m_BluetoothAdapter = null;
        m_LeScanCallback = null;
        m_IsRunning = false;

        m_UUIDs.clear();
    }

    //****************************************************************************************
    //  BLE設定画面遷移
    //****************************************************************************************
    public void Intent() {
        DebugLog("Intent()");
        // The adapter only exists after a successful Setup; without it no settings screen is
        // opened.
        if(m_BluetoothAdapter == null){
            DebugLog("Bluetooth非搭載の端末です");
            return;
        }
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mActivity.startActivity(intent);
    }

    //****************************************************************************************
    // デバッグモード設定
    //****************************************************************************************
    public void SetDebugMode(boolean _checkDebugMode) {

        m_DebugmodeFlag = _checkDebugMode;

    }

    //****************************************************************************************
    //  コールバック設定
    //****************************************************************************************
    public void SetFireEventsCallback(String gameObjectName, String methodName)
    {
        DebugLog("SetFireEventsCallback() , " + gameObjectName + " , " + methodName);

        m_FireEventsGameObject = gameObjectName;
        m_FireEventsMethodName = methodName;
    }

    // BLE起動チェック
    public boolean IsBluetoothEnable(){
        boolean result = false;

        if (m_BluetoothAdapter== null) {
            DebugLog("BeaconManagerが初期化されていません");
        } else {
            // False both when Bluetooth is switched off and, through the branch above, when Setup
            // has not produced an adapter.
            result = m_BluetoothAdapter.isEnabled();
        }
        return result;
    }

    // 動作チェック
    public boolean IsLoading(){
        boolean result = false;

        // True only when Setup has obtained an adapter, an activity is held, and the device
        // reports the Bluetooth LE feature.
        if(m_BluetoothAdapter == null){
            DebugLog("BeaconManagerが初期化されていません");
        }else if(mActivity == null) {
            DebugLog("BeaconManagerが初期化されていません");
        }else if(mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            result = true;
        }
        return result;
    }

    // 起動中チェック
    public boolean IsRunning(){
        return m_IsRunning;
    }
    //****************************************************************************************
    //  セットアップ
    //****************************************************************************************
    public void Setup() {

        DebugLog("Setup()");

        if (mActivity == null) {
            DebugLog("BeaconManagerが初期化されていません");
            return;
        }

        //BLE対応確認
        if(!mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
            DebugLog("Bluetooth非搭載の端末です");
            return;
        }

        //BluetoothAdapterを取得
        m_BluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);

        // When Setup runs after Init, each early return here leaves m_BluetoothAdapter null, which
        // makes Start, Stop, Intent and the checks report that the manager is uninitialized.
        if (m_BluetoothManager == null) {
            DebugLog("getSystemServiceにてエラーが発生しました");
            return;
        }

        m_BluetoothAdapter = m_BluetoothManager.getAdapter();

        if (m_BluetoothAdapter == null) {
            DebugLog("getAdapterにてエラーが発生しました");
            return;
        }
        //***** ビーコンをスキャンしてコールバック *****
        m_LeScanCallback =
                new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        // The bytes at indices 5 to 8 of the raw record must equal the fixed
                        // values tested here; any mismatch drops the packet before any UUID work.
                        if(scanRecord[5]!='L' || scanRecord[6]!=0 || scanRecord[7]!=2 || scanRecord[8]!=0x15){
                            // iBeacon ではない
                            return;
                        }

                        ArrayList<Data> datas = new ArrayList<>();
                        // Bytes 9 to 24 inclusive are read as 16 bytes, giving 32 uppercase hex
                        // characters, and dashed so they compare directly with m_UUIDs entries.
                        String scanUuid = ReplaceUUID(getScanData(9, 24, scanRecord));

                        // The add methods skip duplicates, so a packet normally matches one entry,
                        // yet the result is still sent as a JSON array.
                        for(int i=0;i<m_UUIDs.size();i++){
                            if(m_UUIDs.get(i).equals(scanUuid)){
                                // Major and minor stay as 4-character hex strings of two bytes
                                // each, e.g. bytes 0x00 0x2A give "002A", not a decimal number.
                                String major = getScanData(25, 26, scanRecord);
                                String minor = getScanData(27, 28, scanRecord);
                                // The byte is signed, so e.g. 0xC5 yields "-59"; parseInt below
                                // turns that back into the same number.
                                String txPower = String.valueOf(scanRecord[29]);

                                Data data = new Data();
                                data.uuid = scanUuid;
                                data.major = major;
                                data.minor = minor;
                                data.rssi = rssi;
                                data.strength = Integer.parseInt(txPower);
                                data.distance = GetBeaconDistance(rssi,data.strength);
                                // With the -70/-59 example the distance of about 3.47 lands in
                                // band 3. A NaN distance fails all three comparisons and takes the
                                // final branch.
                                if (data.distance < 0.3f) {
                                    data.proximity = 1; // CLLocationProximityImmediate
                                } else if (data.distance < 2.0f) {
                                    data.proximity = 2; // CLLocationProximityNear
                                } else if (data.distance < 10.0f) {
                                    data.proximity = 3; // CLLocationProximityFar
                                } else {
                                    data.proximity = 0; // CLLocationProximityUnknown
                                }
                                // The phone's wall-clock time at reception, in milliseconds.
                                data.timestamp = System.currentTimeMillis();

                                datas.add(data);
                            }
                        }
                        // A packet with an unregistered UUID leaves the list empty and sends
                        // nothing.
                        if (datas.size() > 0) {
                            // JSON化します
                            Gson gson = new Gson();
                            String str = gson.toJson(datas);

                            DebugLog(str);
                            SendMessage(m_FireEventsGameObject, m_FireEventsMethodName, str);
                        }
                    }
                };
    }

    //****************************************************************************************
    //  UUID追加
    //****************************************************************************************
    public void AddBeacon(String _UUID) {
        // The comparison is exact and case-sensitive, so the same UUID in lowercase is stored as a
        // separate entry that never matches a scan.
        DebugLog("AddBeacon() , " + _UUID);

        boolean isExist = false;

        for (int i=0; i<m_UUIDs.size(); i++) {
            if (m_UUIDs.get(i).equals(_UUID)) {
                isExist = true;
                break;
            }
        }

        // 存在しなければ追加
        if (isExist == false) {
            DebugLog("AddBeacon()にて追加しました , " + _UUID);
            m_UUIDs.add(_UUID);
        }
    }

    //**********************************************************************************************
    // UUID一括追加
    //**********************************************************************************************
    public void AddBeacons(String _UUIDsStr) {
        DebugLog("AddBeacons() , " + _UUIDsStr);

        // カンマで分割
        String[] resultArray = _UUIDsStr.split(",", 0);

        for (int i=0; i<resultArray.length; i++) {

            boolean isExist = false;

            // The search covers entries added earlier in this same loop, so a UUID repeated within
            // the string is stored once.
            for (int j=0; j<m_UUIDs.size(); j++) {
                if (m_UUIDs.get(j).equals(resultArray[i])) {
                    isExist = true;
                    DebugLog("AddBeacons()にて既に登録済みです , " + resultArray[i]);
                    break;
                }
            }

            if (isExist == false) {
                DebugLog("AddBeacons()にて追加しました , " + resultArray[i]);
                m_UUIDs.add(resultArray[i]);
            }
        }
    }

    //**********************************************************************************************
    // 探索開始
    //**********************************************************************************************
    public void Start() {

        DebugLog("Start()");
        // Returns without any effect when Bluetooth is off or a scan is already running; the flag
        // is set only after startLeScan has been called.
        if(m_BluetoothAdapter == null) {
            DebugLog("BeaconManagerが初期化されていません");
            return;
        }
        if(!m_BluetoothAdapter.isEnabled()) return;

        if(m_IsRunning) return;

        m_BluetoothAdapter.startLeScan(m_LeScanCallback);
        m_IsRunning = true;
    }

    //**********************************************************************************************
    // 探索停止
    //**********************************************************************************************
    public void Stop() {

        DebugLog("Stop()");
        if(m_BluetoothAdapter == null) {
            DebugLog("BeaconManagerが初期化されていません");
            return;
        }
        // Bluetooth が切られた時点で探索は止まっている
        if(!m_BluetoothAdapter.isEnabled()) {
            m_IsRunning = false;
            return;
        }

        // Without a running scan there is nothing to stop, so stopLeScan is only called after a
        // successful Start.
        if(!m_IsRunning) return;

        m_BluetoothAdapter.stopLeScan(m_LeScanCallback);
        m_IsRunning = false;
    }

    /**
     * Last text written to the log; the two-argument DebugLog reads and updates it.
     */
    String degbugString = "";
    public void DebugLog(String _txt) {
        DebugLog("BeaconManager", _txt);
    }

    public void DebugLog(String _title, String _txt) {
        // When debugging is off, nothing is logged and degbugString is left unchanged.
        if(!m_DebugmodeFlag) return;

        //同じログが来たら無視する
        if(degbugString.equals(_txt)) return;

        // Only the immediately preceding text is remembered and the title is ignored: A, A, B logs
        // A and B, while A, B, A logs all three.
        degbugString = new String(_txt);
        Log.d(_title, _txt);
    }

    /**
     * Expects 0 to 255, which getScanData guarantees with & 0xff. For example 0xA5 gives 'a' and
     * '5' from forDigit, and toUpperCase makes "A5"; the case matters because UUIDs are matched by
     * exact string equality.
     */
    private String convertHex(int b) {
        // 上位4bitと下位4bitをそれぞれ16進文字に変換
        char[] ch = new char [] {
                Character.forDigit((b >> 4) & 0xF, 16),
                Character.forDigit((b & 0xF), 16)
        };
        return new String(ch).toUpperCase();
    }

    private String getScanData(int _s, int _e, byte[] scanRecord){
        // Both bounds are inclusive, so (9, 24) reads 16 bytes and returns 32 characters; the
        // capacity argument is only an initial size hint.
        StringBuilder byteChars = new StringBuilder(_e - _s);
        for(int i=_s;i<=_e;i++){
            byteChars.append(convertHex(scanRecord[i] & 0xff));
        }
        return byteChars.toString();
    }
}
