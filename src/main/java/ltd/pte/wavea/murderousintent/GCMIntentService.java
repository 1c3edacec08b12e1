/*
 * Turns GCM callbacks into stored state and device notifications. On registration or
 * unregistration it writes the ID, or a marker, into the preferences named by a GCMRegistration,
 * then asks that object to send the change to the server. On a message it waits a random delay and
 * checks the message ID against the stored ID lists of installed non-system apps with either
 * listed package prefix. Only if no list holds the ID does it add the ID to this app's list, play
 * a sound and post a notification that opens the message's URL.
 */
package ltd.pte.wavea.murderousintent;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/** GCMのメッセージ受取後の処理を担っています。 */

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Shared by onRegistered and onUnregistered; each of them hands it the callback's context
	 * through setContext before starting a token request.
	 */
	GCMRegistration registration;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		registration = new GCMRegistration();
	}
	
	/** GCMサーバーから受け取ったregistrationIdを保存し、サーバーへの登録を開始します。 */
	@Override
	protected final void onRegistered(final Context context, final String registrationId) {
		Log.e("GCMIntentService", "onRegisted registrationId:" + registrationId);
		final SharedPreferences prefs = context.getSharedPreferences(registration.registrationPrefsName, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(registration.registrationIdKey, registrationId);
		editor.commit();
		registration.setContext(context);
		registration.addToken(registrationId, registration.baseUrl + registration.addTokenPath);
	}

	/** 受け取ったメッセージがまだ受信済みでなければ、端末に通知を表示します。 */
	@Override
	protected final void onMessage(final Intent intent) {
		int ms = 0;

		try {
			/*
			 * 0から30秒未満のランダムな時間だけ待機する
			 */
			final Thread thread;
			// nextInt(30000) gives 0 to 29999, so the handler pauses for up to just under 30
			// seconds; an interrupt ends the wait early and processing goes on.
			Random rd = new Random();
			ms = rd.nextInt(30000);
			thread = Thread.currentThread();
			thread.sleep(ms);
		} catch (final InterruptedException e) {
		}

		final String id;
		String url = "";
		// The message carries "id" and "url" plus two JSON strings, one under "en" and one under
		// "ja", holding the notification text.
		id = intent.getStringExtra("id");
		url = intent.getStringExtra("url");
		final String locale_en = intent.getStringExtra("en");
		final String locale_ja = intent.getStringExtra("ja");
		Log.e("", "message_id:" + id);
		Log.e("", "url:" + url);
		Log.e("", "locale_en:" + locale_en);
		Log.e("", "locale_ja:" + locale_ja);

		// Candidate packages must have the FLAG_SYSTEM bit clear and start with one of the two
		// prefixes; this app matches too, since its own package has the second prefix.
		ArrayList<String> pakage_list = new ArrayList<String>();
		final List<ApplicationInfo> appList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo appInfo : appList) {
			// システムアプリ以外を対象にする.
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != ApplicationInfo.FLAG_SYSTEM) {
				if (appInfo.packageName.startsWith("jp.co.idac.") || appInfo.packageName.startsWith("ltd.pte.wavea.")) {
					pakage_list.add(appInfo.packageName);
				}
			}
		}


		// Becomes true once any scanned list contains the ID, and stays true for the packages
		// scanned after it.
		boolean isMessage = false;
		// Starts empty, so if this app's own list is absent or unreadable, the saved list holds
		// only the new ID.
		JSONArray messageId_ary = new JSONArray();
		for (String packageName : pakage_list) {
			Context other;
			try {
				// Reads another package's preferences through its package context; any failure
				// here, such as a missing package or an unparsable list, is caught and that
				// package is skipped.
				other = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
				final SharedPreferences push_pref_id = other.getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE);
				final String stored_list_string = push_pref_id.getString("MESSAGE_ID_LIST", "NO_MESSAGE");

				if (stored_list_string.equals("NO_MESSAGE")) {
					Log.e("", " メッセージなし");
				} else {
					// Only this app's own list is kept, to be saved below with the new ID.
					JSONArray stored_ary = new JSONArray(stored_list_string);
					Log.e("", "messageId_ary = " + stored_ary);
					for (int i = 0; i < stored_ary.length(); i++) {
						// Each stored entry is compared as a string; for example, stored
						// ["a1","b2"] with id "b2" matches at index 1.
						if (id.equals(stored_ary.get(i).toString())) {
							Log.e("", "ありました！");
							isMessage = true;
							break;
						}
					}
					if (isMessage) {
					} else if (packageName.equals(this.getPackageName())) {
						messageId_ary = stored_ary;
					}
				}

			} catch (Exception e) {

			}
		}

		Log.e("", "isMessage : " + isMessage);
		if (isMessage) {
			Log.e("", "受け取ったことがあるのでお帰りください");
		} else {
			/** メッセージを受け取ったことを端末に保存します。 */

			final SharedPreferences push_pref_data = getApplicationContext().getSharedPreferences("PUSH_MESSAGE_ID", Context.MODE_PRIVATE);

			// Example: an own list ["a1"] with new id "c3" is saved as ["a1","c3"].
			messageId_ary.put(id);
			final SharedPreferences.Editor editor = push_pref_data.edit();
			editor.putString("MESSAGE_ID_LIST", messageId_ary.toString());
			editor.commit();

			String ticker = "";
			String title = "";
			String text = "";

			// Locale.toString gives forms like "ja_JP", so any Japanese locale uses the "ja"
			// payload and every other locale uses "en".
			String lang = Locale.getDefault().toString();
			try {
				/* 端末の言語に合わせて通知文を選びます。 */

				JSONObject data;
				if(lang.startsWith("ja")){
					data = new JSONObject(locale_ja);
				}else{
					data = new JSONObject(locale_en);
				}
				// If parsing fails or a key is missing, the error is logged; fields read before
				// the failure keep their values and the rest stay empty strings.
				ticker = data.getString("ticker");
				title = data.getString("title");
				text = data.getString("text");

			} catch (Exception e) {
				Log.e("", "error:" + e.toString());
			}
			Log.e("", "げっとできましたか ticker:" + ticker + " title:" + title + " text:" + text);

			/** 通知領域をタップしたときにURLを開くように設定します。 */
			final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
					PendingIntent.FLAG_UPDATE_CURRENT);

			/** 通知領域に表示する画像の設定 */

			final Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.push);

			/* ここから通知 */
			final NotificationCompat.Builder builder;

			builder = new NotificationCompat.Builder(getApplicationContext());
			builder.setContentIntent(contentIntent);
			builder.setTicker(ticker); // 画面上部にでるtickerテキスト
			builder.setSmallIcon(R.drawable.push);
			builder.setContentTitle(title); // タイトル
			builder.setContentText(text); // 内容
			builder.setLargeIcon(picture); // 画像
			builder.setWhen(System.currentTimeMillis()); // 現在時刻

			// The sound plays on its own, apart from the notification, and the completion listener
			// releases the player once playback ends.
			MediaPlayer mp = MediaPlayer.create(this, R.raw.push_sound);
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
			// The notification is removed when the user taps it.
			builder.setAutoCancel(true);

			final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification ID is fixed at 1, so a newer message replaces one still on screen
			// instead of adding another.
			notificationManager.notify(1, builder.getNotification());
		}
	}

	/**
	 * Errors are only logged; nothing is stored and no retry is started.
	 */
	@Override
	protected final void onError(final String errorId) {
		Log.e("GCMIntentService", "onError errorId:" + errorId);
	}

	/** 登録IDを解除済みとして保存し、サーバーへの登録解除を開始します。 */

	@Override
	protected final void onUnregistered(final Context context, final String registrationId) {
		// "UNREGID" replaces the stored ID, while the delete request still sends the ID that GCM
		// passed in.
		Log.e("GCMIntentService", "onUnregistered registrationId:" + registrationId);
		final SharedPreferences prefs = context.getSharedPreferences(registration.registrationPrefsName, MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(registration.registrationIdKey, "UNREGID");
		editor.commit();
		registration.setContext(context);
		registration.deleteToken(registrationId, registration.baseUrl + registration.deleteTokenPath);
	}

}
