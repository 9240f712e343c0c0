/*
 * Wraps a search text field and a clear button, both inflated in onFinishInflate, and reports to a
 * CallBack. A search key action, accepted at most once per 500 ms, hides the keyboard and passes
 * the trimmed, non-empty text to onSearch. An edit that leaves the field empty calls onCancel, and
 * that includes emptying by the clear button.
 */
package com.briroza.nuskin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briroza.nuskin.R;

public class SearchEdit extends FrameLayout implements View.OnClickListener, TextView.OnEditorActionListener {

    private long mLastSearchTime;
    private EditText mInputView;
    private ImageButton mCancelButton;
    /**
     * Runs after the superclass constructor, so getContext() already returns the widget's context
     * here.
     */
    private InputMethodManager mInputMethodManager =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    private CallBack mCallBack;

    public SearchEdit(Context context) {
        this(context, null);
    }

    public SearchEdit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.widget_search_edit, this, true);

        int hPadding = (int) getResources().getDimensionPixelSize(R.dimen.gap_grade_3);
        int vPadding = (int) getResources().getDimensionPixelSize(R.dimen.gap_grade_2);
        setPadding(hPadding, vPadding, hPadding, vPadding);

        mCancelButton = (ImageButton) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(this);

        mInputView = (EditText) findViewById(R.id.input);
        mInputView.addTextChangedListener(new InputWatcher());
        mInputView.setOnEditorActionListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Clearing goes through the text watcher, so non-empty text turns into an onCancel
                // callback.
                mInputView.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        long currentTime = System.currentTimeMillis();
        long time = currentTime - mLastSearchTime;
        boolean consumed = false;
        // Other actions, and repeats within 500 ms of the last accepted search, return false;
        // mLastSearchTime starts at 0, so the first search always passes.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && time > 500) {

            mLastSearchTime = currentTime;

            // Relies on the context being an Activity with a focused view, whose window token is
            // used to close the keyboard.
            IBinder binder = ((Activity) getContext()).getCurrentFocus().getWindowToken();
            mInputMethodManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);

            String search = v.getText().toString().trim();
            if (mCallBack != null && !TextUtils.isEmpty(search)) {
                mCallBack.onSearch(search);
            }
            // Consumed even when the text is empty or no callback is set, with the keyboard
            // already hidden.
            consumed = true;
        }
        return consumed;
    }

    public void hideInput() {
        // Uses the input field's own window token rather than the focused view's.
        mInputMethodManager.hideSoftInputFromWindow(mInputView.getWindowToken(), 0);
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public interface CallBack {

        void onSearch(String search);

        void onCancel();
    }

    private class InputWatcher implements TextWatcher {

        /**
         * Text as it was before the current edit, compared in afterTextChanged.
         */
        private String mMediator;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mMediator = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a real change to empty text fires onCancel: "ab" to "a" does nothing, "a" to ""
            // calls it, and setting "" on an empty field does not.
            if (!TextUtils.equals(mMediator, s.toString())) {
                if (s == null || s.length() == 0) {
                    if (mCallBack != null) {
                        mCallBack.onCancel();
                    }
                }
            }

        }
    }

}
