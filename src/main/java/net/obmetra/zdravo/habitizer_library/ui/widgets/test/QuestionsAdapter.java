/*
 * Supplies one QuestionLayout per question to a list view and gathers the answers. Each position
 * has its own view type, so a view built for one question is never handed to another. getView
 * builds a view only when none is passed in. The view of an EDIT question is kept as the
 * measurement-system listener. If setCheckedMeasure ran before that view was built, the view gets
 * that system at once. getResult, isContentChanged and allAnswers read the questions rather than
 * the views.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.OnChangeMesaurementSystemListener;
import net.obmetra.zdravo.habitizer_library.model.test.Question;

public class QuestionsAdapter extends BaseAdapter {

    private List<Question> questions;
    private Context context;
    private QuestionNumberPicker.Measures checkedMeasure;
    OnChangeMesaurementSystemListener measureListener;

    public QuestionsAdapter(Context cont, List<Question> quest) {
        context = cont;
        questions = quest;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Question getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = new QuestionLayout(context, getItem(position));

            if (getItem(position).getType() == Question.Type.EDIT) {
                // With several EDIT questions, the view built last replaces earlier ones as the
                // listener.
                measureListener = (OnChangeMesaurementSystemListener) convertView;
                if (checkedMeasure != null)
                    ((OnChangeMesaurementSystemListener) convertView)
                            .setSystem(checkedMeasure);
            }
        }
        return convertView;
    }

    /**
     * One view type per question, so no view is reused across positions; a list view needs at
     * least one.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Groups results by category in the order categories first appear. Repeats are joined with
     * commas: two questions of category A answering x and then y give A -> "x,y".
     */
    public Map<String, String> getResult() {
        Map<String, String> result = new LinkedHashMap<String, String>();

        for (Question question : questions) {
            if (result.get(question.getCategory()) == null)
                result.put(question.getCategory(), question.getResult());
            else {
                String previous = result.get(question.getCategory());
                result.put(question.getCategory(), previous + "," + question.getResult());
            }
        }

        return result;
    }

    public boolean isContentChanged() {
        for (Question question : questions) {
            if (question.isChanged())
                return true;
        }
        return false;
    }

    public OnChangeMesaurementSystemListener getOnChangeMeasurementSystemListener() {
        return measureListener;
    }

    public boolean allAnswers() {
        for (Question question : questions) {
            if (!question.isAnswered())
                return false;
        }
        return true;
    }

    /**
     * Only EDIT views built after this call get the system. A view that already exists is not
     * updated here.
     */
    public void setCheckedMeasure(
            QuestionNumberPicker.Measures checkedMeasure) {
        this.checkedMeasure = checkedMeasure;
    }
}
