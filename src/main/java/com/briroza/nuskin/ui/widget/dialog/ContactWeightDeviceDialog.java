/*
 * Modal loading dialog that spins an image without end while it is shown. Its layout is set in
 * onCreate, show() starts a fresh rotation animator on each call, and dismiss() cancels that
 * animator so the endless repeat stops with the dialog.
 */
package com.briroza.nuskin.ui.widget.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.briroza.nuskin.R;

public class ContactWeightDeviceDialog extends Dialog {
    private final static String TAG = ContactWeightDeviceDialog.class.getSimpleName();
    public final static int HANDLE_DISMISS = 0;
    public final static int DISMISS_DELAY = 1500;

    private ImageView mLoadingImage;
    private Context context;

    //旋转动画
    private ObjectAnimator mRotatoAnimator;

    public ContactWeightDeviceDialog(Activity context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_contact_weight_device);
        mLoadingImage = (ImageView) findViewById(R.id.photo);
        mLoadingImage.setImageResource(R.drawable.loading);
    }

    @Override
    public void show() {
        super.show();
        // Built after super.show() because Dialog.show() runs onCreate on first display, and
        // mLoadingImage is only assigned from that point. One full turn takes 800 ms.
        mRotatoAnimator = ObjectAnimator.ofFloat(mLoadingImage, "rotation", 0, 360).setDuration(800);
        // A null interpolator gives linear timing, so the speed stays constant across repeats with
        // no easing at each turn.
        mRotatoAnimator.setInterpolator(null);
        mRotatoAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotatoAnimator.start();
    }

    @Override
    public void dismiss() {
        // The animator is still null if dismiss() is called before any show().
        if (mRotatoAnimator != null) {
            mRotatoAnimator.cancel();
        }
        super.dismiss();
    }
}
