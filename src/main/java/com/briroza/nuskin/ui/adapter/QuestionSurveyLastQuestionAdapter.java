package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.common.adapter.ListAdapter;
import com.briroza.common.utils.glide.GlideUtils;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionAnswer;

import java.util.List;

/**
 * Answer options of the last survey question as grid cells: picture (for picture options, type
 * "1") over the option text; the selected cell is drawn selected. Tapping a cell sends its index
 * as {@code what} to the handler, which decides the selection.
 */
public class QuestionSurveyLastQuestionAdapter extends ListAdapter<QuestionAnswer, QuestionSurveyLastQuestionAdapter.ViewHolder> {
    private static final String IS_PIC = "1";
    private Handler mHandler;

    public QuestionSurveyLastQuestionAdapter(Context context, Handler handler, List<QuestionAnswer> answers) {
        super(context);
        mHandler = handler;
        setData(answers, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(int position, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_question_survey_last, null);
        return new ViewHolder(item, type);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        QuestionAnswer answer = getItem(position);
        holder.getItemView().setTag(position);
        holder.answer.setText(answer.getChsValue());
        if (IS_PIC.equals(answer.getOptionType()) && !TextUtils.isEmpty(answer.getImgUrl())) {
            holder.pic.setVisibility(View.VISIBLE);
            GlideUtils.load(mContext, answer.getImgUrl(), holder.pic);
        } else {
            holder.pic.setVisibility(View.GONE);
        }
        holder.getItemView().setSelected(answer.isSelect());
    }

    public class ViewHolder extends Holder implements View.OnClickListener {
        TextView answer;
        ImageView pic;

        public ViewHolder(View item, int type) {
            super(item, type);
            answer = (TextView) item.findViewById(R.id.tv_answer);
            pic = (ImageView) item.findViewById(R.id.iv_pic);
            item.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (mHandler != null && tag instanceof Integer) {
                mHandler.sendEmptyMessage((Integer) tag);
            }
        }
    }
}
