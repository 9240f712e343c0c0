/*
 * Serves as a comment input bar: a FrameLayout holding an EditText inflated from
 * widget_comment_edit. The keyboard's send action hides the keyboard and passes the trimmed text
 * to CallBack.onSend, with presses closer than 600 ms apart ignored. Emptying the text, including
 * through clear(), fires CallBack.onCancel. setVisibility is overridden to focus the input and
 * show the keyboard when visible, and to hide both otherwise. The type and reply id are only
 * stored for callers.
 */
package com.briroza.nuskin.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briroza.nuskin.R;

/**
 * 评论编辑框
 */

public class CommentEdit extends FrameLayout implements TextView.OnEditorActionListener{

    private InputMethodManager mInputMethodManager;
    private CallBack mCallBack;
    private EditText mInputView;
    /** 最近一次点击发送 */
    private long mLastCommentTime;
    /**
     * Stored and returned for the caller, like mReplyCommentId; nothing in this class reads either
     * one.
     */
    private int mType;
    private String mReplyCommentId;

    public CommentEdit(Context context) {
        this(context, null);
    }

    public CommentEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.widget_comment_edit, this, true);
        mInputView = (EditText) findViewById(R.id.input);

        // The watcher turns any edit that leaves the field empty into onCancel.
        mInputView.addTextChangedListener(mTextWatcher);

        mInputView.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        long time = System.currentTimeMillis();
        // The first send always passes, because mLastCommentTime starts at 0 and the gap equals
        // the current epoch time.
        long gap = time - mLastCommentTime;
        // Example: sends at t and t+400 leave only the first accepted, so the second returns
        // false; a send at t+700 is accepted. Any non-send action also returns false and is
        // handled by default.
        if (actionId == EditorInfo.IME_ACTION_SEND && gap > 600) {
            mLastCommentTime = time;
            result = true;
            mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
            if (mCallBack != null) {
                // v is the edit text. The trimmed string can be empty, and onSend still receives
                // it.
                String text = v.getText().toString().trim();
                mCallBack.onSend(text);
            }
        }
        return result;
    }

    public boolean isVisible(){
        return getVisibility() == View.VISIBLE ? true : false;
    }

    public void setCallBack(CallBack callBack){
        mCallBack = callBack;
    }

    @Override
    public void setVisibility(int visibility) {
        // Relies on mInputView, which is set in onFinishInflate, so this override works only after
        // inflation.
        if(visibility == View.VISIBLE){
            mInputView.requestFocus();
            mInputMethodManager.showSoftInput(mInputView, InputMethodManager.SHOW_FORCED);
        }
        else {
            mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
            mInputView.clearFocus();
        }
        // The keyboard and focus are changed before the visibility itself changes.
        super.setVisibility(visibility);
    }

    public void clear(){
        // Setting empty text also reaches afterTextChanged, so clear() fires onCancel when a
        // callback is set.
        mInputView.setText("");
    }

    public void setHint(String text){
        mInputView.setHint(text);
    }

    public void setType(int type){
        mType = type;
    }

    public int getType(){
        return mType;
    }

    public void setReplyCommentId(String id){
        mReplyCommentId = id;
    }

    public String getReplyCommentId(){
        return mReplyCommentId;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit that ends empty, such as deleting the last character. The
            // callback check makes this a no-op before setCallBack is called.
            if((s == null || s.length() == 0) && mCallBack != null){
                mCallBack.onCancel();
            }
        }
    };

    public interface CallBack{
        void onCancel();

        void onSend(String content);
    }
}
