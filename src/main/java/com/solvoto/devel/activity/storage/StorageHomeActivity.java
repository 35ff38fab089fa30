/*
 * Hosts the storage screen for one book. The activity reads bookId from its intent, sets up the
 * toolbar and makes sure the book config is stored locally, fetching it if it is missing, before
 * it adds the fragment. The fragment has two tabs, my storage and archived. Picking a tab
 * recolours both tab labels and swaps the matching child fragment into child_container. The
 * fragment also listens on the default EventBus for MOVE_STORAGE_ITEM and reloads the my storage
 * tab when that event comes in.
 */
package com.solvoto.devel.activity.storage;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StorageHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = StorageHomeActivity.class.getName();

    /**
     * Every later read of the bookId extra defaults to 0, so an intent built any other way runs
     * with book 0.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, StorageHomeActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // Only while the container is empty. After recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack a second copy.
        if(getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The progress bar is hidden on the local path below or in onGetBookAll once the fetch
            // returns.
            showProgressBar();

            int bookId = getIntent().getIntExtra("bookId", 0);

            if(!DatabaseService.isBookConfigStoredInDatabase(this, bookId)) {
                // If there is no config stored, go get the config data
                getBookAllData(bookId);
            } else {
                hideProgressBar();
                setupFragment();
            }
        }
    }

    /**
     * Completion of the getBookAllData fetch started in onCreate. The payload is not used, because
     * setupFragment reads bookId from the intent again.
     */
    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();
        setupFragment();
    }

    /**
     * Runs on every onCreate, including recreation. The title comes from the locally stored
     * config, so when the lookup yields null the title is left as it was.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        BookAllModelDataManager bookDb = new BookAllModelDataManager(this);
        BookConfigModel tempBookConfig = bookDb.selectBookConfigById(bookId).getData();
        if(tempBookConfig != null) {
            setTitle(tempBookConfig.getTitle());
        }

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    private void setupFragment() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        Fragment fragment = StorageHomeFragment.newInstance(bookId);
        // commitAllowingStateLoss lets the add go through even if the fetch callback arrives after
        // state was saved. In that case the add can be missing after a restore, and onCreate adds
        // the fragment again.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    /**
     * Two-tab storage view. It binds its rows with ButterKnife and keeps exactly one of the two
     * child fragments in child_container, in step with the highlighted tab.
     */
    public static class StorageHomeFragment extends AbstractFragment {

        @BindView(R.id.my_storage_layout)
        LinearLayout myStorageLayout;
        @BindView(R.id.my_storage)
        TextView myStorageText;
        @BindView(R.id.archived_layout)
        LinearLayout archivedLayout;
        @BindView(R.id.archived)
        TextView archivedText;

        /**
         * Created in onCreateView and released in onDestroyView, once for each view the fragment
         * inflates.
         */
        private Unbinder unbinder;

        private int bookId;
        /**
         * Resolved once in onCreate and used for whichever tab is not selected.
         */
        private int grayColor;

        public static StorageHomeFragment newInstance(int bookId) {
            StorageHomeFragment fragment = new StorageHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are only set by newInstance; a fragment created any other way has null
            // arguments and throws here.
            bookId = getArguments().getInt("bookId");

            grayColor = ContextCompat.getColor(getActivity(), R.color.color_gray);

            // Registered for the whole fragment lifetime, from onCreate to onDestroy, and not just
            // while its view exists. The check is needed because EventBus throws when register is
            // called for a subscriber that is already registered.
            if(!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.storage_home_layout, container, false);
            // Binding must come before setupView, which touches the bound layouts and texts.
            unbinder = ButterKnife.bind(this, view);

            // Each new view starts on the my storage tab, because setupView ends by selecting it.
            setupView();

            // Logged on each view creation, so recreation or returning from the back stack counts
            // again.
            KnowledgeApp.getInstance().getAnalyticsTracker().storageView(bookId);

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            unbinder.unbind();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if(EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * ThreadMode.MAIN delivers on the main thread, which the view and fragment transaction
         * calls in myStorageListener need. StorageItemNavigatorActivity posts this event after a
         * successful move.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType action) {
            // Any other action value is ignored.
            if(EventBusActionType.MOVE_STORAGE_ITEM.equals(action)) {
                LogUtils.d(LOG_TAG, "received event MOVE_STORAGE_ITEM");
                myStorageListener();
            }
        }

        @OnClick(R.id.my_storage_layout)
        public void myStorageListener() {
            setMyStorageColors();
            Fragment myStorage = MyStorageActivity.MyStorageFragment.newInstance(bookId, 0);
            getChildFragmentManager().beginTransaction().replace(R.id.child_container, myStorage).commitAllowingStateLoss();
        }

        @OnClick(R.id.archived_layout)
        public void archivedLayout() {
            setArchivedColors();
            Fragment myStorage = ArchivedStorageActivity.ArchivedStorageFragment.newInstance(bookId, 0);
            getChildFragmentManager().beginTransaction().replace(R.id.child_container, myStorage).commitAllowingStateLoss();
        }

        /**
         * activity is the host reference held by AbstractFragment. Both rows get a ripple built
         * from the book's light and dark tints.
         */
        private void setupView() {
            myStorageLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));
            archivedLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            myStorageListener();
        }

        private void setMyStorageColors() {
            // Index 1 of getCompoundDrawables is the top drawable (left, top, right, bottom). The
            // layout must give both texts a top drawable, or this call throws a
            // NullPointerException.
            myStorageText.getCompoundDrawables()[1].setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            myStorageText.setTextColor(activity.getBookColor());

            archivedText.getCompoundDrawables()[1].setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
            archivedText.setTextColor(grayColor);
        }

        /**
         * Mirror of setMyStorageColors: archived takes the book colour and my storage turns gray.
         */
        private void setArchivedColors() {
            myStorageText.getCompoundDrawables()[1].setColorFilter(grayColor, PorterDuff.Mode.SRC_IN);
            myStorageText.setTextColor(grayColor);

            archivedText.getCompoundDrawables()[1].setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            archivedText.setTextColor(activity.getBookColor());
        }
    }
}
