/*
 * Static helpers let an Android activity hosting Unity start package installs, other apps, store
 * pages and settings screens, check running or installed packages, and show a dialog that reports
 * back to Unity. Package checks take a comma-separated list and compare each name against the
 * system's process or package lists, and the two listing methods build comma-joined strings in the
 * same format. The static debug flag, set through SetDebugMode, gates every DebugLog call. It also
 * makes ChkActivityApp and ChkInstallApp scan to the end instead of returning on the first match.
 * IsInstallApp and IsRoot are instance methods, so they need a Utility object.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ユーティリティ
 * Androidのみで使用するユーティリティをクラスです。
 *
 */
public class Utility {

	/**
	 * デバッグモードフラグ
	 */
	private static boolean m_DebugmodeFlag = false;
	
	/**
	 * APKファイルインストール
	 * APKファイルをインストールします。
	 * 
	 * @param filePath 説明
	 * APKファイルパス
	 * 
	 * @param activity 説明
	 * アクティビティクラスのインスタンス
	 */
	public static void ApkInstall(String filePath, Activity activity) {
		DebugLog("APKファイルインストールインテント発行:" + filePath);
		
		// インストール
		Intent promptInstall = new Intent(Intent.ACTION_VIEW)
		.setDataAndType(Uri.parse("file://" + filePath),
				"application/vnd.android.package-archive");

		// Starts the installer in a new task, so the install screen does not run inside the
		// calling activity's task.
		promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(promptInstall);
	}
	
	/**
	 * 対象パッケージがインストールされいている場合のみ起動
	 * 対象パッケージがインストールされいている場合のみアプリを起動する。
	 * 
	 * @param pckageName 説明
	 * パッケージ名
	 * 
	 * @param activeName 説明
	 * アクティブネーム
	 * 
	 * @param googlePlayUrl 説明
	 * GooglePlayのアプリ詳細画面のURL
	 * 
	 * @param activity 説明
	 * アクティビティクラスのインスタンス
	 */
	public static void CallApplication(String pckageName, String activeName, String googlePlayUrl, Activity activity) {

		// Any exception, including a startActivity failure when nothing handles the URL, is caught
		// and logged, and it is visible only in debug mode.
		try {
			DebugLog("pkgName:" + pckageName + " scheme:" + activeName);

			// インストール済みアプリ一覧を取得
			List<ApplicationInfo> apps = activity.getPackageManager().getInstalledApplications(0);
			// Scans installed apps linearly for an exact package-name match, and the first match
			// is launched through its URL scheme rather than a launcher intent.
			for( ApplicationInfo a : apps ) {
				String packageName = a.packageName;
				// パッケージ名、アクティブがインストールされていた場合は起動する
				if (packageName != null && packageName.equals(pckageName)){
					OpenApplication(pckageName, activeName, activity);
					// Returning here keeps the store page from also opening when the app is
					// present.
					return;
				}
			}

			// インストールされていな場合は、アプリ詳細画面を表示する
			Uri uri = Uri.parse(googlePlayUrl);
			// Reached only when no installed package matched.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

		} catch (Exception ex) {
			DebugLog("Error:" + ex);
		}
	}

	/**
	 * 指定されたアプリが起動中かチェックする(1つでも起動していたらtrue)
	 *
	 * @param pckArray 説明
	 * チェックするアプリ(,区切り)
	 *
	 * @param activity 説明
	 * アクティビティクラスのインスタンス
	 *
	 * @return 説明
	 * 起動していたらtrue、しなければfalse
	 */
	public static boolean ChkActivityApp(String pckArray, Activity activity) {

		// Names are split on commas without trimming, so "a, b" yields " b", which matches no
		// process.
		String sp[] = pckArray.split(",");
		final ActivityManager am = (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
		// 起動中のプロセスを取得する
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

		// In debug mode the requested names are logged before the scan.
		if(m_DebugmodeFlag) {
			DebugLog("チェックする起動アプリ一覧");
			for (int j = 0; j < sp.length; j++) {
				DebugLog(sp[j]);
			}
		}


		boolean bRet = false;

		// getRunningAppProcesses may return null, and in that case the result stays false.
		if (procList != null) {
			// nullじゃない場合は起動中のアプリ一覧確認
			for (ActivityManager.RunningAppProcessInfo rprocess : procList) {

				for (int j = 0; j < sp.length; j++) {
					String info = rprocess.processName;

					if (info.equals(sp[j])) {
						DebugLog(rprocess.processName + ":" + "が起動している");
						// In debug mode every match is logged before true is returned at the end,
						// and the result is the same as in normal mode.
						if (m_DebugmodeFlag) {
							//デバッグモード時は最後までチェック
							bRet = true;
						} else {
							// 1つ見つかった時点でtrue返却
							return true;
						}
					}
				}
			}
		}
		return bRet;
	}

	/**
	 * Works like ChkActivityApp but compares against installed package names, and the installed
	 * list is not checked for null.
	 */
	public static boolean ChkInstallApp(String pckArray, Activity activity) {

		String sp[] = pckArray.split(",");

		List<ApplicationInfo> procList = activity.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		if(m_DebugmodeFlag) {
			DebugLog("チェックするインストールアプリ一覧");
			for (int j = 0; j < sp.length; j++) {
				DebugLog(sp[j]);
			}
		}

		boolean bRet = false;
		// インストールされているアプリ一覧確認
		for(ApplicationInfo rprocess : procList) {

			for(int j = 0;j < sp.length;j++) {
				String info = rprocess.packageName;

				if(info.equals(sp[j])) {
					DebugLog(rprocess.packageName + ":" + "がインストールされている");

					if(m_DebugmodeFlag) {
						//デバッグモード時は最後までチェック
						bRet = true;
					}else {
						// 1つ見つかった時点でtrue返却
						return true;
					}
				}
			}

		}
		return bRet;
	}

	/**
	 * デバッグログ出力(タグ省略)
	 * Log.d(タグ, ログに出力するメッセージ)と同等
	 * 
	 * @param msg 説明
	 * ログメッセージ
	 */
	public static void DebugLog(String msg){
		// Uses the fixed tag "Utility".
		DebugLog("Utility", msg);
	}

	/**
	 * デバッグログ出力
	 * Log.d(タグ, ログに出力するメッセージ)と同等
	 * 
	 * @param tag 説明
	 * タグ
	 * 
	 * @param msg 説明
	 * ログメッセージ
	 */
	public static void DebugLog(String tag,String msg){
		// All logging in this class passes through here, so nothing is written while the flag is
		// false.
		if (m_DebugmodeFlag){
			Log.d(tag, msg);
		}
	}

	/**
	 * 起動中アプリケーション一覧取得
	 * @return パッケージネームをカンマ区切りで結合した文字列
	 */
	public static String GetActivityAppList(Activity activity) {

		ArrayList<String> ary = new ArrayList<String>();

		final ActivityManager am = (ActivityManager)activity.getSystemService(Activity.ACTIVITY_SERVICE);
		// 起動中のプロセスを取得する
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();

		if (procList != null) {
			// nullじゃない場合は起動中のアプリ一覧確認
			for (ActivityManager.RunningAppProcessInfo rprocess : procList) {
				ary.add(rprocess.processName);
			}
		}

		// Joins names with commas only between entries, for example ["a","b","c"] gives "a,b,c",
		// and no processes give "".
		String strName = "";
		for(int i = 0;i < ary.size();i++){
			if (i != 0)	strName += ",";
			strName += ary.get(i);
		}

		return strName;
	}

	/**
	 * インストールアプリケーション一覧取得
	 * @return パッケージネームをカンマ区切りで結合した文字列
	 */
	public static String GetInstallAppList(Activity activity) {

		List<ApplicationInfo> procList = activity.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		String strName = "";
		// The counter puts a comma only before the second and later entries, which matches the
		// format of GetActivityAppList.
		int i = 0;

		for(ApplicationInfo rprocess : procList) {

			// デリミタ
			if (i != 0) strName += ",";

			// パッケージネーム
			strName += rprocess.packageName;
			i++;
		}

		return strName;
	}

	/**
	 * ステータスバーの高さを取得
	 * @param activity アクティビティ
	 * @return ステータスバーの高さ
	 */
	static public int GetStatusBarHeight(Activity activity){
		Rect rect = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);

		// The top of the visible display frame is taken as the status bar height, because the
		// frame begins below the system bar area.
		int statusBarHeight = rect.top;
		DebugLog("GetStatusBarHeight():"+statusBarHeight);
		return statusBarHeight;
	}

	/**
	 * 対象のアプリをアプリ情報画面で開く
	 * 
	 * @param pocketName 説明
	 * パッケージネーム
	 * 
	 * @param activity 説明
	 */
	private static void OpenAppInfo(String pocketName, Activity activity) {
		// The application details settings screen expects a "package:" URI naming the target
		// package.
		String packageName = "package:" + pocketName;
		Intent intent = new Intent();
		intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.parse(packageName));
		activity.startActivity(intent);
	}

	/**
	 * 対象のアプリを起動する
	 * 
	 * @param pckName 説明
	 * パッケージネーム
	 * 
	 * @param activeName 説明
	 * アクティビティクラス名
	 * 
	 * @param activity 説明
	 */
	private static void OpenApplication(String pckName, String activeName, Activity activity) {

		// パッケージ名なし
		if (pckName == null) return;
		// A null or empty package name returns without launching anything.
		if (pckName.isEmpty()) return;

		String url;
		if ((activeName == null) || (activeName.isEmpty()))	url = pckName + "://";
		else url = pckName + "://" + activeName;

		// スキーマを元だってアプリの起動
		Uri uri = Uri.parse(url);
		// This has no catch of its own, and its only caller, CallApplication, wraps it in a try.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));

	}

	/**
	 * ダイアログを開く
	 * @param title タイトル
	 * @param message メッセージ
	 * @param buttonStr　OKボタン名称
	 * @param gameObjectName 押下ボタン通知ゲームオブジェクト名
	 * @param methodName 押下ボタン通知関数名
	 * @param activity アクティビティクラスのインスタンス
	 */
	public static void OpenDialog_OneButton(final String title, final String message, final String buttonStr,
															final String gameObjectName, final String methodName, final Activity activity) {
		// The dialog is built inside runOnUiThread, so it is created on the UI thread whichever
		// thread calls this method.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Because the dialog is not cancelable, only the button closes it, so the Unity
				// callback fires on every dismissal.
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
				alt_bld.setTitle(title).setMessage(message)
							.setCancelable(false)
							.setPositiveButton(buttonStr, new DialogInterface.OnClickListener() {
								// Sends an empty argument, and SendMessage drops the call when the
								// object or method name is null or empty.
								public void onClick(DialogInterface dialog, int id) {
									// ダイアログを閉じた時の処理
									SendMessage(gameObjectName, methodName, "");
								}
							}).show();
			}
		});
	}


	/**
	 * GooglePlayを開く
	 * 
	 * 指定したアプリのGooglePlayを開きます
	 * 
	 * @param pocketName 説明
	 * パッケージネーム
	 * 
	 * @param activity 説明
	 */
	public static void OpenGooglePlay(String pocketName, Activity activity) {

		// パッケージ名なし
		if (pocketName == null) return;
		if (pocketName.isEmpty()) return;

		// GooglePlayのURI(Market://)を作成
		String uri = "market://details?id=" + pocketName;
		DebugLog("url" +uri);

		//アクティビティを表示
		Uri target = Uri.parse(uri);
		// No exception handling here, so a device with no handler for market URIs throws from
		// startActivity.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, target));

	}

    /**
     * Unity側へメッセージを送信
     * @param strGameObjectName ゲームオブジェクト名称
     * @param strFncName 関数名称
     * @param strArgument 引数
     */
	static void SendMessage(String strGameObjectName, String strFncName, String strArgument){
        // nullや空文字列は渡さない
        if (strGameObjectName == null || strGameObjectName.length() == 0 || strFncName == null || strFncName.length() == 0) return;

        // メッセージ送信
        UnityPlayer.UnitySendMessage(strGameObjectName, strFncName, strArgument);
	}

	/** デバッグモードを設定*/
	public static void SetDebugMode(boolean enable){
		// Affects both log output and the early-return behavior of the Chk methods.
		m_DebugmodeFlag = enable;
	}

	/**
	 * ダウンロードディレクトリパス取得
	 * @return String 説明
	 * ダウンロードしたコンテンツのディレクトリ
	 */
	public static String getDownloadDir(){

		// ダウンロード先のパスを決定
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
		// Returns the shared public Downloads directory, not an app-private one.
		DebugLog("ダウンロードパス:"+path);

		return path;
	}

	/**
	 * カメラロールパス取得
	 * @return String 説明
	 * ピクチャディレクトリ
	 */
	public static String getPictureDir(){

		// ピクチャディレクトリのパスを取得
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		// Returns the shared public Pictures directory.
		DebugLog("カメラロールパス:"+path);

		return path;
	}
	
	/**
	 * ファイル情報更新通知(ギャラリーバインド用)
	 * @param filePath ファイルパス
	 * @param activity アクティビティクラスのインスタンス
	 */
	public static void updateMediaMounted(String filePath, Activity activity){
		DebugLog("updateMediaMounted():"+filePath);

		// ファイル情報をメディアスキャナーに通知する
		Uri contentUri = Uri.fromFile(new File(filePath));
		// Broadcasting a scan request for the file URI lets the media scanner index the file so
		// that galleries can list it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
		activity.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * パッケージがインストールされているかチェックする
	 * @return パッケージネーム パッケージがインストールされていればtrue, されていなければfalse
	 */
	public boolean IsInstallApp(String pocketName, Activity activity){

		// Compares each entry's processName, not packageName as ChkInstallApp does, and a null
		// pocketName throws on the first entry.
		List<ApplicationInfo> procList = activity.getApplicationContext().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for(ApplicationInfo rprocess : procList) {

			if (pocketName.equals(rprocess.processName)) return true;
		}

		return false;
	}

	/**
	 * 端末が root化されているかどうか
	 * @return true/false
	 */
	public boolean IsRoot() {

		// Starts as true and becomes false only when "su" cannot be executed.
		boolean RootFlg = true;
		try {
			// Starting "su" succeeds only if the binary can be run, and the process is destroyed
			// at once since only the attempt matters.
			Runtime.getRuntime().exec("su").destroy();
		} catch (IOException e){
			// Only IOException is caught here, so other failures from exec propagate to the
			// caller.
			RootFlg = false;
			e.printStackTrace();
		}

		return RootFlg;
	}
}
