/*
 * Handles JPush broadcasts, telling them apart by intent action; most actions are only logged.
 * When a notification arrives while the app is in the foreground, its extra JSON is validated and
 * parsed into a PushMessage, and a non-empty type opens PushDialogActivity with that message and
 * the notification id. When a notification is tapped, the lock screen is disabled through a static
 * KeyguardLock shared by every receiver instance. If the app is in the background, the message
 * type then picks the screen to open. reenableKeyguard gives the lock back.
 */
package com.briroza.nuskin.ui.receiver;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.briroza.common.utils.json.JsonValidator;
import com.briroza.nuskin.model.PushMessage;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.PushDialogActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;
import com.briroza.nuskin.util.HelpUtils;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	NotificationManager notiManager = null;
	/** Held while a tapped notification keeps the lock screen away; NuskinActivity lets it back once the app is left. */
	private static KeyguardManager.KeyguardLock sKeyguardLock;

	/**
	 * Clearing the field after re-enabling makes a repeated call do nothing, and lets the next tap
	 * start from a new lock.
	 */
	public static void reenableKeyguard() {
		if (sKeyguardLock != null) {
			sKeyguardLock.reenableKeyguard();
			sKeyguardLock = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);

			boolean isBackground = HelpUtils.isApplicationBroughtToBackground(context);
			Log.i(TAG, "isBackground = " + isBackground);
			// Only the foreground case shows a dialog; in the background the system notification
			// is all the user sees.
			if (isBackground) {
				Log.i(TAG, "接收到推送下来的通知 ,并且App在后台运行 ");
			} else {


				String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.i(TAG, "接收到推送下来的通知的内容: result = " + result);

				JsonValidator validator = new JsonValidator();
				// Validating first means extras the validator rejects never reach the parser and
				// produce no dialog.
				boolean valid = validator.validate(result);
				if (valid) {
					PushMessage pushMessage = JSON.parseObject(result, PushMessage.class);
					Log.i(TAG, "onReceive: pushMessage = " + pushMessage);
					if (pushMessage != null && !TextUtils.isEmpty(pushMessage.getType())) {
						showPushDialog(context, pushMessage, notifactionId);
					}

				}
			}


		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

			if (km.inKeyguardRestrictedInputMode()) {
				// Reusing the held lock keeps repeated taps before reenableKeyguard on one lock
				// object instead of creating another each time.
				KeyguardManager.KeyguardLock kl = sKeyguardLock != null ? sKeyguardLock : km.newKeyguardLock("unLock");
				kl.disableKeyguard();
				sKeyguardLock = kl;
			}
			// Screens are opened here only when the app is in the background.
			boolean isBackground = HelpUtils.isApplicationBroughtToBackground(context);
			if (isBackground) {
				String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// 打开自定义的Activity

				JsonValidator validator = new JsonValidator();
				PushMessage pushMessage = validator.validate(result) ? JSON.parseObject(result, PushMessage.class) : null;
				if (pushMessage != null && !TextUtils.isEmpty(pushMessage.getType())) {
					// Types "1" and "3" both go through intent2MainActivity; "2" opens an advisory
					// detail for the message id; "4" and any other type open nothing.
					if (pushMessage.getType().equals("1")) {
						intent2MainActivity(context);
					} else if (pushMessage.getType().equals("2")) {
						intent2AdvisoryDetailActivity(context, pushMessage.getId());
					} else if (pushMessage.getType().equals("3")) {
						intent2MainActivity(context);
					} else if (pushMessage.getType().equals("4")) {
					}

				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}


	private void showPushDialog(Context context, PushMessage pushMessage, int id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", pushMessage);
		bundle.putInt("id", id);

		Intent i = new Intent(context, PushDialogActivity.class);
		// NEW_TASK is needed because a receiver's context is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtras(bundle);
		context.startActivity(i);
	}


	private void intent2MainActivity(Context context) {
		Intent i = new Intent();
		NuskinApplication app = (NuskinApplication) context.getApplicationContext();
		// The logged-in flag on the application decides the target: MainActivity when true,
		// otherwise SplashActivity.
		if (app.isLogin()) {
			i.setClass(context, MainActivity.class);
		} else {
			i.setClass(context, SplashActivity.class);
		}

		// CLEAR_TOP with NEW_TASK brings an existing instance of the target forward and drops the
		// activities above it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * journalId is the PushMessage id, passed through unchanged, and from_notif tells the detail
	 * screen it was opened from a notification.
	 */
	private void intent2AdvisoryDetailActivity(Context context, String journalId) {
		Intent i = new Intent();
		i.setClass(context, AdvisoryDetailActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("journalId", journalId);
		i.putExtra("from_notif", true);
		context.startActivity(i);
	}
}
