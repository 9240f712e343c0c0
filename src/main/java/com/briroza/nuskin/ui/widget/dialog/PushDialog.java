/*
 * Shows a received push message as a dialog and clears the matching system notification when the
 * user acts on it. The constructor stores the message and the notification id. onCreate binds the
 * views and calls showData, which uses the message type string to choose which views are visible
 * and what they show. Tapping the close icon or the content area cancels the notification by that
 * id. A content tap on type "2" opens the article detail screen, on type "1" returns to the home
 * flow, and on any other non-empty type only dismisses; show() narrows the window to four fifths
 * of the screen width.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.PushMessage;
import com.briroza.nuskin.ui.NuskinApplication;
import com.briroza.nuskin.ui.activity.AdvisoryDetailActivity;
import com.briroza.nuskin.ui.activity.MainActivity;
import com.briroza.nuskin.ui.activity.SplashActivity;

public class PushDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "PushDialog";
    private PushMessage mPushMessage;
    private ImageView mTipImage;
    private ImageView mLogo;
    private TextView mMessageView;
    private TextView mRemindToEat;
    private TextView mRemindEatType;
    private NotificationManager mNotificationManager;
    /**
     * Id passed to NotificationManager.cancel on either click, so the caller must pass the same id
     * that was used to post the notification.
     */
    private int mNotifiactionId;

    public PushDialog(Context context, PushMessage messageInfo, int notifiactionId) {
        super(context, R.style.Dialog_Transparent_PushDialog);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mPushMessage = messageInfo;
        mNotifiactionId = notifiactionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_push);

        // Header icon; showData sets its drawable to the bell or the news icon depending on the
        // message type.
        mTipImage = (ImageView) findViewById(R.id.top);
        ImageView exit = (ImageView) findViewById(R.id.close);
        exit.setOnClickListener(this);
        mLogo = (ImageView) findViewById(R.id.logo);
        mMessageView = (TextView) findViewById(R.id.message);
        mRemindEatType = (TextView) findViewById(R.id.remind_eat_type);
        mRemindToEat = (TextView) findViewById(R.id.remind_to_eat);
        View content = findViewById(R.id.content);
        content.setOnClickListener(this);

        // Called after every view lookup above, because showData writes to all of those fields.
        showData();
    }

    private void showData() {
        // With no message the views keep their layout defaults and the dialog still shows.
        if (mPushMessage == null) {
            Log.i(TAG, "showData: mPushMessage is null");
            return;
        }

        String messageType = mPushMessage.getType(); //消息类型( 1 吃饭提醒; 2 新闻)

        // Type "1" shows the two meal fields in place of the logo and message. Each field is
        // hidden again if its text is empty, so a message with neither field shows only the bell
        // icon.
        if (messageType.equals("1")) {
            mRemindToEat.setVisibility(View.VISIBLE);
            mRemindEatType.setVisibility(View.VISIBLE);
            mLogo.setVisibility(View.GONE);
            mMessageView.setVisibility(View.GONE);

            String remindToEat = mPushMessage.getRemindToEat();
            if (!TextUtils.isEmpty(remindToEat)) {
                mRemindToEat.setVisibility(View.VISIBLE);
                mRemindToEat.setText(remindToEat);
            } else {
                mRemindToEat.setVisibility(View.GONE);
            }
            String remindEatType = mPushMessage.getRemindEatType();
            if (!TextUtils.isEmpty(remindEatType)) {
                mRemindEatType.setVisibility(View.VISIBLE);
                mRemindEatType.setText(remindEatType);
            } else {
                mRemindEatType.setVisibility(View.GONE);
            }

            mTipImage.setImageResource(R.drawable.icon_push_bell);
        } else if (messageType.equals("2")) {//新闻
            mRemindToEat.setVisibility(View.GONE);
            mRemindEatType.setVisibility(View.GONE);
            mLogo.setVisibility(View.VISIBLE);
            mMessageView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(mPushMessage.getLogo()).into(mLogo);
            if (!TextUtils.isEmpty(mPushMessage.getRemind()))
                mMessageView.setText(mPushMessage.getRemind());

            mTipImage.setImageResource(R.drawable.icon_news_jianyi);
        } else if (messageType.equals("4")) {
            mRemindToEat.setVisibility(View.GONE);
            mRemindEatType.setVisibility(View.GONE);
            mLogo.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mPushMessage.getRemind()))
                mMessageView.setText(mPushMessage.getRemind());

            mTipImage.setImageResource(R.drawable.icon_push_bell);
        } else {
            mRemindToEat.setVisibility(View.GONE);
            mRemindEatType.setVisibility(View.GONE);
            mLogo.setVisibility(View.GONE);
            mMessageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mPushMessage.getRemind()))
                mMessageView.setText(mPushMessage.getRemind());

            mTipImage.setImageResource(R.drawable.icon_push_bell);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                // Cancelling before dismiss removes the tray entry together with the dialog.
                mNotificationManager.cancel(mNotifiactionId);
                dismiss();
                break;
            case R.id.content:
                // The notification is cancelled first, so the tray entry is cleared even when the
                // type is empty. In that case the method breaks out below without dismissing, and
                // the dialog stays open.
                mNotificationManager.cancel(mNotifiactionId);
                String type = mPushMessage.getType();
                if (TextUtils.isEmpty(type)) {
                    Log.i(TAG, "onClick: type is null");
                    break;
                }
                if (type.equals("2")) {
                    goToAdvisory();
                } else if (type.equals("1")) {
                    goToHome();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Integer math on the pixel width, for example 1080 * 4 / 5 = 864 px; the height is left
        // as the window sets it.
        int width = getScreenSize()[0] * 4 / 5;
        lp.width = width;
        window.setAttributes(lp);
    }

    public int[] getScreenSize() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Opens AdvisoryDetailActivity with the message id as journalId, started from the dialog's
     * context without extra flags.
     */
    private void goToAdvisory() {
        final Context context = getContext();
        Intent intent = new Intent(context, AdvisoryDetailActivity.class);
        intent.putExtra("journalId", mPushMessage.getId());//	新闻的Id
        intent.putExtra("from_notif", true);
        context.startActivity(intent);
    }

    private void goToHome() {
        final Context context = getContext();
        Intent intent = new Intent();
        // The application object's login flag picks the target: MainActivity when logged in,
        // SplashActivity otherwise.
        boolean login = ((NuskinApplication) context.getApplicationContext()).isLogin();

        if (login) {
            intent.setClass(context, MainActivity.class);
        } else {
            intent.setClass(context, SplashActivity.class);
        }
        // NEW_TASK lets the start succeed from a non-activity context. CLEAR_TOP finishes any
        // activities above an existing instance of the target so that instance comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
