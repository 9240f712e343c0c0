/*
 * Lists each answered question with its first chosen answer, and shows that answer's image when
 * its option type is "1". Only element 0 of getChsans is read, so every entry needs at least one
 * answer or get(0) throws. A type of "0" hides the image.
 */
package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briroza.common.adapter.ListAdapter;
import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionResult;
import com.briroza.nuskin.model.QuestionResultAnswer;

public class QuestionResultAdapter extends ListAdapter<QuestionResult.QuestionResultTotal, QuestionResultAdapter.ViewHolder> {
    /**
     * Option types arrive as strings and are compared with equals against these codes.
     */
    private final String IS_PIC = "1";//是否是图片
    private final String IS_WORD = "0";

    public QuestionResultAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(int parent, int type) {
        View item = mLayoutInflater.inflate(R.layout.item_question_result,null);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        QuestionResult.QuestionResultTotal entry = getItem(position);
        holder.tvQuestion.setText(entry.getQuestionName());
        holder.tvAnswer.setText(entry.getChsans().get(0).getChsValue());
        // Type "1" shows and loads the image, and "0" hides it. Any other value leaves ivPic's
        // visibility as the previous binding of this recycled row set it.
        if(entry.getChsans().get(0).getOptionType().equals(IS_PIC)) {
            holder.ivPic.setVisibility(View.VISIBLE);
            String url = entry.getChsans().get(0).getImgUrl();
            Log.i("nian", "onBindViewHolder: url ="+url);
            Glide.with(mContext).load(entry.getChsans().get(0).getImgUrl()).into(holder.ivPic);
        }else if(entry.getChsans().get(0).getOptionType().equals(IS_WORD)){
            holder.ivPic.setVisibility(View.GONE);
        }
    }
    public  class ViewHolder extends Holder{
        TextView tvQuestion,tvAnswer;
        ImageView ivPic;
        public ViewHolder(View itemView) {
            // Every holder is created with ADAPTER_ITEM_TYPE1 whatever type onCreateViewHolder
            // received.
            super(itemView, ADAPTER_ITEM_TYPE1);
            tvQuestion = (TextView)itemView.findViewById(R.id.tv_question);
            tvAnswer = (TextView)itemView.findViewById(R.id.tv_answer);
            ivPic = (ImageView)itemView.findViewById(R.id.iv_pic);
        }
    }
}
