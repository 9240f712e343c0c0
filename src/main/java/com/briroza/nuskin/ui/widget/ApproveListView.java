/*
 * Lays out one row: a fixed-width tip icon at the left, avatar slots after it, a count label
 * pinned to the right, and a "more" icon between the avatars and the count when needed. setData
 * rebuilds one avatar ImageView per user, sets the count text and decides whether the more icon
 * must be reserved. onMeasure sizes the tip, more and count views to the row's full height.
 * onLayout then places the tip left to right and the count right to left. It fills avatar slots
 * until the next one would cross the limit, and finally places or hides the more icon. Children
 * are hidden by giving them zero bounds rather than by removing them.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表
 */

public class ApproveListView extends ViewGroup {

    /**
     * Avatars in list order. Each is also a child of this group, which is why setData removes them
     * before clearing the list.
     */
    private List<ImageView> mHeaders = new ArrayList<>();
    private int mHeaderSize;
    /**
     * The slot is 1.1 times the avatar size, truncated. For example, 40 px gives a 44 px slot, and
     * getHeader turns the extra 4 px into 2 px of padding.
     */
    private int mHeaderRectSize;
    private ImageView mMoreView;
    private ImageView mTipView;
    private TextView mCount;

    /**
     * Driven by the total count, not the list size. A count of 5 leaves no room reserved for the
     * more icon, while 6 reserves it even if fewer users were passed.
     */
    private boolean isShow = false;

    public ApproveListView(Context context) {
        this(context, null);
    }

    public ApproveListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApproveListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mHeaderSize = context.getResources().getDimensionPixelSize(R.dimen.small_header);
        mHeaderRectSize = (int) (mHeaderSize * 1.1);
        init();
    }

    private void init(){
        mCount = getCount();
        mMoreView = getMoreView();
        mTipView = getTipView();
        // The three getters assign the fields and add the children once. Child order does not
        // matter, because onLayout positions each child explicitly.
        requestLayout();
    }

    /**
     * The list must be non-null. Old avatar views are detached first so that repeated calls do not
     * stack extra children.
     */
    public void setData(List<User> list, int count){
        for(ImageView imageView : mHeaders){
            removeView(imageView);
        }
        mHeaders.clear();

        for(User u : list){
            ImageView imageView = getHeader();
            GlideUtils.loadHeader(getContext(),u.headPic,imageView);
            mHeaders.add(imageView);
        }
        mCount.setText(getContext().getResources().getString(R.string.fav_count,count));
        isShow = count <= 5 ? false : true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // r - l and b - t give this view's own size, because children are laid out in local
        // coordinates.
        int pWidth = r - l;
        int pHeight = b - t;

        int topPos = getPaddingTop();
        int bottomPos = pHeight - getPaddingBottom();

        // Both edges are in the view's own coordinates, starting at zero.
        int leftPos = getPaddingLeft();
        int rightPos = pWidth - getPaddingRight();

        int realRightPos = rightPos;
        int realLeftPos = leftPos;

        int childWidth = mTipView.getMeasuredWidth();
        int childHeight = mTipView.getMeasuredHeight();
        // The tip takes the full content height at the left edge. realLeftPos then marks where the
        // avatars start.
        mTipView.layout(realLeftPos,topPos,realLeftPos+childWidth,bottomPos);
        realLeftPos = realLeftPos + childWidth;

        // 点赞人数
        childWidth = mCount.getMeasuredWidth();
        // The count is pinned to the right content edge. realRightPos then marks the end of the
        // free space.
        mCount.layout(realRightPos-childWidth,topPos,realRightPos,bottomPos);
        realRightPos = realRightPos - childWidth;

        childWidth = mMoreView.getMeasuredWidth();
        // 头像可排到的最右位置，显示更多按钮时需预留其宽度
        int markingRight = realRightPos;
        // Example: realRightPos 240 and a more icon 40 wide give a markingRight of 200 when isShow
        // is true.
        if(isShow){
            markingRight = realRightPos - childWidth;
        }

        // The avatar loop lays out slot i and then stops if slot i+1 would pass markingRight,
        // leaving showCount at i. Example: start 40, slot 44, limit 200. The loop places 40–84,
        // 84–128 and 128–172, then stops because 216 > 200, so showCount is 2. If the loop never
        // breaks, showCount stays at the list size. Avatars after showCount are not laid out in
        // this pass.
        int showCount = mHeaders.size();
        for(int i=0,size=showCount;i<size;i++){
            ImageView child = mHeaders.get(i);
            child.layout(realLeftPos,topPos,realLeftPos+mHeaderRectSize,bottomPos);
            realLeftPos = realLeftPos + mHeaderRectSize;
            if(realLeftPos + mHeaderRectSize > markingRight){
                showCount = i;
                break;
            }
        }

        // The more icon appears when isShow is set or when at least two avatars were left
        // unplaced.
        if(isShow || showCount < mHeaders.size() -1) {
            childWidth = mMoreView.getMeasuredWidth();
            // If the icon would overlap the count, the avatar at showCount gives up its slot and
            // the icon moves back one slot width to take its place.
            if (realLeftPos + childWidth > realRightPos) {
                ImageView v = mHeaders.get(showCount);
                // Zero bounds hide the view while it stays a child.
                v.layout(0, 0, 0, 0);
                realLeftPos = realLeftPos - mHeaderRectSize;
            }

            // 更多按钮
            mMoreView.layout(realLeftPos, topPos, realLeftPos + childWidth, bottomPos);
        } else {
            // The more icon is hidden the same way, with zero bounds, when it is not needed.
            mMoreView.layout(0, 0, 0, 0);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super resolves this view's own size. The avatars are not measured here; their slot width
        // comes from mHeaderRectSize in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parent = getMeasuredHeight();
        measurTip(parent);
        measureMore(parent);
        measureCount(parent);
    }

    private void measureCount(int parentH){
        // An UNSPECIFIED width lets the label take its natural text width, while the height is
        // forced to the row height. measureMore uses the same scheme.
        int widthSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(parentH,MeasureSpec.EXACTLY);
        mCount.measure(widthSpec,heightSpec);
    }

    private void measureMore(int parentH){
        int widthSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int heightSpec = MeasureSpec.makeMeasureSpec(parentH,MeasureSpec.EXACTLY);
        mMoreView.measure(widthSpec,heightSpec);
    }

    private void measurTip(int parentH){
        // The tip width is fixed to the dp_40 dimension instead of the icon's own width.
        int w = getResources().getDimensionPixelOffset(R.dimen.dp_40);
        int widthSpec = MeasureSpec.makeMeasureSpec(w,MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(parentH,MeasureSpec.EXACTLY);
        mTipView.measure(widthSpec,heightSpec);
    }

    private ImageView getHeader(){
        ImageView v = new ImageView(getContext());
        v.setScaleType(ImageView.ScaleType.FIT_CENTER);
        v.setImageResource(R.drawable.default_header);
        LayoutParams lp = new LayoutParams(mHeaderRectSize,mHeaderRectSize);
        int pad = (mHeaderRectSize-mHeaderSize)/2;
        // Left padding is zero, so each avatar sits against the left of its slot and the spare
        // space falls to its right.
        v.setPadding(0, pad, pad, pad);
        addView(v,lp);
        return v;
    }

    private ImageView getMoreView(){
        // Created and added only on the first call. Later calls return the same view, and the same
        // holds for getTipView and getCount.
        if(mMoreView == null){
            mMoreView = new ImageView(getContext());
            mMoreView.setScaleType(ImageView.ScaleType.CENTER);
            mMoreView.setImageResource(R.drawable.icon_more);
            addView(mMoreView);
        }
        return mMoreView;
    }

    private ImageView getTipView(){
        if(mTipView == null){
            mTipView = new ImageView(getContext());
            mTipView.setScaleType(ImageView.ScaleType.CENTER);
            mTipView.setImageResource(R.drawable.icon_fav_normal);
            addView(mTipView);
        }
        return mTipView;
    }

    private TextView getCount(){
        if(mCount == null){
            int textSize = getResources().getDimensionPixelSize(R.dimen.E_title);
            int pad = getResources().getDimensionPixelSize(R.dimen.gap_grade_1);
            int textColor = getResources().getColor(R.color.top_bar_text_color);
            mCount = new TextView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            mCount.setLayoutParams(lp);
            mCount.setGravity(Gravity.CENTER);
            mCount.setPadding(pad,pad,pad,pad);
            mCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mCount.setTextColor(textColor);

            addView(mCount);
        }
        return mCount;
    }

    private void setShowMoreIcon(boolean isShow){
        this.isShow = isShow;
    }
}
