/*
 * Shows the final survey question from the host QuestionSurveyActivity, picked by the "position"
 * argument, with its answers laid out in a GridView. The handler given to the adapter treats
 * msg.what as an answer index and toggles a single selection. It then calls the activity's
 * changeNextStatus and setCan2Next with opposite values. The question, list and adapter are
 * rebuilt on every resume.
 */
package com.briroza.nuskin.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionAnswer;
import com.briroza.nuskin.ui.activity.QuestionSurveyActivity;
import com.briroza.nuskin.ui.adapter.QuestionSurveyLastQuestionAdapter;
import com.briroza.nuskin.ui.fragment.base.NuskinFragment;

import java.util.ArrayList;
import java.util.List;

public class QuestionSurveyLastFragment extends NuskinFragment {

    private TextView tvQuestion;
    private GridView gvContent;
    private List<QuestionAnswer> questionList;
    private QuestionSurveyLastQuestionAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_question_survey_last_question, null);
        tvQuestion = (TextView)root.findViewById(R.id.tv_question);
        gvContent = (GridView)root.findViewById(R.id.gv_content);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Bound to the looper of the constructing thread. A message for the selected answer deselects
     * it. A message for any other answer clears all flags and selects only that one, so at most
     * one answer is ever selected. For example, with 3 selected, a message for 0 leaves only 0
     * selected.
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
            // questionList is the adapter's own data, so this refresh redraws the grid with the
            // new flags.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list object is new on each resume, but its elements are the QuestionAnswer objects
        // returned by getcurrentAnswer, so selection changes land on them.
        questionList = new ArrayList<>();
        // getInt gives 0 when the "position" key is missing.
        int position = getArguments().getInt("position");
        tvQuestion.setText(((QuestionSurveyActivity)getActivity()).getCurrentQuestion(position));
        questionList.clear();
        List<QuestionAnswer> tmpAnswers = ((QuestionSurveyActivity)getActivity()).getcurrentAnswer(position);
        questionList.addAll(tmpAnswers);
        mAdapter = new QuestionSurveyLastQuestionAdapter(getActivity(), handler, questionList);
        gvContent.setAdapter(mAdapter);
    }
}
