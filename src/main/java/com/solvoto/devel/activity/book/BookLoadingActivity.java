/*
 * Shows a full-screen progress screen for the book id in the launching intent, then opens
 * BookDetailPagingActivity with the same extras. onCreate reads the extras and starts the
 * book-data fetch, and onGetBookAll decides what happens next. If the book's user-profile feature
 * is enabled, the user profile is requested first, sending any cached hash, and the screen
 * forwards only on success; a failure shows a server error dialog instead. The makeIntent
 * overloads write the extras that onCreate reads back. bookScreenStarted, set just before finish,
 * tells onDestroy whether to cancel the pending tagged requests.
 */
package com.solvoto.devel.activity.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.UserProfileRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.user.BookUserProfileConfigResponseHashModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;

public class BookLoadingActivity extends AbstractActivity {
    private int bookId;
    /**
     * -1 means no feature was chosen; loadBookDetailPagingActivity treats -1 and values above it
     * as different routes.
     */
    private int selectedFeatureId;
    /**
     * 0 means no announcement; only a positive id selects the announcement route.
     */
    private int announcementId;
    private boolean isVideoCall;
    // Set once the book screen is started: its own requests carry the same tags as this loader's.
    private boolean bookScreenStarted;
    private static final String LOG_TAG = BookLoadingActivity.class.getName();

    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    /**
     * Without extra values, onCreate defaults the feature to -1, the announcement to 0 and the
     * call flag to false, which the first routing branch treats as a plain open.
     */
    public static Intent makeIntent(Context from, int bookId) {
        Intent intent = new Intent(from, BookLoadingActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    public static Intent makeIntent(Context from, int bookId, int selectedFeatureId) {
        Intent intent = new Intent(from, BookLoadingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookFeatureId", selectedFeatureId);
        return intent;
    }

    /**
     * The announcement id comes before the feature id here, while in the call overload the int
     * after bookId is the feature.
     */
    public static Intent makeIntent(Context from, int bookId, int announcementId, int selectedFeatureId) {
        Intent intent = new Intent(from, BookLoadingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("announcementId", announcementId);
        intent.putExtra("bookFeatureId", selectedFeatureId);
        return intent;
    }

    /**
     * When the flag is true, loadBookDetailPagingActivity always takes its last branch, because
     * the first three branches each require no call.
     */
    public static Intent makeIntent(Context from, int bookId, int selectedFeatureId, boolean isVideoCall) {
        Intent intent = new Intent(from, BookLoadingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookFeatureId", selectedFeatureId);
        intent.putExtra("notificationIsIncomingCall", isVideoCall);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        // The fallback values here must match the sentinels tested in
        // loadBookDetailPagingActivity: feature -1, announcement 0, call false.
        bookId = getIntent().getIntExtra("bookId", 0);
        selectedFeatureId = getIntent().getIntExtra("bookFeatureId", -1);
        announcementId = getIntent().getIntExtra("announcementId", 0);
        isVideoCall = getIntent().getBooleanExtra("notificationIsIncomingCall", false);

        // Fetch on every creation: requests of a previous instance are cancelled in onDestroy.
        getBookAllData(bookId);

        // Runs after the fetch starts, so the colours are applied while the request is pending.
        setupView();
    }

    @Override
    protected void onDestroy() {

        // Cancels the book-data and profile requests by their tags when this screen goes away
        // before it has handed over to the book screen.
        hideProgressBar();
        if (!bookScreenStarted) {
            V3BookService.getInstance(this).cancel("GET_BOOK_SERVICES_AND_CONTENT");
            V3BookService.getInstance(this).cancel("GET_USER_PROFILE_CONFIG");
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation applies to every finish, including the one right after handing over
        // to the book screen.
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }

    @Override
    protected void setView() {
        // requestWindowFeature has to come before setContentView, and ButterKnife.bind after it,
        // so the bound fields find the inflated views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.intermediate_book_loading_layout);
        ButterKnife.bind(this);
    }

    @Override
    protected void onGetBookAll(BookAllModel bookConfigModel) {

        // feature 5: user data profile
        boolean isUserProfileFeatureEnabled = DatabaseService.isFeatureEnabled(this, bookId, BookFeatureModel.USER_PROFILE);
        // If the feature is enabled, the profile request has to succeed before the book screen
        // opens; otherwise the book screen opens immediately.
        if (isUserProfileFeatureEnabled) {
            showUserDataProfileIfRequired(bookId);
        } else {
            loadBookDetailPagingActivity();
        }
    }

    private void setupView() {

        setColors(bookId);

        // SRC_IN replaces the spinner's colour with the book colour and keeps its alpha.
        progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        loadingText.setTextColor(bookColor);
    }

    private void loadBookDetailPagingActivity() {

        Intent intent;

        // Example: feature 3, announcement 0, no call takes the two-argument branch. An
        // announcement without a call takes the announcement branch; a call reaches the last
        // branch.
        if (selectedFeatureId == -1 && announcementId == 0 && !isVideoCall) {
            intent = BookDetailPagingActivity.makeIntent(BookLoadingActivity.this, bookId);
        } else if (selectedFeatureId > -1 && announcementId == 0 && !isVideoCall) {
            intent = BookDetailPagingActivity.makeIntent(BookLoadingActivity.this, bookId, selectedFeatureId);
        } else if (announcementId > 0 && !isVideoCall) {
            intent = BookDetailPagingActivity.makeIntent(BookLoadingActivity.this, bookId, announcementId, selectedFeatureId);
        } else {
            // Every call, and any combination the first three branches don't match, ends here, and
            // this branch always passes true.
            intent = BookDetailPagingActivity.makeIntent(BookLoadingActivity.this, bookId, selectedFeatureId, true);
        }

        startActivity(intent);
        // The flag is set before finish, so when onDestroy runs afterwards it leaves the requests
        // now shared with the book screen running.
        bookScreenStarted = true;
        finish();
    }

    private void showUserDataProfileIfRequired(int bookId) {
        BookAllModelDataManager bookAllDataManager = new BookAllModelDataManager(this);
        BookUserProfileConfigResponseHashModel userProfileDataHashModel = bookAllDataManager.selectUserDataProfile(bookId);

        UserProfileRequest userProfileRequest = new UserProfileRequest();
        // A cached profile contributes its hash to the request; with no cached profile the request
        // goes out without one.
        if (userProfileDataHashModel != null) {
            userProfileRequest.setHash(userProfileDataHashModel.getHash());
        }
        userProfileRequest.setBookId(bookId);
        userProfileRequest.setSessionId(DatabaseService.getSessionId(this));


        // Both result callbacks post their work through runOnUiThread, so the activity start and
        // the dialog run on the main thread whichever thread the service calls from.
        V3BookService.getInstance(this).getUserProfile(userProfileRequest, new V3BookService.UserProfileListener() {
            @Override
            public void onEndpointDeprecated() {
                // A deprecated endpoint runs the client check and does not forward to the book
                // screen.
                performClientCheck();
            }

            @Override
            public void onUserProfile(BookUserProfileConfigResponseHashModel response) {
                BookLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response contents are not inspected here; any successful reply opens
                        // the book screen.
                        loadBookDetailPagingActivity();
                    }
                });

            }

            @Override
            public void onUserProfileFailed(final APIError error) {
                BookLoadingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(error);
                    }
                });

            }
        });
    }
}
