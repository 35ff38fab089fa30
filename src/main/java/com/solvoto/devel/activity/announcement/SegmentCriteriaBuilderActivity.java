/*
 * Hosts a fragment that builds one segment query criterion step by step and returns it to the
 * caller. The user picks a category, then one or more chained levels of entity options and
 * criterion templates that are loaded from the server, then an optional operator and typed value
 * inputs. The activity only sets up the toolbar and adds the fragment. Inside the fragment,
 * criterionModel collects the selections, criterionOptionModel and criterionTemplateModel hold the
 * current picks, and templateLayouts numbers the chained template views. All input views are
 * stacked in criteriaOptionsLayout and are found again by tag for validation, reading values and
 * removal.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.SegmentCriteriaRequest;
import com.solvoto.devel.communication.book.UserSegmentQueryCriterionTemplateRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.SegmentCriteriaBuilderBooleanLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderCategoryLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderComboLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderDateLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderExpressionLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderNumberLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderNumberRangeLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderOperatorLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderTemplateLayout;
import com.solvoto.devel.layout.SegmentCriteriaBuilderTextLayout;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.CriterionCategoryListModel;
import com.solvoto.devel.model.segment.CriterionCategoryModel;
import com.solvoto.devel.model.segment.CriterionEntityOptionModel;
import com.solvoto.devel.model.segment.CriterionOperatorModel;
import com.solvoto.devel.model.segment.CriterionTemplateExpressionModel;
import com.solvoto.devel.model.segment.CriterionTemplateListModel;
import com.solvoto.devel.model.segment.CriterionTemplateModel;
import com.solvoto.devel.model.segment.CriterionTemplateOptionModel;
import com.solvoto.devel.model.segment.ExpressionInputTypeEnum;
import com.solvoto.devel.model.segment.UserQueryCriterionModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SegmentCriteriaBuilderActivity extends AbstractActivity {
    public static final String LOG_TAG = SegmentCriteriaBuilderActivity.class.getName();

    /**
     * Builds an explicit intent with no extras, because the fragment reads the book id from
     * KnowledgeApp. On success the result intent carries the built criterion under the
     * "criterionModel" key.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, SegmentCriteriaBuilderActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // The fragment is added only on a fresh create. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            SegmentCriteriaBuilderFragment fragment = SegmentCriteriaBuilderFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(com.solvoto.devel.R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Sets the title and back button, and colors the toolbar from the last viewed book id, which
     * is the same id the fragment sends with its requests.
     */
    private void setupToolbar() {
        setTitle(getString(com.solvoto.devel.R.string.segments_title));
        showBackButton();
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class SegmentCriteriaBuilderFragment extends AbstractFragment {
        private Unbinder unbinder;
        /**
         * Read once in onCreate and sent with every categories and templates request.
         */
        private int bookId;
        /**
         * The result object. Category, entity, operator, criterion type and expression values
         * accumulate here until nextListener puts it in the result intent.
         */
        private UserQueryCriterionModel criterionModel;
        /**
         * Holds the most recent templates response. onCriteriaOptionSelected may drop its first
         * criterion.
         */
        private CriterionTemplateListModel criterionTemplateListModel;
        /**
         * The entity option picked last. Its options are carried into the next templates response,
         * and its label becomes the entity name. Null means no option is picked.
         */
        private CriterionEntityOptionModel criterionOptionModel;
        /**
         * The criterion template picked last, or null. It decides which value inputs are
         * validated, read and removed.
         */
        private CriterionTemplateModel criterionTemplateModel;
        /**
         * Counts the chained template layouts and gives the tag for the next one. Layouts are
         * tagged 0, 1, 2 and so on, and removeTemplateLayout resets the count.
         */
        private int templateLayouts;

        @BindView(com.solvoto.devel.R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(com.solvoto.devel.R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(com.solvoto.devel.R.id.criteria_options_layout)
        LinearLayout criteriaOptionsLayout;
        @BindView(com.solvoto.devel.R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;

        public static SegmentCriteriaBuilderFragment newInstance() {
            return new SegmentCriteriaBuilderFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set once per fragment instance. onCreateView can run again without resetting these
            // two values.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            criterionModel = new UserQueryCriterionModel();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // Inflates without attaching, because the fragment manager adds the returned view to
            // the container.
            View view = getActivity().getLayoutInflater().inflate(com.solvoto.devel.R.layout.criteria_builder_layout, container, false);
            // Binding must come before setupView, which uses the bound progress bar and bottom
            // bar.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            // Starts the selection chain. The progress overlay shown by setupView stays up until
            // the categories response hides it.
            loadQueryCategories();
            return view;
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            unbinder.unbind();
        }

        /**
         * Checks three things in order: a template must be picked; an operator must be picked if
         * the template offers any, where an operator with id 0 counts as none; and every value
         * input must be valid. Only then does it copy the input values, ids and expression texts
         * into criterionModel and finish with RESULT_OK.
         */
        @OnClick(com.solvoto.devel.R.id.next)
        public void nextListener() {
            if (criterionTemplateModel == null) {
                new MaterialDialog.Builder(getContext())
                        .content(com.solvoto.devel.R.string.queries_criteria_select_criteria_error)
                        .positiveText(android.R.string.ok)
                        .show();
            } else if (criterionTemplateModel.getOperators() != null && criterionTemplateModel.getOperators().size() > 0 && (criterionModel.getOperator() == null || criterionModel.getOperator().getId() == 0)) {
                new MaterialDialog.Builder(getContext())
                        .content(com.solvoto.devel.R.string.queries_criteria_select_operator_error)
                        .positiveText(android.R.string.ok)
                        .show();
            } else  if (validateExpressions()){
                // Each setExpressionValue call writes only to its own side's value lists, so
                // reading right before left doesn't mix the two sides.
                if (criterionTemplateModel.getRightExpression() != null) {
                    setExpressionValue(criterionTemplateModel.getRightExpression().getType(), false);
                }
                if (criterionTemplateModel.getLeftExpression() != null) {
                    setExpressionValue(criterionTemplateModel.getLeftExpression().getType(), true);
                }
                criterionModel.setCriterionTypeId(criterionTemplateModel.getId());
                // The entity name is set only when an entity option was picked. Top-level criteria
                // keep whatever name the model already had.
                if (criterionOptionModel != null) {
                    criterionModel.setEntityName(criterionOptionModel.getLabel());
                }
                if (criterionTemplateModel.getLeftExpression() != null) {
                    criterionModel.setLeftExpression(criterionTemplateModel.getLeftExpression().getText());
                }
                if (criterionTemplateModel.getRightExpression() != null) {
                    criterionModel.setRightExpression(criterionTemplateModel.getRightExpression().getText());
                }
                Intent intent = new Intent();
                // putExtra requires the model to be Serializable or Parcelable, or this call won't
                // compile.
                intent.putExtra("criterionModel", criterionModel);
                // The result must be set before finish so that the caller receives RESULT_OK with
                // the intent.
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        @OnClick(com.solvoto.devel.R.id.previous)
        public void previousListener() {
            // Finishes without setting a result, so the caller gets the default RESULT_CANCELED
            // and no criterion.
            getActivity().finish();
        }

        private void setupView() {
            // Tints the indeterminate spinner and the bottom bar with the host's book color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            bottomBarLayout.setBackgroundColor(activity.getBookColor());
        }

        /**
         * Asks for the book's query categories with the session id. On success it adds a category
         * spinner as the first child of criteriaOptionsLayout, and that spinner drives the rest of
         * the chain.
         */
        private void loadQueryCategories() {
            SegmentCriteriaRequest request = new SegmentCriteriaRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).getUserQueryCategories(request, new V3GlobalService.UserQueryCategoriesListener() {
                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint makes the host run its client check. This is skipped
                    // when the fragment is no longer attached.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserQueryCategories(final CriterionCategoryListModel model) {
                    if (getActivity() != null) {
                        // Views are changed on the UI thread because the response callback may
                        // arrive on another thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // addCategoryHeader changes the response list in place by putting
                                // a prompt item at position 0.
                                final SegmentCriteriaBuilderCategoryLayout layout = new SegmentCriteriaBuilderCategoryLayout(getContext(), addCategoryHeader(model.getCategories()));
                                layout.setListener(new SegmentCriteriaBuilderCategoryLayout.CriteriaCategoryListener() {
                                    @Override
                                    public void onCriteriaCategorySelected(CriterionCategoryModel model) {
                                        criterionModel.setCategory(model);
                                        criteriaOptionsLayout.removeAllViews();
                                        criteriaOptionsLayout.addView(layout);
                                        removeCriteriaLayouts();
                                        // The views are already gone after removeAllViews, so here
                                        // this mainly sets templateLayouts back to 0. The next
                                        // template layout then gets tag 0.
                                        removeTemplateLayout(0);
                                        criterionOptionModel = null;
                                        criterionTemplateModel = null;
                                        // Passing 0 for both ids leaves the entity filter out of
                                        // the request, because loadQueryCriterionTemplates only
                                        // sets values above 0.
                                        loadQueryCriterionTemplates(model.getId(), 0, 0);
                                    }

                                    @Override
                                    public void onCriteriaCategoryCleared() {
                                        criterionModel.setCategory(null);
                                        criteriaOptionsLayout.removeAllViews();
                                        criteriaOptionsLayout.addView(layout);
                                    }
                                });
                                // The view is set up before it is added to the container.
                                layout.setupView();
                                criteriaOptionsLayout.addView(layout);
                            }
                        });
                    }
                }

                @Override
                public void onUserQueryCategoriesFailed(APIError error) {
                    if (getActivity() != null) {
                        // The bound views are touched only while the fragment is added. The error
                        // dialog is shown through the host activity either way.
                        if (isAdded()) {
                            progressLayout.setVisibility(View.GONE);
                        }
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.showServerErrorDialog(error);
                    }
                }
            });
        }

        /**
         * Requests criterion templates for a category. The request is narrowed by entity id and
         * type id only when they are above 0. Each response adds one template layout, with an
         * option spinner and a criterion spinner, at the end of the chain. It is tagged with the
         * current templateLayouts value, and picking an option in it loads the next level.
         */
        private void loadQueryCriterionTemplates(final int categoryId, final int entityId, final int entityTypeId) {
            progressLayout.setVisibility(View.VISIBLE);
            UserSegmentQueryCriterionTemplateRequest request = new UserSegmentQueryCriterionTemplateRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setCategoryId(categoryId);
            request.setBookId(bookId);
            if (entityId > 0) {
                request.setEntityId(entityId);
            }
            if (entityTypeId > 0) {
                request.setEntityTypeId(entityTypeId);
            }

            V3GlobalService.getInstance(getContext()).getUserQueryCriterionTemplates(request, new V3GlobalService.UserQueryCriterionTemplatesListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserQueryCriterionTemplates(final CriterionTemplateListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The tag is captured before the count increases, so this layout's
                                // listeners refer to its own place in the chain. For example, the
                                // first response gets tag 0 and the count becomes 1.
                                final int layoutTag = templateLayouts;
                                criterionTemplateListModel = model;
                                progressLayout.setVisibility(View.GONE);
                                //Keep the options of the previously selected entity, or clear them when it has none
                                if (criterionOptionModel != null ) {
                                    if (criterionOptionModel.getOptions() != null && criterionOptionModel.getOptions().size() > 0) {
                                        // The options are copied into a new list so that the
                                        // template model and the option model don't share one list
                                        // object.
                                        model.setOptions(new ArrayList<>(criterionOptionModel.getOptions()));
                                    } else {
                                        model.setOptions(null);
                                    }
                                }
                                final SegmentCriteriaBuilderTemplateLayout layout = new SegmentCriteriaBuilderTemplateLayout(getContext(), model);
                                // The tag is a boxed Integer. findViewWithTag compares tags with
                                // equals, so removeTemplateLayout finds the layout by the same
                                // number.
                                layout.setTag(layoutTag);
                                layout.setupView();
                                layout.setListener(new SegmentCriteriaBuilderTemplateLayout.CriteriaTemplateListener() {
                                    @Override
                                    public void onCriteriaOptionSelected(CriterionEntityOptionModel model, int previousPosition) {
                                        criterionOptionModel = model;
                                        criterionModel.setEntityTypeId(model.getTypeId());
                                        criterionModel.setEntityId(model.getId());
                                        if (previousPosition != 0) {
                                            removeTemplateLayout(layoutTag + 1);
                                            removeCriteriaLayouts();
                                            // Uses the category stored on criterionModel, so a
                                            // category must have been selected first.
                                            loadQueryCriterionTemplates(criterionModel.getCategory().getId(), model.getId(), model.getTypeId());
                                        } else {
                                            layout.setOptionsLayoutInActive();
                                            layout.hideCriteriaLayout();
                                            // Applies only to layouts produced by an
                                            // entity-filtered request, where both captured ids are
                                            // nonzero. In that case the first criterion of the
                                            // most recently received list is removed before the
                                            // next level loads.
                                            if (entityId != 0 && entityTypeId != 0 && criterionTemplateListModel.getCriteria() != null && criterionTemplateListModel.getCriteria().size() > 0) {
                                                criterionTemplateListModel.getCriteria().remove(0);
                                            }
                                            loadQueryCriterionTemplates(criterionModel.getCategory().getId(), model.getId(), model.getTypeId());
                                        }
                                    }

                                    @Override
                                    public void onCriteriaOptionCleared() {
                                        criterionModel.setEntityId(0);
                                        criterionModel.setCriterionTypeId(0);
                                        removeTemplateLayout(layoutTag - 1);
                                        removeCriteriaLayouts();
                                        criterionOptionModel = null;
                                        criterionTemplateModel = null;
                                        loadQueryCriterionTemplates(criterionModel.getCategory().getId(), 0, 0);
                                    }

                                    @Override
                                    public void onCriteriaSelected(CriterionTemplateModel model, int previousPosition) {
                                        // removeCriteriaLayouts must run before
                                        // criterionTemplateModel is replaced, because it chooses
                                        // which value input to remove from the old template's
                                        // expression types.
                                        if (previousPosition != 0) {
                                            removeCriteriaLayouts();
                                        } else {
                                            // On a first criterion pick, this layout's option
                                            // spinner is disabled and hidden. Changing an earlier
                                            // pick only removes the old inputs.
                                            layout.setCriteriaLayoutInActive();
                                            layout.hideOptionsLayout();
                                        }
                                        criterionTemplateModel = model;
                                        criterionModel.setCriterionTypeId(model.getId());
                                        // Inputs are added in reading order: left expression, then
                                        // operator, then right expression, each below the last.
                                        if (model.getLeftExpression() != null) {
                                            buildExpressionLayout(model.getLeftExpression());
                                        }
                                        if (model.getOperators() != null && model.getOperators().size() > 0) {
                                            // addOperatorHeader returns a copy with a prompt at
                                            // position 0, so the template's own operator list is
                                            // left unchanged.
                                            SegmentCriteriaBuilderOperatorLayout operatorLayout = new SegmentCriteriaBuilderOperatorLayout(getContext(), addOperatorHeader(model.getOperators()));
                                            // The operator layout gets a fixed tag so that
                                            // removeCriteriaLayouts can find it. There is only
                                            // ever one operator layout at a time.
                                            operatorLayout.setTag(SegmentCriteriaBuilderOperatorLayout.LAYOUT_TAG);
                                            operatorLayout.setListener(new SegmentCriteriaBuilderOperatorLayout.CriteriaOperatorListener() {
                                                @Override
                                                public void onCriteriaOperatorSelected(CriterionOperatorModel model) {
                                                    // The picked operator goes straight into
                                                    // criterionModel, where nextListener checks its id.
                                                    criterionModel.setOperator(model);
                                                }

                                                @Override
                                                public void onCriteriaOperatorCleared() {
                                                    criterionModel.setOperator(null);
                                                }
                                            });
                                            operatorLayout.setupView();
                                            criteriaOptionsLayout.addView(operatorLayout);
                                        }
                                        if (model.getRightExpression() != null) {
                                            buildExpressionLayout(model.getRightExpression());
                                        }
                                    }

                                    @Override
                                    public void onCriteriaCleared() {
                                        criterionModel.setEntityId(0);
                                        criterionModel.setCriterionTypeId(0);
                                        removeCriteriaLayouts();
                                        removeTemplateLayout(layoutTag - 1);
                                        criterionTemplateModel = null;
                                        criterionOptionModel = null;
                                        loadQueryCriterionTemplates(criterionModel.getCategory().getId(), 0, 0);
                                    }

                                });
                                criteriaOptionsLayout.addView(layout);
                                // The count increases only after the layout is added, so the next
                                // response gets the next tag.
                                templateLayouts++;
                                layout.setSpinnerDefaultSelection();
                            }
                        });
                    }
                }

                @Override
                public void onUserQueryCriterionTemplatesFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The check runs inside the Runnable because the fragment may have
                                // been detached before it ran. The activity is checked for null
                                // for the same reason.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });

        }

        /**
         * Adds one value input chosen by expression type and tags it with that view class's fixed
         * tag. validateExpressions, setExpressionValue and removeCriteriaLayouts find the input by
         * that tag. A type not listed here adds nothing.
         */
        private void buildExpressionLayout(CriterionTemplateExpressionModel model) {
            if (ExpressionInputTypeEnum.NUMBER == model.getType()) {
                SegmentCriteriaBuilderNumberLayout numberLayout = new SegmentCriteriaBuilderNumberLayout(getContext(), model);
                numberLayout.setTag(SegmentCriteriaBuilderNumberLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(numberLayout);
                // A hint is set only when the text contains "%s" and is longer than two
                // characters. String.format puts the localized word in place of %s, and any other
                // format specifier in the text would make it throw.
                if (!TextUtils.isEmpty(model.getText()) && model.getText().contains("%s") && model.getText().length() > 2) {
                    String hintText = String.format(model.getText(), getString(com.solvoto.devel.R.string.segment_details_hint_number));
                    numberLayout.setHint(hintText);
                }
            } else if (ExpressionInputTypeEnum.TEXT == model.getType()) {
                SegmentCriteriaBuilderTextLayout textLayout = new SegmentCriteriaBuilderTextLayout(getContext(), model);
                textLayout.setTag(SegmentCriteriaBuilderTextLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(textLayout);
                if (!TextUtils.isEmpty(model.getText()) && model.getText().contains("%s") && model.getText().length() > 2) {
                    String hintText = String.format(model.getText(), getString(com.solvoto.devel.R.string.segment_details_hint_text));
                    textLayout.setHint(hintText);
                }
            } else if (ExpressionInputTypeEnum.BOOLEAN == model.getType()) {
                // The boolean input takes no expression model and gets no hint.
                SegmentCriteriaBuilderBooleanLayout booleanLayout = new SegmentCriteriaBuilderBooleanLayout(getContext());
                booleanLayout.setTag(SegmentCriteriaBuilderBooleanLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(booleanLayout);
            }  else if (ExpressionInputTypeEnum.SINGLE_COMBO == model.getType()) {
                // The combo gets a copy of the options with a prompt item at position 0.
                SegmentCriteriaBuilderComboLayout comboLayout = new SegmentCriteriaBuilderComboLayout(getContext(), addExpressionOptionHeader(model.getOptions()));
                comboLayout.setTag(SegmentCriteriaBuilderComboLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(comboLayout);
            } else if (ExpressionInputTypeEnum.DATE == model.getType()) {
                SegmentCriteriaBuilderDateLayout dateLayout = new SegmentCriteriaBuilderDateLayout(getContext(), model);
                dateLayout.setTag(SegmentCriteriaBuilderDateLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(dateLayout);
            } else if (ExpressionInputTypeEnum.NUMBER_RANGE == model.getType()) {
                SegmentCriteriaBuilderNumberRangeLayout numberRangeLayout = new SegmentCriteriaBuilderNumberRangeLayout(getContext(), model);
                numberRangeLayout.setTag(SegmentCriteriaBuilderNumberRangeLayout.LAYOUT_TAG);
                criteriaOptionsLayout.addView(numberRangeLayout);
            }

        }

        /**
         * Unlike the other two header helpers, this one changes the given list. For example,
         * categories [A, B] become [prompt, A, B] inside the response model itself.
         */
        private List<CriterionCategoryModel> addCategoryHeader(List<CriterionCategoryModel> results) {
            CriterionCategoryModel header = new CriterionCategoryModel();
            header.setTitle(getString(com.solvoto.devel.R.string.queries_criteria_select_category));
            results.add(0, header);
            return results;
        }

        private List<CriterionOperatorModel> addOperatorHeader(List<CriterionOperatorModel> results) {
            CriterionOperatorModel header = new CriterionOperatorModel();
            header.setLabel(getString(com.solvoto.devel.R.string.queries_criteria_select_operator));
            // The list is copied, so the caller's list keeps its original items.
            List<CriterionOperatorModel> withHeader = new ArrayList<>(results);
            withHeader.add(0, header);
            return withHeader;
        }

        private List<CriterionTemplateOptionModel> addExpressionOptionHeader(List<CriterionTemplateOptionModel> results) {
            CriterionTemplateOptionModel header = new CriterionTemplateOptionModel();
            header.setLabel(getString(com.solvoto.devel.R.string.queries_criteria_select_option));
            List<CriterionTemplateOptionModel> withHeader = new ArrayList<>(results);
            withHeader.add(0, header);
            return withHeader;
        }

        /**
         * Removes template layouts tagged from tag up to templateLayouts, inclusive, and then
         * makes tag the new count. For example, with a count of 3 (tags 0 to 2),
         * removeTemplateLayout(1) removes tags 1 and 2, and the next layout gets tag 1.
         */
        private void removeTemplateLayout(int tag) {
            for (int i = tag; i <= templateLayouts; i++) {
                SegmentCriteriaBuilderTemplateLayout layout = criteriaOptionsLayout.findViewWithTag(i);
                criteriaOptionsLayout.removeView(layout);
            }
            templateLayouts = tag;
        }

        /**
         * Removes the expression and operator views, then one value input whose type comes from
         * the current template. When the template has a right expression, only that type is looked
         * up; the left expression's type is used only when there is no right one. It must run
         * before criterionTemplateModel changes.
         */
        private void removeCriteriaLayouts() {
            SegmentCriteriaBuilderExpressionLayout expressionLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderExpressionLayout.LAYOUT_TAG);
            SegmentCriteriaBuilderOperatorLayout operatorLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderOperatorLayout.LAYOUT_TAG);
            criteriaOptionsLayout.removeView(expressionLayout);
            criteriaOptionsLayout.removeView(operatorLayout);
            CriterionTemplateExpressionModel expressionModel = null;
            if (criterionTemplateModel != null && criterionTemplateModel.getRightExpression() != null) {
                expressionModel = criterionTemplateModel.getRightExpression();
            } else if (criterionTemplateModel != null && criterionTemplateModel.getLeftExpression() != null) {
                expressionModel = criterionTemplateModel.getLeftExpression();
            }
            if (expressionModel != null) {
                if (ExpressionInputTypeEnum.NUMBER == expressionModel.getType()) {
                    SegmentCriteriaBuilderNumberLayout numberLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(numberLayout);
                } else if (ExpressionInputTypeEnum.TEXT == expressionModel.getType()) {
                    SegmentCriteriaBuilderTextLayout textLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderTextLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(textLayout);
                } else if (ExpressionInputTypeEnum.BOOLEAN == expressionModel.getType()) {
                    SegmentCriteriaBuilderBooleanLayout booleanLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderBooleanLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(booleanLayout);
                } else if (ExpressionInputTypeEnum.SINGLE_COMBO == expressionModel.getType()) {
                    SegmentCriteriaBuilderComboLayout comboLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderComboLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(comboLayout);
                } else if (ExpressionInputTypeEnum.DATE == expressionModel.getType()) {
                    SegmentCriteriaBuilderDateLayout dateLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderDateLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(dateLayout);
                } else if (ExpressionInputTypeEnum.NUMBER_RANGE == expressionModel.getType()) {
                    SegmentCriteriaBuilderNumberRangeLayout numberRangeLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberRangeLayout.LAYOUT_TAG);
                    criteriaOptionsLayout.removeView(numberRangeLayout);
                }
            }
        }

        /**
         * Checks the left input, then the right, looking each one up by its type's tag. A failing
         * left input returns false at once, and the right input's result is returned directly.
         * Boolean and date inputs have no check here, and a template without expressions passes.
         * The tagged inputs must already exist from buildExpressionLayout.
         */
        private boolean validateExpressions() {
            if (criterionTemplateModel.getLeftExpression() != null) {
                if (ExpressionInputTypeEnum.NUMBER == criterionTemplateModel.getLeftExpression().getType()) {
                    SegmentCriteriaBuilderNumberLayout numberLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberLayout.LAYOUT_TAG);
                    if (!numberLayout.validate()) {
                        return false;
                    }
                } else if (ExpressionInputTypeEnum.NUMBER_RANGE == criterionTemplateModel.getLeftExpression().getType()) {
                    SegmentCriteriaBuilderNumberRangeLayout numberRangeLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberRangeLayout.LAYOUT_TAG);
                    if (!numberRangeLayout.validate()) {
                        return false;
                    }
                } else if (ExpressionInputTypeEnum.TEXT == criterionTemplateModel.getLeftExpression().getType()) {
                    SegmentCriteriaBuilderTextLayout textLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderTextLayout.LAYOUT_TAG);
                    if (!textLayout.validate()) {
                        return false;
                    }
                } else if (ExpressionInputTypeEnum.SINGLE_COMBO == criterionTemplateModel.getLeftExpression().getType()) {
                    SegmentCriteriaBuilderComboLayout comboLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderComboLayout.LAYOUT_TAG);
                    if (!comboLayout.validate()) {
                        return false;
                    }
                }
            }
            if (criterionTemplateModel.getRightExpression() != null) {
                if (ExpressionInputTypeEnum.NUMBER == criterionTemplateModel.getRightExpression().getType()) {
                    SegmentCriteriaBuilderNumberLayout numberLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberLayout.LAYOUT_TAG);
                    return numberLayout.validate();
                } else if (ExpressionInputTypeEnum.NUMBER_RANGE == criterionTemplateModel.getRightExpression().getType()) {
                    SegmentCriteriaBuilderNumberRangeLayout numberRangeLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberRangeLayout.LAYOUT_TAG);
                    return numberRangeLayout.validate();
                } else if (ExpressionInputTypeEnum.TEXT == criterionTemplateModel.getRightExpression().getType()) {
                    SegmentCriteriaBuilderTextLayout textLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderTextLayout.LAYOUT_TAG);
                    return textLayout.validate();
                } else if (ExpressionInputTypeEnum.SINGLE_COMBO == criterionTemplateModel.getRightExpression().getType()) {
                    SegmentCriteriaBuilderComboLayout comboLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderComboLayout.LAYOUT_TAG);
                    return comboLayout.validate();
                }
            }
            return true;
        }

        /**
         * Reads the input view of the given type into raw values and display strings. A number
         * range gives min and max plus one readable text. A combo gives the option value and its
         * label. A date gives its long value and an MM/dd/yyyy string. Number, text and boolean
         * leave the readable list empty.
         */
        private void setExpressionValue(ExpressionInputTypeEnum type, boolean left) {
            List<Object> objects = new ArrayList<>();
            List<String> readableObjects = new ArrayList<>();
            if (ExpressionInputTypeEnum.NUMBER == type) {
                SegmentCriteriaBuilderNumberLayout numberLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberLayout.LAYOUT_TAG);
                int value = numberLayout.getValue();
                objects.add(value);
            } else if (ExpressionInputTypeEnum.NUMBER_RANGE == type) {
                SegmentCriteriaBuilderNumberRangeLayout  numberRangeLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderNumberRangeLayout.LAYOUT_TAG);
                objects.add(numberRangeLayout.getMinValue());
                objects.add(numberRangeLayout.getMaxValue());
                readableObjects.add(numberRangeLayout.getReadableValue());
            } else if (ExpressionInputTypeEnum.TEXT == type) {
                SegmentCriteriaBuilderTextLayout textLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderTextLayout.LAYOUT_TAG);
                String value = textLayout.getValue();
                objects.add(value);
            } else if (ExpressionInputTypeEnum.BOOLEAN == type) {
                SegmentCriteriaBuilderBooleanLayout booleanLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderBooleanLayout.LAYOUT_TAG);
                boolean value = booleanLayout.getValue();
                objects.add(value);
            } else if (ExpressionInputTypeEnum.SINGLE_COMBO == type) {
                SegmentCriteriaBuilderComboLayout comboLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderComboLayout.LAYOUT_TAG);
                CriterionTemplateOptionModel optionModel = comboLayout.getValue();
                objects.add(optionModel.getValue());
                readableObjects.add(optionModel.getLabel());
            } else if (ExpressionInputTypeEnum.DATE == type) {
                SegmentCriteriaBuilderDateLayout dateLayout = criteriaOptionsLayout.findViewWithTag(SegmentCriteriaBuilderDateLayout.LAYOUT_TAG);
                long value = dateLayout.getValue();
                objects.add(value);
                readableObjects.add(DateUtils.getDate(value, "MM/dd/yyyy"));
            }
            // The left flag decides which side of criterionModel gets both lists.
            if (left) {
                criterionModel.setLeftValues(objects);
                criterionModel.setReadableLeftValues(readableObjects);
            } else {
                criterionModel.setRightValues(objects);
                criterionModel.setReadableRightValues(readableObjects);
            }

        }
    }
}
