package com.briroza.common.widget.highlight;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briroza.common.utils.UnitUtils;
import com.renrera.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导: darkens the activity's window except for the highlighted views and shows a tip layout
 * beside each. A tap anywhere closes the guide and calls the click callback.
 * <p>
 * Each tip is placed in a full-window frame with the margins its {@link OnPosCallback} fills in;
 * the gravity given with it sets its horizontal placement (0: right when a right margin is set,
 * left otherwise) and it sits at the top, or at the bottom when a bottom margin is set.
 */
public class HighLight {
    private final Context mContext;
    private final List<ViewPosInfo> mInfos = new ArrayList<>();
    private boolean mShadow = true;
    private OnClickCallback mClickCallback;
    private HighLightView mHighLightView;

    public HighLight(Context context) {
        mContext = context;
    }

    /**
     * true draws a light outline around each highlighted area.
     */
    public HighLight shadow(boolean shadow) {
        mShadow = shadow;
        return this;
    }

    /**
     * @param viewId       the view to highlight, looked up in the activity
     * @param decorLayoutId the tip shown beside it
     * @param gravity      Gravity of the tip in the window, 0 to let the margins decide
     * @param callback     adjusts the highlighted area and places the tip
     */
    public HighLight addHighLight(@IdRes int viewId, @LayoutRes int decorLayoutId, int gravity,
                                  OnPosCallback callback) {
        ViewPosInfo info = new ViewPosInfo();
        info.viewId = viewId;
        info.layoutId = decorLayoutId;
        info.gravity = gravity;
        info.callback = callback;
        mInfos.add(info);
        return this;
    }

    public HighLight setClickCallback(OnClickCallback callback) {
        mClickCallback = callback;
        return this;
    }

    public void show() {
        Activity activity = findActivity(mContext);
        // show does nothing without an activity or while a guide is already up. remove() clears
        // mHighLightView, so the guide can be shown again.
        if (activity == null || mHighLightView != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] decorLocation = new int[2];
        // Locations are taken relative to the decor view, because the overlay fills it and draws
        // in its coordinates.
        decor.getLocationInWindow(decorLocation);

        final HighLightView view = new HighLightView(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (ViewPosInfo info : mInfos) {
            View target = activity.findViewById(info.viewId);
            // A view id not found in the activity gets no hole and no tip.
            if (target == null) {
                continue;
            }
            int[] location = new int[2];
            target.getLocationInWindow(location);
            float left = location[0] - decorLocation[0];
            float top = location[1] - decorLocation[1];
            RectF rectF = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
            // For example, a decor 1080 px wide and a view whose right edge is at 1000 give a
            // right margin of 80.
            float rightMargin = decor.getWidth() - rectF.right;
            float bottomMargin = decor.getHeight() - rectF.bottom;
            MarginInfo marginInfo = new MarginInfo();
            if (info.callback != null) {
                // The callback may change rectF before it is copied as the hole. Without a
                // callback every margin stays 0, and the tip sits at the top left.
                info.callback.getPos(rightMargin, bottomMargin, rectF, marginInfo);
            }
            view.addHole(rectF);

            // The tip is inflated against the overlay but not attached, so it gets
            // FrameLayout.LayoutParams from its root's layout attributes. The cast below relies on
            // that.
            View tip = inflater.inflate(info.layoutId, view, false);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tip.getLayoutParams();
            lp.leftMargin = (int) marginInfo.leftMargin;
            lp.topMargin = (int) marginInfo.topMargin;
            lp.rightMargin = (int) marginInfo.rightMargin;
            lp.bottomMargin = (int) marginInfo.bottomMargin;
            int horizontal = info.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (horizontal == 0) {
                horizontal = marginInfo.rightMargin != 0 ? Gravity.RIGHT : Gravity.LEFT;
            }
            int vertical = info.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == 0) {
                vertical = marginInfo.bottomMargin != 0 ? Gravity.BOTTOM : Gravity.TOP;
            }
            lp.gravity = horizontal | vertical;
            view.addView(tip, lp);
        }
        // The overlay is clickable and covers the window, so taps never reach the views beneath.
        // Any tap closes the guide before the callback runs.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (mClickCallback != null) {
                    mClickCallback.onClick();
                }
            }
        });
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHighLightView = view;
    }

    private void remove() {
        if (mHighLightView != null) {
            ViewGroup parent = (ViewGroup) mHighLightView.getParent();
            if (parent != null) {
                parent.removeView(mHighLightView);
            }
            mHighLightView = null;
        }
    }

    private static Activity findActivity(Context context) {
        // This unwraps ContextWrapper layers until an Activity is found. An application context
        // gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static class ViewPosInfo {
        int viewId;
        int layoutId;
        int gravity;
        OnPosCallback callback;
    }

    /**
     * Margins of a tip in the window, in pixels.
     */
    public static class MarginInfo {
        public float topMargin;
        public float leftMargin;
        public float rightMargin;
        public float bottomMargin;
    }

    public interface OnPosCallback {
        /**
         * @param rightMargin  from the highlighted view's right edge to the window's
         * @param bottomMargin from its bottom edge to the window's
         * @param rectF        the highlighted area in window coordinates, may be changed
         * @param marginInfo   to fill in with the tip's margins
         */
        void getPos(float rightMargin, float bottomMargin, RectF rectF, MarginInfo marginInfo);
    }

    public interface OnClickCallback {
        void onClick();
    }

    private class HighLightView extends FrameLayout {
        private final List<RectF> mHoles = new ArrayList<>();
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final float mRadius;

        HighLightView(Context context) {
            super(context);
            // FrameLayout skips onDraw unless this is cleared, and the mask would not be drawn.
            setWillNotDraw(false);
            setClickable(true);
            mMaskPaint.setColor(getResources().getColor(R.color.common_highlight_mask));
            mShadowPaint.setColor(getResources().getColor(R.color.common_highlight_shadow));
            mShadowPaint.setStyle(Paint.Style.STROKE);
            mShadowPaint.setStrokeWidth(UnitUtils.dip2px(context, 3));
            mRadius = UnitUtils.dip2px(context, 6);
        }

        void addHole(RectF rectF) {
            // The rect is copied, so later changes the caller makes to its rectF do not move the
            // hole.
            mHoles.add(new RectF(rectF));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            mPath.reset();
            // EVEN_ODD leaves the holes undrawn inside the full-window rect. Where two holes
            // overlap, that overlap is darkened again.
            mPath.setFillType(Path.FillType.EVEN_ODD);
            mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            for (RectF hole : mHoles) {
                mPath.addRoundRect(hole, mRadius, mRadius, Path.Direction.CW);
            }
            canvas.drawPath(mPath, mMaskPaint);
            if (mShadow) {
                for (RectF hole : mHoles) {
                    canvas.drawRoundRect(hole, mRadius, mRadius, mShadowPaint);
                }
            }
            // Children are drawn after onDraw, so the tips appear above the mask.
            super.onDraw(canvas);
        }
    }
}
