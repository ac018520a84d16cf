/*
 * A vertical row with the question text on top and an answer view below it, built by TestHelper.
 * As a measurement-system listener it records the chosen system and can replace the answer view
 * with a newly built one.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.model.OnChangeMesaurementSystemListener;
import net.obmetra.zdravo.habitizer_library.model.test.Question;
import net.obmetra.zdravo.habitizer_library.utils.TestHelper;

/**
 * List row of one test question: its text above the answer view that fits its type.
 */
public class QuestionLayout extends LinearLayout implements OnChangeMesaurementSystemListener {

    private final Question question;
    private View answers;
    /**
     * This holds METRIC until setSystem or regenerate changes it.
     */
    private QuestionNumberPicker.Measures measures = QuestionNumberPicker.Measures.METRIC;

    public QuestionLayout(Context context, Question question) {
        super(context);
        this.question = question;
        setOrientation(VERTICAL);
        TextView text = new TextView(context);
        text.setText(question.getText());
        addView(text);
        answers = TestHelper.generateQuestion(context, question);
        addView(answers);
    }

    @Override
    public void setSystem(QuestionNumberPicker.Measures measures) {
        this.measures = measures;
    }

    @Override
    public void regenerate(QuestionNumberPicker.Measures measures) {
        setSystem(measures);
        // The old answer view is removed before the new one is added, so the row keeps exactly the
        // text plus one answer view, with the answers last.
        removeView(answers);
        answers = TestHelper.generateQuestion(getContext(), question);
        addView(answers);
    }
}
