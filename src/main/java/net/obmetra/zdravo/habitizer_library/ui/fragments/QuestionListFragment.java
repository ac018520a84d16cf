/*
 * Lists test questions through a QuestionsAdapter. newInstance stores the questions as an array in
 * the arguments; onCreate copies them into the questions list and builds the adapter, which
 * onCreateView then attaches to the list.
 */
package net.obmetra.zdravo.habitizer_library.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

import net.obmetra.zdravo.habitizer_library.R;
import net.obmetra.zdravo.habitizer_library.model.test.Question;
import net.obmetra.zdravo.habitizer_library.ui.widgets.test.QuestionsAdapter;

public class QuestionListFragment extends SherlockListFragment {
    QuestionsAdapter adapter;

    View v;

    /**
     * A retained fragment does not repeat onCreate on a configuration change, so the questions are
     * appended to this list only once.
     */
    private List<Question> questions = new ArrayList<Question>();

    /**
     * default constructor that create new instance of Fragment.
     */
    public QuestionListFragment() {
        setRetainInstance(true);
    }

    /**
     * Create new instance of Fragment.
     *
     * @param questions questions to show in the list
     * @return new fragment instance
     */

    public static QuestionListFragment newInstance(List<Question> questions) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        // An array is Serializable, so the list travels in the Bundle as a Question array sized by
        // toArray.
        Question[] questionArray = questions.toArray(new Question[0]);
        args.putSerializable("questions", questionArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        Question[] questionArray = (Question[]) getArguments().getSerializable("questions");

        for (int i = 0; i < questionArray.length; i++){
            questions.add(questionArray[i]);
        }

        adapter = new QuestionsAdapter(getActivity(), questions);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstaceState) {
        View v = inflator.inflate(R.layout.fragment_pager_list, null);


        // The adapter was built in onCreate, which always runs before onCreateView.
        setListAdapter(adapter);
        return v;
    }
}
