package com.solvoto.devel.service;

import android.content.Context;
import android.text.TextUtils;

import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.assessment.AssessmentConfigListHashModel;
import com.solvoto.devel.model.assessment.AssessmentConfigListModel;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentConfigSummaryResponseHashModel;
import com.solvoto.devel.model.assessment.AssessmentProgressListModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentProgressResponseHashModel;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.model.assessment.AssessmentResponseModel;
import com.solvoto.devel.model.assessment.AssessmentUserAnswerModel;
import com.solvoto.devel.model.assessment.UserAssessmentProgressListHashModel;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Static lookups over the assessment config and assessment progress stored for a book, and the
 * updates that write a server's answer back into them. Lookups return null when the data or a
 * match is missing. A progress's answers line up with the config's questions by index.
 */
public class AssessmentDatabaseService {

    /**
     * Returns the first config whose id matches, or null.
     */
    public static AssessmentConfigModel getAssessmentConfig(Context context, int bookId, int assessmentId) {
        AssessmentConfigModel result = null;
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        AssessmentConfigListHashModel assessments = bookAllModelDataManager.selectAssessmentConfig(bookId);
        //check for null
        if (assessments != null && assessments.getData() != null && assessments.getData().getAssessments() != null) {
            for (AssessmentConfigSummaryResponseHashModel assessmentHashModel : assessments.getData().getAssessments()) {
                if (assessmentHashModel.getData() != null && assessmentHashModel.getData().getId() == assessmentId) {
                    result = assessmentHashModel.getData();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Matches progress on its assessment id. The first match wins.
     */
    public static AssessmentProgressModel getAssessmentProgress(Context context, int bookId, int assessmentId) {
        AssessmentProgressModel result = null;
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        UserAssessmentProgressListHashModel progress = bookAllModelDataManager.selectAssessmentProgress(bookId);
        //check for null
        if (progress != null && progress.getData() != null && progress.getData().getProgressList() != null) {
            for (AssessmentProgressResponseHashModel progressHashModel : progress.getData().getProgressList()) {
                if (progressHashModel.getData() != null && progressHashModel.getData().getAssessmentId() == assessmentId) {
                    result = progressHashModel.getData();
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the assessment config or the question id is not found.
     */
    public static AssessmentQuestionModel getAssessmentQuestionModel(Context context, int bookId, int assessmentId, int questionId) {
        AssessmentConfigModel assessmentConfigModel = getAssessmentConfig(context, bookId, assessmentId);
        int index = getQuestionIndex(assessmentConfigModel, questionId);
        return index >= 0 ? assessmentConfigModel.getQuestions().get(index) : null;
    }

    /**
     * Returns the answer stored at the question's position, or null when there is none or it
     * holds no choice, text or attachment.
     */
    public static AssessmentUserAnswerModel getAssessmentAnswerModel(Context context, int bookId, int assessmentId, int questionId) {
        AssessmentConfigModel assessmentConfigModel = getAssessmentConfig(context, bookId, assessmentId);
        AssessmentProgressModel assessmentProgressModel = getAssessmentProgress(context, bookId, assessmentId);
        int index = getQuestionIndex(assessmentConfigModel, questionId);
        AssessmentUserAnswerModel result = null;
        if (index >= 0 && assessmentProgressModel != null && assessmentProgressModel.getAnswers() != null
                && index < assessmentProgressModel.getAnswers().size()) {
            AssessmentUserAnswerModel answer = assessmentProgressModel.getAnswers().get(index);
            if (isAnswered(answer)) {
                result = answer;
            }
        }
        return result;
    }

    /**
     * Uses the config's question order. With ids [5, 8, 3], asking after 8 gives 3. Asking after
     * 3, or after an unknown id, gives null.
     */
    public static AssessmentQuestionModel getNextAssessmentQuestion(Context context, int bookId, int assessmentId, int questionId) {
        AssessmentConfigModel assessmentConfigModel = getAssessmentConfig(context, bookId, assessmentId);
        int index = getQuestionIndex(assessmentConfigModel, questionId);
        if (index >= 0 && index + 1 < assessmentConfigModel.getQuestions().size()) {
            return assessmentConfigModel.getQuestions().get(index + 1);
        }
        return null;
    }

    /**
     * Uses the config's question order. With ids [5, 8, 3], asking before 8 gives 5. Asking before
     * 5, or before an unknown id, gives null.
     */
    public static AssessmentQuestionModel getPreviousAssessmentQuestion(Context context, int bookId, int assessmentId, int questionId) {
        AssessmentConfigModel assessmentConfigModel = getAssessmentConfig(context, bookId, assessmentId);
        int index = getQuestionIndex(assessmentConfigModel, questionId);
        if (index > 0) {
            return assessmentConfigModel.getQuestions().get(index - 1);
        }
        return null;
    }

    /**
     * Returns the first question, in config order, without an answer at its position. Without any
     * progress this is the first question. When every question is answered the result is null.
     */
    public static AssessmentQuestionModel getNextUnansweredAssessmentQuestion(Context context, int bookId, int assessmentId) {
        AssessmentConfigModel assessmentConfigModel = getAssessmentConfig(context, bookId, assessmentId);
        AssessmentProgressModel assessmentProgressModel = getAssessmentProgress(context, bookId, assessmentId);
        if (assessmentConfigModel == null || assessmentConfigModel.getQuestions() == null) {
            return null;
        }
        List<AssessmentUserAnswerModel> answers = assessmentProgressModel != null ? assessmentProgressModel.getAnswers() : null;
        for (int i = 0; i < assessmentConfigModel.getQuestions().size(); i++) {
            if (answers == null || i >= answers.size() || !isAnswered(answers.get(i))) {
                return assessmentConfigModel.getQuestions().get(i);
            }
        }
        return null;
    }

    /**
     * Puts a start or reset answer's config and progress in place of the stored ones for that
     * assessment (added when not stored yet). The stored hashes are kept.
     */
    public static void updateAssessmentResponseModel(Context context, int bookId, AssessmentResponseModel assessmentResponseModel) {
        if (assessmentResponseModel.getConfig() != null && assessmentResponseModel.getConfig().getData() != null) {
            BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
            AssessmentConfigListHashModel assessments = bookAllModelDataManager.selectAssessmentConfig(bookId);
            if (assessments.getData() == null) {
                assessments.setData(new AssessmentConfigListModel());
            }
            if (assessments.getData().getAssessments() == null) {
                assessments.getData().setAssessments(new ArrayList<AssessmentConfigSummaryResponseHashModel>());
            }

            List<AssessmentConfigSummaryResponseHashModel> list = assessments.getData().getAssessments();
            int assessmentId = assessmentResponseModel.getConfig().getData().getId();
            boolean replaced = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getData() != null && list.get(i).getData().getId() == assessmentId) {
                    list.set(i, assessmentResponseModel.getConfig());
                    replaced = true;
                    break;
                }
            }
            if (!replaced) {
                list.add(assessmentResponseModel.getConfig());
            }

            String json = KnowledgeApp.getInstance().getGsonInstance().toJson(assessments.getData());
            if (bookAllModelDataManager.verifyAssessmentConfig(bookId)) {
                bookAllModelDataManager.updateAssessmentConfig(bookId, assessments.getHash(), json);
            } else {
                bookAllModelDataManager.insertAssessmentConfig(bookId, assessments.getHash(), json);
            }
        }

        if (assessmentResponseModel.getProgress() != null) {
            updateAssessmentProgressModel(context, bookId, assessmentResponseModel.getProgress());
        }
    }

    /**
     * Puts the progress in place of the stored progress for its assessment (added when not stored
     * yet). The stored hash is kept.
     */
    public static void updateAssessmentProgressModel(Context context, int bookId, AssessmentProgressResponseHashModel assessmentProgressHashModel) {
        if (assessmentProgressHashModel == null || assessmentProgressHashModel.getData() == null) {
            return;
        }
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        UserAssessmentProgressListHashModel progress = bookAllModelDataManager.selectAssessmentProgress(bookId);
        if (progress.getData() == null) {
            progress.setData(new AssessmentProgressListModel());
        }
        if (progress.getData().getProgressList() == null) {
            progress.getData().setProgressList(new ArrayList<AssessmentProgressResponseHashModel>());
        }

        List<AssessmentProgressResponseHashModel> list = progress.getData().getProgressList();
        int assessmentId = assessmentProgressHashModel.getData().getAssessmentId();
        boolean replaced = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getData() != null && list.get(i).getData().getAssessmentId() == assessmentId) {
                list.set(i, assessmentProgressHashModel);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            list.add(assessmentProgressHashModel);
        }

        String json = KnowledgeApp.getInstance().getGsonInstance().toJson(progress.getData());
        if (bookAllModelDataManager.verifyAssessmentProgress(bookId)) {
            bookAllModelDataManager.updateAssessmentProgress(bookId, progress.getHash(), json);
        } else {
            bookAllModelDataManager.insertAssessmentProgress(bookId, progress.getHash(), json);
        }
    }

    /**
     * The question's position in the config, or -1 when the config or the question is missing.
     */
    private static int getQuestionIndex(AssessmentConfigModel assessmentConfigModel, int questionId) {
        if (assessmentConfigModel != null && assessmentConfigModel.getQuestions() != null) {
            for (int i = 0; i < assessmentConfigModel.getQuestions().size(); i++) {
                if (assessmentConfigModel.getQuestions().get(i).getId() == questionId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An answer counts when it has a chosen answer id, text or an attachment, as the breadcrumbs
     * count it.
     */
    private static boolean isAnswered(AssessmentUserAnswerModel answer) {
        return answer != null && (answer.getAttachment() != null || answer.getId() > 0 || !TextUtils.isEmpty(answer.getTextAnswer()));
    }
}
