/*
 * Shows one question's answers as radio buttons and writes the checked state back into the answer
 * items. setQuestion clears the group and adds one button per answer, checking any whose value is
 * 1. It then attaches a listener that, on every change, sets each item's value from its own
 * button.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.obmetra.zdravo.habitizer_library.model.test.Item;
import net.obmetra.zdravo.habitizer_library.model.test.Question;

public class QuestionRadioGroup extends RadioGroup{

    private Question question;

    public QuestionRadioGroup(Context cont, Question question) {
        super(cont);

        setQuestion(question);
    }

    /**
     * Adds no buttons, so the group stays empty until setQuestion is called.
     */
    public QuestionRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    private void generateLayout() {
        removeAllViews();

        for (Item item : question.getAnswersList()) {
            RadioButton butt = new RadioButton(getContext());
            butt.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            butt.setText(item.getText());
            // The tag links each button to its answer, so the listener can update that answer by
            // walking the children.
            butt.setTag(item);
            if (item.getValue() == 1)
                butt.setChecked(true);

            addView(butt);
        }

        // The listener is set only after the buttons are added and pre-checked, so that initial
        // checking does not call it.
        setOnCheckedChangeListener(answerCheckListener);
    }

    OnCheckedChangeListener answerCheckListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Every answer takes its button's state, so the one checked before is cleared too.
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton rb = (RadioButton) group.getChildAt(i);
                Item item = (Item) rb.getTag();
                item.setValue(rb.isChecked());
            }
        }
    };

    public void setQuestion(Question q) {
        question = q;
        generateLayout();
    }
}
