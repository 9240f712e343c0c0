package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.Utils;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionAnswer;

import java.util.List;

/**
 * Answer options of one survey question as a list: sign and text, a picture for picture options
 * (option type "1"), and a check mark (where the row has one) on the selected one. Tapping a row
 * sends its index as {@code what} to the handler, which decides the selection.
 */
public class QuestionSurveyAdapter extends ListAdapter<QuestionAnswer, QuestionSurveyAdapter.ViewHolder> {
    private static final String IS_PIC = "1";
    private Handler mHandler;
    private int mLayoutId;

    public QuestionSurveyAdapter(Context context, Handler handler, List<QuestionAnswer> answers) {
        this(context, handler, answers, R.layout.item_question_survey);
    }

    /**
     * Lets another list reuse the binding with its own row layout. That layout must have tv_answer
     * and iv_pic; cb_select is optional.
     */
    QuestionSurveyAdapter(Context context, Handler handler, List<QuestionAnswer> answers, int layoutId) {
        super(context);
        mHandler = handler;
        mLayoutId = layoutId;
        setData(answers, false);
    }

    /** The option's text: its sign before the value where it has one. */
    String getAnswerText(QuestionAnswer answer) {
        String sign = answer.getChsSign();
        return TextUtils.isEmpty(sign) ? answer.getChsValue() : Utils.plusString(sign, ". ", answer.getChsValue());
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(mLayoutId, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        QuestionAnswer answer = getItem(position);
        // The position is stored on every bind, so a recycled row reports its current index when
        // tapped.
        holder.getItemView().setTag(position);
        holder.answer.setText(getAnswerText(answer));
        if (IS_PIC.equals(answer.getOptionType()) && !TextUtils.isEmpty(answer.getImgUrl())) {
            holder.pic.setVisibility(View.VISIBLE);
            GlideUtils.load(mContext, answer.getImgUrl(), holder.pic);
        } else {
            holder.pic.setVisibility(View.GONE);
        }
        // Layouts without cb_select show the choice only through the row's selected state.
        if (holder.select != null) {
            holder.select.setChecked(answer.isSelect());
        }
        holder.getItemView().setSelected(answer.isSelect());
    }

    public class ViewHolder extends Holder implements View.OnClickListener {
        TextView answer;
        ImageView pic;
        CheckBox select;

        public ViewHolder(View item, int type) {
            super(item, type);
            answer = (TextView) item.findViewById(R.id.tv_answer);
            pic = (ImageView) item.findViewById(R.id.iv_pic);
            select = (CheckBox) item.findViewById(R.id.cb_select);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The handler gets only the index. This adapter never changes isSelect itself.
            Object tag = v.getTag();
            if (mHandler != null && tag instanceof Integer) {
                mHandler.sendEmptyMessage((Integer) tag);
            }
        }
    }
}
