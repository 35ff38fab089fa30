/*
 * Answers survey queries for one book from locally stored survey configuration and progress, read
 * through BookAllModelDataManager. Every lookup builds a fresh data manager, selects the book's
 * whole list and scans it linearly. It returns the first entry whose id matches, or null when any
 * level is missing. getSurveysByState calls getSurveyProgress once per survey, so the progress
 * list is reread for each one. The question navigation methods follow the order of the config's
 * question list, and an answer counts as present when its questionId matches.
 */
package com.solvoto.devel.service;

import android.content.Context;

import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.survey.SurveyAnswerModel;
import com.solvoto.devel.model.survey.SurveyConfigHashModel;
import com.solvoto.devel.model.survey.SurveyConfigListHashModel;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyProgressHashModel;
import com.solvoto.devel.model.survey.SurveyProgressListHashModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.model.survey.SurveyQuestionModel;

import java.util.ArrayList;
import java.util.List;

public class SurveyDatabaseService {

    /**
     *
     * @param context that is calling this method to setup the db operation
     * @param bookId is the currently loaded book
     */
    public static SurveyGroup getSurveysByState(Context context, int bookId) {
        // All three lists are created up front, so callers get empty lists, never null, when the
        // book has no surveys or nothing can be read.
        SurveyGroup surveyGroup = new SurveyGroup();
        List<SurveyConfigModel> surveysTaken = new ArrayList<>();
        List<SurveyConfigModel> surveysNotTaken = new ArrayList<>();
        List<SurveyConfigModel> surveysInProgress = new ArrayList<>();
        //select all the surveys that the book contains
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        SurveyConfigListHashModel surveys = bookAllModelDataManager.selectSurveyConfig(bookId);
        //check for null
        if (surveys != null) {
            if (surveys.getData() != null) {
                if (surveys.getData().getSurveys() != null && surveys.getData().getSurveys().size() > 0) {
                    //sort the surveys into different groups surveys taken, not-taken, in-progress
                    for (SurveyConfigHashModel surveyConfigHashModel : surveys.getData().getSurveys()) {
                        // Entries without data are skipped and appear in no group.
                        if (surveyConfigHashModel.getData() != null) {
                            //if they have a progress object check for isSubmitted
                            SurveyProgressModel surveyProgressModel = getSurveyProgress(context, bookId, surveyConfigHashModel.getData().getId());
                            // Submitted progress means taken, unsubmitted progress means in
                            // progress, and no progress record at all means not taken. For
                            // example, three surveys with submitted, unsubmitted and missing
                            // progress land one in each list.
                            if (surveyProgressModel != null && surveyProgressModel.isSubmitted()) {
                                surveysTaken.add(surveyConfigHashModel.getData());
                            } else if (surveyProgressModel != null && !surveyProgressModel.isSubmitted()) {
                                surveysInProgress.add(surveyConfigHashModel.getData());
                            } else if (surveyProgressModel == null) {
                                surveysNotTaken.add(surveyConfigHashModel.getData());
                            }
                        }
                    }
                }
            }
        }
        // The lists are attached only after the scan, so the group never holds a partial set from
        // an earlier call.
        surveyGroup.setSurveysTaken(surveysTaken);
        surveyGroup.setSurveysNotTaken(surveysNotTaken);
        surveyGroup.setSurveysInProgress(surveysInProgress);
        return surveyGroup;
    }

    public static SurveyConfigModel getSurveyConfig(Context context, int bookId, int surveyId) {
        SurveyConfigModel result = null;
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        // The full config list for the book is read on every call; with duplicate ids the first
        // match wins.
        SurveyConfigListHashModel surveys = bookAllModelDataManager.selectSurveyConfig(bookId);
        //check for null
        if (surveys != null) {
            if (surveys.getData() != null) {
                if (surveys.getData().getSurveys() != null && surveys.getData().getSurveys().size() > 0) {
                    for (SurveyConfigHashModel surveyConfigHashModel : surveys.getData().getSurveys()) {
                        if (surveyConfigHashModel.getData() != null && surveyConfigHashModel.getData().getId() == surveyId) {
                            result = surveyConfigHashModel.getData();
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public static SurveyProgressModel getSurveyProgress(Context context, int bookId, int surveyId) {
        SurveyProgressModel result = null;
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);
        // Progress entries are matched on their surveyId field, and the first match is returned.
        SurveyProgressListHashModel surveyProgress = bookAllModelDataManager.selectSurveyProgress(bookId);
        //check for null
        if (surveyProgress != null) {
            if (surveyProgress.getData() != null) {
                // A null or empty progress list falls through to a null result.
                if (surveyProgress.getData().getProgress() != null && surveyProgress.getData().getProgress().size() > 0) {
                    for (SurveyProgressHashModel surveyProgressHashModel : surveyProgress.getData().getProgress()) {
                        if (surveyProgressHashModel.getData() != null && surveyProgressHashModel.getData().getSurveyId() == surveyId) {
                            result = surveyProgressHashModel.getData();
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    public static SurveyQuestionModel getSurveyQuestionModel(Context context, int bookId, int surveyId, int questionId){
        SurveyQuestionModel result = null;
        // Reuses getSurveyConfig, so an unknown book or survey yields null, and so does a question
        // id absent from the config.
        SurveyConfigModel surveyConfigModel = getSurveyConfig(context, bookId, surveyId);
        if (surveyConfigModel != null){
            for (SurveyQuestionModel surveyQuestionModel : surveyConfigModel.getQuestions()){
                if (surveyQuestionModel.getId() == questionId){
                    result = surveyQuestionModel;
                    break;
                }
            }
        }
        return result;
    }

    public static SurveyAnswerModel getSurveyAnswerModel(Context context, int bookId, int surveyId, int questionId){
        SurveyAnswerModel result = null;
        // An answer is found only if progress exists for the survey; without progress the result
        // is null, not an empty answer.
        SurveyProgressModel surveyProgressModel = getSurveyProgress(context, bookId, surveyId);
        if (surveyProgressModel != null){
            for (SurveyAnswerModel surveyAnswerModel : surveyProgressModel.getAnswers()){
                if (surveyAnswerModel.getQuestionId() == questionId){
                    result = surveyAnswerModel;
                    break;
                }
            }
        }
        return result;
    }

    public static SurveyQuestionModel getNextSurveyQuestion(Context context, int bookId, int surveyId, int questionId){
        SurveyQuestionModel result = null;
        SurveyQuestionModel current;
        SurveyConfigModel surveyConfigModel = getSurveyConfig(context, bookId, surveyId);
        if (surveyConfigModel != null && surveyConfigModel.getQuestions() != null){
            if (surveyConfigModel.getQuestions().size() > 0){
                // Position in the list, not id order, defines the next question. With question ids
                // [7, 3, 9], asking after 3 gives 9, after 9 gives null, and an id not in the list
                // also gives null.
                for (int i = 0; i < surveyConfigModel.getQuestions().size(); i++){
                    current = surveyConfigModel.getQuestions().get(i);
                    if (current.getId() == questionId){
                        //only get the next question if there is one otherwise don't return anything
                        if (i + 1 < surveyConfigModel.getQuestions().size()){
                            result = surveyConfigModel.getQuestions().get(i + 1);
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static SurveyQuestionModel getPreviousSurveyQuestion(Context context, int bookId, int surveyId, int questionId){
        SurveyQuestionModel result = null;
        SurveyQuestionModel current;
        // previous holds the last question seen before the match. With ids [7, 3, 9], asking
        // before 9 gives 3, and an unknown id gives null because result is never assigned.
        SurveyQuestionModel previous = null;
        SurveyConfigModel surveyConfigModel = getSurveyConfig(context, bookId, surveyId);
        if (surveyConfigModel != null && surveyConfigModel.getQuestions() != null){
            if (surveyConfigModel.getQuestions().size() > 0){
                for (int i = 0; i < surveyConfigModel.getQuestions().size(); i++){
                    current = surveyConfigModel.getQuestions().get(i);
                    if (current.getId() == questionId){
                        //the first question has no previous one, so nothing is returned for it
                        result = previous;
                        break;
                    } else {
                        previous = current;
                    }
                }
            }
        }
        return result;
    }

    public static SurveyQuestionModel getNextUnansweredSurveyQuestion(Context context, int bookId, int surveyId){
        SurveyQuestionModel result = null;
        SurveyConfigModel surveyConfigModel = getSurveyConfig(context, bookId, surveyId);
        // Both config and progress are loaded from storage on each call.
        SurveyProgressModel surveyProgressModel = getSurveyProgress(context, bookId, surveyId);
        //if there is no progress model then return the first question
        if (surveyConfigModel != null){
            if (surveyProgressModel == null && surveyConfigModel.getQuestions() != null && surveyConfigModel.getQuestions().size() > 0){
                result = surveyConfigModel.getQuestions().get(0);
            } else {
                //loop over the questions and check the answer list
                for (SurveyQuestionModel surveyQuestionModel : surveyConfigModel.getQuestions()){
                    boolean hasAnswer = false;
                    //check if the question has a matching answer
                    for (SurveyAnswerModel surveyAnswerModel : surveyProgressModel.getAnswers()){
                        if (surveyAnswerModel.getQuestionId() == surveyQuestionModel.getId()){
                            hasAnswer = true;
                            break;
                        }
                    }
                    if (!hasAnswer){
                        result = surveyQuestionModel;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Holds the three groups built by getSurveysByState. The setters keep the given list
     * references, so changes made through a getter show in this group.
     */
    public static class SurveyGroup {

        private List<SurveyConfigModel> surveysTaken;
        private List<SurveyConfigModel> surveysNotTaken;
        private List<SurveyConfigModel> surveysInProgress;

        public List<SurveyConfigModel> getSurveysTaken() {
            return surveysTaken;
        }

        public void setSurveysTaken(List<SurveyConfigModel> surveysTaken) {
            this.surveysTaken = surveysTaken;
        }

        public List<SurveyConfigModel> getSurveysNotTaken() {
            return surveysNotTaken;
        }

        public void setSurveysNotTaken(List<SurveyConfigModel> surveysNotTaken) {
            this.surveysNotTaken = surveysNotTaken;
        }

        public List<SurveyConfigModel> getSurveysInProgress() {
            return surveysInProgress;
        }

        public void setSurveysInProgress(List<SurveyConfigModel> surveysInProgress) {
            this.surveysInProgress = surveysInProgress;
        }
    }

}
