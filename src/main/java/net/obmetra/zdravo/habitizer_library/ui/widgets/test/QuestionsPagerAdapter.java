/*
 * Splits the questions into pages of a fixed size, each shown by a QuestionListFragment over a
 * sublist, and reveals the pages one at a time. The constructor works out the page count and the
 * end index of each page. getCount reports only currentPage. That value starts at 1 and grows
 * through openNextPage up to the total, so the pager cannot reach pages that are not yet opened.
 */
package net.obmetra.zdravo.habitizer_library.ui.widgets.test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import net.obmetra.zdravo.habitizer_library.model.test.Question;
import net.obmetra.zdravo.habitizer_library.ui.fragments.QuestionListFragment;

public class QuestionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<Question> questions;

    private int currentPage = 1;
    private int count;
    private int[] end;
    private int questionsPerPage;

    /**
     * questionsPerPage must be positive, since the page count divides by it.
     */
    public QuestionsPagerAdapter(FragmentManager fm, List<Question> questions, int questionsPerPage) {
        super(fm);
        this.questions = questions;
        this.questionsPerPage = questionsPerPage;

        count = -1;

        int qsize = questions.size();

        // Fewer questions than one page holds give a single page, which is empty for an empty
        // list.
        if (questionsPerPage > qsize)
            count = 1;
        else {
            // A last, partial page counts too, e.g. qsize 10 and 3 per page gives 4 pages.
            count = (qsize + questionsPerPage - 1) / questionsPerPage;
        }

        end = new int[count];

        if (count == 1)
            end[0] = qsize;
        else {
            // A full page ends at (position + 1) * questionsPerPage; the last, partial one at qsize.
            for (int position = 0; position < count; position++)
                end[position] = position * questionsPerPage + questionsPerPage <= qsize?
                        position * questionsPerPage + questionsPerPage:
                        qsize;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // Page position starts at position * questionsPerPage. For example, with 10 questions and
        // 3 per page, page 3 spans indexes 9 to 10.
        return QuestionListFragment.newInstance(questions.subList(questionsPerPage * position, end[position]));
    }

    @Override
    public int getCount() {
        return currentPage;
    }

    public int getPagesCount() {
        return count;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void openNextPage() {
        if (currentPage < count)
            currentPage++;
    }
}
