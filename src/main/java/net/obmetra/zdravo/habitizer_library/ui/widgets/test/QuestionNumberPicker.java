package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.obmetra.zdravo.habitizer_library.model.test.Item;
import net.obmetra.zdravo.habitizer_library.model.test.Question;
import net.simonvt.numberpicker.NumberPicker;

/**
 * One number picker per answer of a Question, within the item's min and max, starting at its
 * default; each writes its value back into its Item.
 */
public class QuestionNumberPicker extends LinearLayout {

    /**
     * Measurement systems of the values
     */
    public enum Measures {
        METRIC, IMPERIAL
    }

    public QuestionNumberPicker(Context context, Question question) {
        super(context);
        setOrientation(VERTICAL);
        for (final Item item : question.getAnswersList()) {
            TextView label = new TextView(context);
            label.setText(item.getText());
            addView(label);
            NumberPicker picker = new NumberPicker(context);
            if (item.getMin() != null)
                picker.setMinValue(Integer.parseInt(item.getMin()));
            if (item.getMax() != null)
                picker.setMaxValue(Integer.parseInt(item.getMax()));
            picker.setValue(item.getValue());
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    item.setValue(newVal);
                }
            });
            addView(picker);
        }
    }
}
