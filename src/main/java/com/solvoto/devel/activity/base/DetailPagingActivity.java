package com.solvoto.devel.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.UserDataProfileActivity;
import com.solvoto.devel.activity.videoCall.VideoCallActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;

/**
 * Base for tabbed pager detail screens. bookId and callId come from intent extras and fall back to
 * 0 when the extra is absent.
 */
public class DetailPagingActivity extends AbstractActivity
{
	private final static String LOG_TAG = DetailPagingActivity.class.getSimpleName();
	protected final int RC_USER_DATA_PROFILE = 12;

	protected ViewPagerAdapter adapter;

	protected int bookId;
	protected int callId;
	private boolean registrationLaunched;

	@BindView(R.id.appBar) AppBarLayout appBarLayout;
	@BindView(R.id.toolbar) protected Toolbar toolbar;
	@BindView(R.id.tab_picker) protected TabLayout tabLayout;
	@BindView(R.id.container) protected ViewPager viewPager;

	@Override
	protected void setView()
	{
		setContentView(R.layout.tabs_pager_base);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);
		bookId = getIntent().getIntExtra("bookId", 0);
		callId = getIntent().getIntExtra("callId", 0);

		setColors(bookId);

		// setColors(bookId) runs first, so the tabs get this book's color rather than a leftover
		// value.
		tabLayout.setBackgroundColor( bookColor );

		tabLayout.setVisibility(View.GONE);

		KnowledgeApp.getInstance().putLastViewedBookId(bookId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the profile request is handled here. Any result other than RESULT_OK, including the
		// user backing out, closes this screen.
		if (RC_USER_DATA_PROFILE == requestCode)
		{
			// complete user required fields dialog
			if (Activity.RESULT_OK == resultCode)
			{
				showTutorials();
			}
			// do not allow user to proceed without providing required fields
			else
			{
				finish();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Subscribe to updates for the current book.
		loadSocketsForBook(bookId);
	}

	/**
	 * Returns true when required fields are empty; the profile screen is launched on the first such
	 * call only. The caller should then hold back its content until onActivityResult either calls
	 * showTutorials() or finishes.
	 */
	protected boolean checkRegistrationActivityLaunch()
	{
		boolean showRegistrationScreen = DatabaseService.hasEmptyRequiredProfileFields(this, bookId);
		if (showRegistrationScreen && !registrationLaunched)
		{
			registrationLaunched = true;
			// have empty required fields for user's profile. have the user
			// fill them out prior to enabling use of view/fragment.
			Intent intent = UserDataProfileActivity.makeIntent(this, bookId, true);
			startActivityForResult(intent, RC_USER_DATA_PROFILE);
		}

		return showRegistrationScreen;
	}

	protected void startVideoCall( int callId )
	{
		// Launch the video call.
		Intent intent = VideoCallActivity.makeIntent(this, callId, bookId);
		startActivity(intent);
	}
}
