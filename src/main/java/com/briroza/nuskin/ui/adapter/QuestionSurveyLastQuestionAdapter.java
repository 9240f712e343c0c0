package com.briroza.nuskin.ui.adapter;

import android.content.Context;
import android.os.Handler;

import com.briroza.nuskin.R;
import com.briroza.nuskin.model.QuestionAnswer;

import java.util.List;

/**
 * Answer options of the last survey question as grid cells: picture (for picture options, type
 * "1") over the option text alone; the selected cell is drawn selected.
 */
public class QuestionSurveyLastQuestionAdapter extends QuestionSurveyAdapter {

    public QuestionSurveyLastQuestionAdapter(Context context, Handler handler, List<QuestionAnswer> answers) {
        super(context, handler, answers, R.layout.item_question_survey_last);
    }

    /**
     * The cell text is getChsValue() alone; the base adapter is given item_question_survey_last as
     * its cell layout.
     */
    @Override
    String getAnswerText(QuestionAnswer answer) {
        return answer.getChsValue();
    }
}
