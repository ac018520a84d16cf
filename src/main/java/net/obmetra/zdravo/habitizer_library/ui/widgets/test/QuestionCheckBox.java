/*
 * A vertical stack with one check box per answer Item of a question, each labelled with the item's
 * text and started from the item's checked state.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import net.obmetra.zdravo.habitizer_library.model.test.Item;
import net.obmetra.zdravo.habitizer_library.model.test.Question;

/**
 * One check box per answer of a Question; each writes its checked state back into its Item.
 */
public class QuestionCheckBox extends LinearLayout {

    public QuestionCheckBox(Context context, Question question) {
        super(context);
        setOrientation(VERTICAL);
        for (final Item item : question.getAnswersList()) {
            CheckBox box = new CheckBox(context);
            box.setText(item.getText());
            // The initial state is set before the listener is attached, so building the view
            // writes nothing back to the items.
            box.setChecked(item.isChecked());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setValue(isChecked);
                }
            });
            addView(box);
        }
    }
}
