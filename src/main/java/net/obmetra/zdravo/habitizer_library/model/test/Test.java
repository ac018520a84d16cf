/*
 * Root of a test definition read from XML. It holds the title, id, paging and result-mode
 * attributes, the list of Question objects and an optional list of Category scoring ranges.
 * TestType pairs each edition with a display name, and getResultMode maps the result_mode string
 * to a TestMode.
 */
package net.obmetra.zdravo.habitizer_library.model.test;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class Test {
    @Attribute
    private String title;
    @Attribute
    private String id;
    @Attribute(name = "questions_per_page")
    private String questionsPerPage;
    @Attribute(name ="result_mode")
    private String resultMode;
    @ElementList
    private List<Question> questions;
    @ElementList(required = false)
    private List<Category> categories;

    public enum TestType {
        BASE("Healthy Habits"),
        WOMAN("Women's edition"),
        PRODUCTIVITY("Productivity"),
        WELLNESS("Wellness");

        private final String test_tostring;

        private TestType(String name) {
            test_tostring = name;
        }

        public String stringName() {
            return test_tostring;
        }

    }

    public enum TestMode {DIALOG, NO_DIALOG}

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Question> getQuestions() {
        return questions;
    }


    /**
     * Returns the optional categories element, which is not required in the XML.
     */
    public List<Category> getResults() {
        return categories;
    }

    public String getQuestionsPerPage() {
        return questionsPerPage;
    }

    /**
     * Only "dialog" gives DIALOG. "no_dialog" and any other string give NO_DIALOG.
     */
    public TestMode getResultMode() {
        return resultMode.equals("dialog") ? TestMode.DIALOG : (
                (resultMode.equals("no_dialog") ? TestMode.NO_DIALOG : TestMode.NO_DIALOG));
    }

}
