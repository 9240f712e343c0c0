/*
 * Shows one survey question from the host QuestionSurveyActivity, chosen by the "position"
 * argument, with its answers in a ListView. The handler given to the adapter reads msg.what as an
 * answer index, keeps at most one answer selected and reports each change to the activity's
 * next-step methods. The question text, list and adapter are rebuilt on every resume.
 */
package com.briroza.nuskin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionAnswer;
import com.briroza.nuskin.ui.activity.QuestionSurveyActivity;
import com.briroza.nuskin.ui.adapter.QuestionSurveyAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionSurveyFragment extends NuskinFragment {

    private TextView tvQuestion;
    private ListView lvContent;
    private List<QuestionAnswer> questionList;
    private QuestionSurveyAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_question_sruvey, null);
        tvQuestion = (TextView)root.findViewById(R.id.tv_question);
        lvContent = (ListView)root.findViewById(R.id.lv_content);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 处理单选消息的机制
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (questionList.get(msg.what).isSelect()) {
                questionList.get(msg.what).setIsSelect(false);
                ((QuestionSurveyActivity)getActivity()).changeNextStatus(false);
                ((QuestionSurveyActivity)getActivity()).setCan2Next(true);
            } else {
                for(int i=0; i<questionList.size(); i++){
                    questionList.get(i).setIsSelect(false);
                }
                questionList.get(msg.what).setIsSelect(true);
                ((QuestionSurveyActivity)getActivity()).changeNextStatus(true);
                ((QuestionSurveyActivity)getActivity()).setCan2Next(false);
            }
            // The adapter shares questionList, so notifying it redraws the new flags.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a new list, but it holds the same QuestionAnswer objects that
        // getcurrentAnswer returned. Selection flags set by the handler therefore appear on those
        // objects too.
        questionList = new ArrayList<>();
        // A missing "position" key reads as 0.
        int position = getArguments().getInt("position");
        tvQuestion.setText(((QuestionSurveyActivity)getActivity()).getCurrentQuestion(position));
        questionList.clear();
        List<QuestionAnswer> tmpAnswers = ((QuestionSurveyActivity)getActivity()).getcurrentAnswer(position);
        questionList.addAll(tmpAnswers);
        mAdapter = new QuestionSurveyAdapter(getActivity(), handler, questionList);
        lvContent.setAdapter(mAdapter);
    }
}
