/*
 * Shows a horizontally scrolling row of numbered question breadcrumbs for one assessment and turns
 * taps on them into callbacks. The constructor loads the assessment's config and progress and
 * inflates the row, but it adds no items. setHighlightedQuestionId reloads both models and
 * rebuilds one BreadcrumbItemLayout per configured question, each with a matching
 * AssessmentBreadcrumb record, then scrolls the highlighted item into view after layout. Items
 * report taps through onItemPressed, which either hands over the reachable breadcrumbs for the
 * highlighted item or asks the listener to open another question. The breadcrumbs list is null
 * until the first setHighlightedQuestionId call, so that call must come before any tap.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.model.assessment.AssessmentUserAnswerModel;
import com.solvoto.devel.service.AssessmentDatabaseService;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import java.util.ArrayList;
import java.util.List;

public class AssessmentBreadcrumbLayout extends CustomScrollBarScrollView implements BreadcrumbItemLayout.BreadcrumbItemListener {

    @BindView(R.id.scrollview)
    HorizontalScrollView scrollView;

    @BindView(R.id.breadcrumb_layout)
    LinearLayout breadcrumbLayout;

    private Context context;
    private int bookId;
    private int assessmentId;
    /**
     * Question id of the current question. It is 0 before one is set, and in that case the first
     * breadcrumb is coloured as current.
     */
    private int highlightedQuestionId;
    /**
     * Runs parallel to breadcrumbLayout's children. Both are filled in the same loop, so index i
     * names the same question in each.
     */
    private List<AssessmentBreadcrumb> breadcrumbs;
    private AssessmentBreadcrumbListener listener;
    private AssessmentConfigModel configModel;
    private AssessmentProgressModel progressModel;
    /**
     * Kept so each rebuild can remove the previous scroll listener before adding its own.
     */
    private OnLayoutChangeListener layoutChangeListener;

    public AssessmentBreadcrumbLayout(Context context, int bookId, int assessmentId) {
        super(context);

        this.context = context;
        this.bookId = bookId;
        this.assessmentId = assessmentId;
        this.configModel = AssessmentDatabaseService.getAssessmentConfig(context, bookId, assessmentId);
        this.progressModel = AssessmentDatabaseService.getAssessmentProgress(context, bookId, assessmentId);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.breadcrumb_layout, this, true);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onItemPressed(int pressedId) {

        if (listener != null) {

            // pressedId comes from an item built with a question id, so it is found. An id missing
            // from the list would give -1 and make get throw.
            int index = findBreadcrumbPosition(pressedId);

            AssessmentBreadcrumb pressedBreadcrumb = breadcrumbs.get(index);

            if (pressedBreadcrumb.getQuestionId() == highlightedQuestionId) {

                View anchorView = null;

                // Each child carries its question id as its tag, which is how the pressed item's
                // view is found to anchor the callback.
                for (int i = 0; i < breadcrumbLayout.getChildCount(); i++) {

                    View view = breadcrumbLayout.getChildAt(i);

                    int viewId = (int)view.getTag();

                    if (viewId == highlightedQuestionId) {
                        anchorView = view;
                        break;
                    }
                }

                listener.onHighlightedBreadCrumbPressed(anchorView, getAnsweredBreadcrumbs());

                return;
            }

            // Navigation is allowed up to one step past the stored answers. For example, with two
            // answers, indices 0, 1 and 2 are reachable and later ones are ignored.
            if(index <= progressModel.getAnswers().size()) {
                listener.onAssessmentBreadCrumbPressed(pressedBreadcrumb.questionId);
            }
        }
    }

    public void setHighlightedQuestionId(int questionId) {
        // Config and progress are reread so answers saved since the last build show up in the
        // rebuilt row.
        this.configModel = AssessmentDatabaseService.getAssessmentConfig(context, bookId, assessmentId);
        this.progressModel = AssessmentDatabaseService.getAssessmentProgress(context, bookId, assessmentId);
        this.highlightedQuestionId = questionId;
        // Old items are removed first, because buildBreadcrumbs only appends.
        breadcrumbLayout.removeAllViews();
        this.buildBreadcrumbs();
    }

    /**
     * Linear search by question id. Returns the first matching index, or -1 when none matches.
     */
    public int findBreadcrumbPosition(int id) {

        int position = -1;

        for(int i = 0; i < breadcrumbs.size(); i++) {

            AssessmentBreadcrumb item = breadcrumbs.get(i);

            if (item.getQuestionId() == id) {
                position = i;
                break;
            }
        }

        return position;
    }

    public void setListener(AssessmentBreadcrumbListener listener) {
        this.listener = listener;
    }

    private void buildBreadcrumbs() {
        breadcrumbs = new ArrayList<>();

        for (int i = 0; i < configModel.getQuestions().size(); i++) {

            AssessmentQuestionModel question = configModel.getQuestions().get(i);
            BreadcrumbItemLayout questionBreadcrumb = new BreadcrumbItemLayout(context, question.getId());
            questionBreadcrumb.setTag(question.getId());
            questionBreadcrumb.setListener(this);

            String breadcrumbString = "";

            // The last item always ends in " ▼", the highlighted item elsewhere ends in " ▼ > ",
            // and all others end in " > ". For example, with three questions and the second
            // highlighted, the suffixes are " > ", " ▼ > " and " ▼".
            if (i + 1 >= configModel.getQuestions().size()) {
                breadcrumbString = context.getString(R.string.assessment_question_number, i + 1) + " ▼";
            } else if (question.getId() != highlightedQuestionId && i + 1 < configModel.getQuestions().size()) {
                breadcrumbString = context.getString(R.string.assessment_question_number, i + 1) + " > ";
            } else {
                breadcrumbString = context.getString(R.string.assessment_question_number, i + 1) + " ▼ > ";
            }

            Spannable wordtoSpan;

            // The highlighted item is drawn in white, as is the first item when no question is
            // highlighted; the rest use the selected colour. Each span covers the whole label.
            if (question.getId() == highlightedQuestionId || (highlightedQuestionId == 0 && i == 0)) {
                wordtoSpan = new SpannableString(breadcrumbString);
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_white)), 0,
                        breadcrumbString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                wordtoSpan = new SpannableString(breadcrumbString);
                wordtoSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_selected)), 0,
                        breadcrumbString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            questionBreadcrumb.setBreadcrumbName(wordtoSpan);

            AssessmentBreadcrumb assessmentBreadcrumb = new AssessmentBreadcrumb();
            assessmentBreadcrumb.setBookId(bookId);
            assessmentBreadcrumb.setQuestionId(question.getId());
            // questionName is the bare numbered label, while breadcrumb keeps the suffixed text as
            // a plain, unstyled string.
            assessmentBreadcrumb.setQuestionName(context.getString(R.string.assessment_question_number, i + 1));
            assessmentBreadcrumb.setBreadcrumb(breadcrumbString);


            breadcrumbLayout.addView(questionBreadcrumb);
            breadcrumbs.add(assessmentBreadcrumb);
        }

        // This runs on layout change because view positions are only known after layout. It
        // scrolls to the highlighted view's left edge.
        if (layoutChangeListener != null) {
            // Without this removal, each rebuild would add another listener to the scroll view.
            scrollView.removeOnLayoutChangeListener(layoutChangeListener);
        }
        layoutChangeListener = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {

                for (int j = 0; j < breadcrumbLayout.getChildCount(); j++) {

                    View breadcrumbView = breadcrumbLayout.getChildAt(j);
                    int id = (int)breadcrumbView.getTag();

                    // A highlighted id of 0 matches no item unless some question has id 0, so no
                    // scroll happens in that case.
                    if (id == highlightedQuestionId) {
                        scrollView.scrollTo(breadcrumbView.getLeft(), 0);
                    }
                }
            }
        };
        scrollView.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * A stored answer counts when it has an attachment, a positive id, or non-empty text. Answers
     * line up with breadcrumbs by index. When the last stored answer counts, the following
     * breadcrumb is added too, if there is one. With no answers, only the first breadcrumb is
     * returned.
     */
    private List<AssessmentBreadcrumb> getAnsweredBreadcrumbs() {

        List<AssessmentBreadcrumb> answeredBreadcrumbs = new ArrayList<>();

        if (progressModel.getAnswers() != null && progressModel.getAnswers().size() > 0) {

            for (int i = 0; i< progressModel.getAnswers().size(); i++) {

                AssessmentUserAnswerModel userAnswer = progressModel.getAnswers().get(i);

                if (userAnswer.getAttachment() != null || userAnswer.getId() > 0 || !TextUtils.isEmpty(userAnswer.getTextAnswer())) {
                    // Answers are read by index into breadcrumbs, so there must be no more stored
                    // answers than breadcrumbs. For example, with three breadcrumbs and two
                    // counting answers, the result is the first, second and third.
                    answeredBreadcrumbs.add(breadcrumbs.get(i));

                    if (i + 1 >= progressModel.getAnswers().size() && i + 1 < breadcrumbs.size()) {
                        answeredBreadcrumbs.add(breadcrumbs.get(i + 1));
                    }
                }
            }
        } else {
            answeredBreadcrumbs.add(breadcrumbs.get(0));
        }
        return answeredBreadcrumbs;
    }

    /**
     * Plain record of one breadcrumb, built only in buildBreadcrumbs and handed to the listener in
     * lists.
     */
    public class AssessmentBreadcrumb {
        private int bookId;
        private int questionId;
        private String questionName;
        private String breadcrumb;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public String getQuestionName() {
            return questionName;
        }

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }

        public String getBreadcrumb() {
            return breadcrumb;
        }

        public void setBreadcrumb(String breadcrumb) {
            this.breadcrumb = breadcrumb;
        }
    }

    /**
     * Receives the two kinds of tap. One call asks to open a question by id. The other passes the
     * highlighted item's view and the breadcrumbs reachable from it.
     */
    public interface AssessmentBreadcrumbListener {
        void onAssessmentBreadCrumbPressed(int questionId);
        void onHighlightedBreadCrumbPressed(View view, List<AssessmentBreadcrumb> answeredBreadcrumbs);
    }
}
