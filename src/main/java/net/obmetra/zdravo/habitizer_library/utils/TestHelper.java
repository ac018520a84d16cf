package net.obmetra.zdravo.habitizer_library.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.List;
import java.util.Map;

import net.obmetra.zdravo.habitizer_library.model.test.Category;
import net.obmetra.zdravo.habitizer_library.model.test.Question;
import net.obmetra.zdravo.habitizer_library.ui.fragments.QuestionListFragment;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionCheckBox;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionNumberPicker;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionRadioGroup;

/**
 * Test questions and result builder.
 */

public class TestHelper {

    public static SparseArray<QuestionListFragment>
        generateQuestionsFragment(List<Question> questions, int questionsPerPage) {

        // A last, partial page counts too: 10 questions at 5 per page give 2 pages, at 3 per page
        // 4 pages. questionsPerPage must be positive.
        int pages = (questions.size() + questionsPerPage - 1) / questionsPerPage;

        SparseArray<QuestionListFragment> cache = new SparseArray<>();
        // Page fragments are keyed by their zero-based position.
        for (int position = 0; position < pages; position++) {
            List<Question> q =
                    questions.subList(position * questionsPerPage,
                            position * questionsPerPage + questionsPerPage <= questions.size() ?
                            position * questionsPerPage + questionsPerPage :
                            questions.size());
            cache.put(position, QuestionListFragment.newInstance(q));
        }
        return cache;
    }

    /**
     * Result built from given list of categories and a map of results keyed by category key.
     * @param text formatting text for a particular category
     * @param result test result per each category
     * @return formatting string to display test result
     */
    public static String generateResult(List<Category> text, Map<String, Float> result) {
        // Categories are written in list order, one line each, as the text, a space, and then the
        // category's formatted result. A key missing from the map passes null to getResult.
        StringBuffer buf = new StringBuffer();
        for (Category cat : text) {
            buf.append(cat.getText()).append(" ");
            buf.append(cat.getResult(result.get(cat.getKey())));
            buf.append("\n");
        }
        return buf.toString();
    }


    public static View generateQuestion(Context context, Question q) {
        View view;
        // A question type other than RADIO, CHECK or EDIT produces an empty plain View.
        switch (q.getType()) {
            case RADIO:
                view = new QuestionRadioGroup(context, q);
                break;
            case CHECK:
                view = new QuestionCheckBox(context, q);
                break;
            case EDIT:
                view = new QuestionNumberPicker(context, q);
                break;
            default:
                view = new View(context);
                break;
        }
        return view;
    }

}
