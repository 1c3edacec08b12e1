/*
 * Holds the push server's base URL, the add and delete paths and the preference names, and starts
 * background threads that send a registration ID to one of those endpoints. GCMIntentService calls
 * setContext before each request. buildUserAgent formats device and app details into a user-agent
 * style string.
 */
package ltd.pte.wavea.murderousintent;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.apache.http.conn.scheme.Scheme;

public class GCMRegistration extends MurderousIntent {

	static Scheme scheme;
	Context context;
	/** サーバーのベースURLです。 */
	
	public final String baseUrl = "https://push.example";
	
	/** プッシュ通知の登録をサーバーに送信するためのAPIリクエストです。<br>
	 * baseUrl を付け足してリクエストを送信します。 */

	public final String addTokenPath = "/api/gcm/token/add";
	
	/** プッシュ通知の登録解除をサーバーに送信するためのAPIリクエストです。<br>
	 * baseUrl を付け足してリクエストを送信します。 */
	
	public final String deleteTokenPath = "/api/gcm/token/delete";
	
	/** 保存するときの名前です。 */

	public final String registrationPrefsName = "PUSH_REGISTRATION";
	
	/** 保存するときのキーです。 */

	public final String registrationIdKey = "PUSH_REGID";
	
	/** アプリと端末の情報を表す文字列を作成します。<br>
	 * パッケージ情報が取得できない場合はアプリの情報を省きます。 */
	final String buildUserAgent() {
		
		final String model = Build.MODEL;
		final String release = Build.VERSION.RELEASE;

		try {
			final PackageInfo pInfo;
			// Any exception from the package lookup falls back to the shorter format without
			// package and version; with release "4.4" and model "X" that gives "EscapeGame/1.2.318
			// (Android 4.4/X)".
			pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			final String versionName = pInfo.versionName;

			return String.format("%1$s/%2$s (Android %3$s/%4$s) Application : %5$s/%6$s", "EscapeGame", "1.2.318", release, model,
					pInfo.packageName, versionName);
		} catch (final Exception e) {
			return String.format("%1$s/%2$s (Android %3$s/%4$s)", "EscapeGame", "1.2.318", release, model);
		}

	}

	/** コンテキストを保持します。 */	
	
	final void setContext(final Context context) {
		this.context = context;
	}

	/** 登録IDをサーバーへ送信するスレッドを開始します。 */
	
	protected final void addToken(final String registrationId, final String url) {
		// The thread gets this object, the full URL and the ID; the call returns at once, without
		// waiting for the server.
		new GcmRegisterThread(this, url, registrationId).start();
	}

	/** 登録解除をサーバーへ送信するスレッドを開始します。 */

	protected final void deleteToken(final String registrationId, final String url) {
		new GcmUnregisterThread(this, url, registrationId).start();
	}

}
