/*
 * Shows the contents of one book: the activity reads the book id from its intent, colors the
 * toolbar, and requests the book's data unless a fragment is already in the container. When the
 * data arrives through the onGetBookAll override, the activity places a BookContentsFragment for
 * that id. The fragment reads the book config, the content config and the content from local
 * storage, and shows either an empty-state widget or a RecyclerView laid out as the content config
 * says. Pressing a page saves it as the book's reading state and opens BookPageDetailActivity. A
 * CREATE_BOOK_PAGE event on the EventBus opens AddBookPageActivity, and the fragment reloads after
 * a page is added.
 */
package com.solvoto.devel.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.BookContentsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dialog.BottomSheetBookContentDialogFragment;
import com.solvoto.devel.dialog.BottomSheetBooksDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.fragment.AnalyticsTrackerNotifier;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookSavedState;
import com.solvoto.devel.model.book.ContentConfigHashModel;
import com.solvoto.devel.model.book.ContentConfigLayoutModel;
import com.solvoto.devel.model.book.ContentConfigLayoutTypeEnum;
import com.solvoto.devel.model.book.ContentConfigModel;
import com.solvoto.devel.model.book.ContentHashModel;
import com.solvoto.devel.model.book.ContentModel;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.preferences.RetrievePreferences;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookContentsActivity extends AbstractActivity
{
	private final static String LOG_TAG = BookContentsActivity.class.getName();

	@BindView(R.id.appBar) AppBarLayout appBarLayout;
	@BindView(R.id.toolbar) Toolbar toolbar;

	private int bookId;

	/**
	 * The id goes into the "bookId" extra that onCreate reads back; a missing extra gives 0 there.
	 */
	public static Intent makeIntent(Context packageContext, int bookId)
	{
		final Intent intent = new Intent(packageContext, BookContentsActivity.class);
		intent.putExtra("bookId", bookId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LogUtils.d(LOG_TAG, "onCreate called");

		super.onCreate(savedInstanceState);
		ButterKnife.bind(this);

		this.bookId = this.getIntent().getIntExtra("bookId", 0);

		setupToolbar();

		// Fetch on a fresh start, or on recreation before any fragment was added. Otherwise the
		// fragment manager restores the fragment that was already added, so a new request is not needed.
		if (savedInstanceState == null || getSupportFragmentManager().findFragmentById(R.id.container) == null)
		{
			getBookAllData(bookId);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cab_home, menu);

		// bottom sheet-style pop-up
		MenuItem moreMenuItem = menu.findItem(R.id.more);
		// Only one click listener is kept per menu item, and the fragment's onCreateOptionsMenu
		// sets one on this same item, so whichever call runs last decides which bottom sheet
		// opens. Returning false does not consume the click, so it still reaches
		// onOptionsItemSelected.
		moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
		{

			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				final BottomSheetBooksDialogFragment bottomSheetDialogFragment = new BottomSheetBooksDialogFragment();
				bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
				return false;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		final int id = item.getItemId();
		// The toolbar's up arrow acts like the back button; super is still called below for every
		// item, this one included.
		if (id == android.R.id.home)
		{
			super.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// cancel the pending book request
		V3BookService.getInstance(this).cancel("GET_BOOK_SERVICES_AND_CONTENT");
	}

	/**
	 * replace rather than add keeps a single fragment in the container if the data arrives more
	 * than once. commitAllowingStateLoss lets the commit go through even after the activity has
	 * saved its state, though such a commit is not kept when the activity is later restored.
	 */
	@Override
	protected void onGetBookAll(BookAllModel book)
	{
		BookContentsFragment detail = BookContentsFragment.newInstance(bookId);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, detail).commitAllowingStateLoss();
	}

	private void setupToolbar()
	{
		showBackButton();
		setColors(bookId);
	}

	public static class BookContentsFragment extends AbstractFragment implements AnalyticsTrackerNotifier
	{
		private final static String LOG_TAG = BookContentsFragment.class.getName();

		/**
		 * Request code for AddBookPageActivity; onActivityResult acts only on this code with
		 * RESULT_OK.
		 */
		static final int ADD_PAGE_REQUEST = 1;

		private BookAllModelDataManager dataManager;
		private BookConfigModel bookConfig;
		private ContentConfigModel contentConfig;
		private ContentModel contents;

		private BookContentsRecyclerAdapter adapter;
		private Unbinder unbinder;

		@BindView(R.id.bottom_bar_layout) RelativeLayout bottomBarLayout;
		@BindView(R.id.last_watched_page) TextView lastWatchedPageText;
		@BindView(R.id.resume) TextView resumeText;
		@BindView(R.id.list_empty) EmptyDataLayout listEmpty;
		@BindView(R.id.list) CustomScrollBarRecyclerView listView;

		private int bookId;
		private boolean isBookAuthor;

		public static BookContentsFragment newInstance(int bookId)
		{
			BookContentsFragment fragment = new BookContentsFragment();

			Bundle arguments = new Bundle();
			arguments.putInt("bookId", bookId);

			fragment.setArguments(arguments);
			return fragment;
		}

		/**
		 * Reads bookId from the arguments set by newInstance. isBookAuthor is worked out once here
		 * and drives the empty-state text and the adapter, while the menu checks authorship again
		 * on each click.
		 */
		@Override
		public void onCreate(@Nullable Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			this.dataManager = new BookAllModelDataManager(this.getContext());
			this.bookId = this.getArguments().getInt("bookId");
			this.isBookAuthor = DatabaseService.isBookAuthor( this.getActivity(), this.bookId );

			KnowledgeApp.getInstance().putLastViewedBookId(bookId);

			setHasOptionsMenu(true);

			// register event bus
			if (!EventBus.getDefault().isRegistered(this))
			{
				// EventBus throws if the same subscriber is registered twice, so the isRegistered
				// check keeps a repeated onCreate from failing.
				EventBus.getDefault().register(this);
			}
		}

		/**
		 * setupView runs first so the empty view starts hidden, and only loadBook's setupAdapter
		 * makes it visible. Since this runs on every view creation, storage is read again each
		 * time the view is rebuilt.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			LogUtils.d(LOG_TAG, "onCreateView called");

			final View view = inflater.inflate(R.layout.book_contents_layout, container, false);
			unbinder = ButterKnife.bind(this, view);

			setupView();
			loadBook();

			return view;
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
		{
			MenuItem moreMenuItem = menu.findItem(R.id.more);
			moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// check if user is the author of this particular book
					final boolean isAuthor = DatabaseService.isBookAuthor(getContext(), bookId);

					// if the user is the author, then show options for
					// the author. otherwise, show the standard book options.
					if ( isAuthor )
					{
						final BottomSheetBookContentDialogFragment bottomSheetDialogFragment = new BottomSheetBookContentDialogFragment();
						bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
					}
					else
					{
						final BottomSheetBooksDialogFragment bottomSheetDialogFragment = new BottomSheetBooksDialogFragment();
						bottomSheetDialogFragment.show(getFragmentManager(), bottomSheetDialogFragment.getTag());
					}

					return false;
				}
			});
			super.onCreateOptionsMenu(menu, inflater);
		}

		/**
		 * Canceled results and other request codes are ignored, and super is not called.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent intent)
		{
			// page added: reload the book contents
			if (requestCode == ADD_PAGE_REQUEST && resultCode == Activity.RESULT_OK)
			{
				loadBook();
			}
		}

		@Override
		public void onDestroyView()
		{
			super.onDestroyView();
			LogUtils.d(LOG_TAG, "onDestroyView called");

			// Clears the bound view fields and the resume click listener set up in onCreateView;
			// the views must not be used after this point.
			unbinder.unbind();

			if (EventBus.getDefault().isRegistered(this))
			{
				EventBus.getDefault().unregister(this);
			}
		}

		/**
		 * Reopens the book at the page and video position stored by the last page press in
		 * setupAdapter.
		 */
		@OnClick(R.id.resume)
		public void resumeListener()
		{
			// retrieve state of this book's last view
			final BookSavedState bookSavedState = RetrievePreferences.retrieveBookState(getContext(), bookId);

			// construct intent for BookPageDetailActivity
			final Intent intent = BookPageDetailActivity.makeIntent(
			 getContext(),
			 bookSavedState.getBookId(),
			 bookSavedState.getPageId(),
			 bookSavedState.getVideoPosition(),
			 -1 );

			startActivity( intent );
		}

		/**
		 * Runs on the main thread, so it can start an activity directly. The event is ignored
		 * until loadBook has found a content config, because the new page needs that config's id.
		 */
		@SuppressWarnings("unused")
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onMessageEvent(EventBusActionType actionType)
		{
			if(EventBusActionType.CREATE_BOOK_PAGE == actionType && contentConfig != null)
			{
				final Intent intent = AddBookPageActivity.makeIntent(getContext(), bookId, contentConfig.getId());
				startActivityForResult(intent, ADD_PAGE_REQUEST);
			}
		}

		/**
		 * The bottom bar with the last watched page is shown only when a reading state is stored
		 * for this book; otherwise it is hidden. Its colors come from the hosting activity's book
		 * color and tints.
		 */
		private void setupView()
		{
			// configure the empty state widget
			listEmpty.setWidgetIds( R.mipmap.animation_256dp, R.string.empty_content_title, isBookAuthor ? R.string.empty_content_author : R.string.empty_content_user );

			// initially hide the empty view
			this.listEmpty.setVisibility( View.GONE );

			final BookSavedState bookSavedState = RetrievePreferences.retrieveBookState( this.getContext(), this.bookId );
			if ( bookSavedState != null )
			{
				bottomBarLayout.setVisibility( View.VISIBLE );
				this.lastWatchedPageText.setText( bookSavedState.getPageTitle() );
			}
			else
			{
				bottomBarLayout.setVisibility( View.GONE );
			}

			bottomBarLayout.setBackgroundColor( activity.getBookColor() );
			resumeText.setBackground( ColorHelper.getAdaptiveRippleDrawable(activity.getBookColorLightTint(),
            activity.getBookColorDarkTint()) );
		}

		/**
		 * If no book config is stored, the method does nothing: the title is not set, no adapter
		 * is attached, and the empty view stays hidden. The fields are only ever assigned, never
		 * cleared, so a lookup that returns null on a reload leaves the earlier value in place.
		 */
		private void loadBook()
		{
			// read book data from local storage
			final BookConfigHashModel bookHash = dataManager.selectBookConfigById(bookId);
			if (bookHash != null)
			{
				bookConfig = bookHash.getData();
				activity.setTitle(bookConfig.getTitle());

				// read content config data from local storage
				final ContentConfigHashModel contentConfigHash = dataManager.selectContentConfigById(bookId);
				if (contentConfigHash != null && contentConfigHash.getData() != null)
				{
					contentConfig = contentConfigHash.getData();
					ContentHashModel contentHash = dataManager.selectContentById(contentConfig.getId());
					if (contentHash != null)
					{
						contents = contentHash.getData();
					}
				}

				setupAdapter();
			}
		}

		/**
		 * Content counts as empty when it is missing, when it has a null or empty chapter list, or
		 * when it has exactly one chapter with no pages. Two chapters with no pages each, for
		 * example, count as not empty and show the list.
		 */
		private void setupAdapter()
		{
			// show message if no content is present
			boolean isContentEmpty = false;
			if ( null == this.contents )
			{
				// no entity at all
				isContentEmpty = true;
			}
			else if ( null == this.contents.getChapters() )
			{
				// no chapters
				isContentEmpty = true;
			}
			else if ( this.contents.getChapters().size() == 0 )
			{
				// no chapters
				isContentEmpty = true;
			}
			else if ( this.contents.getChapters() != null && this.contents.getChapters().size() == 1 && this.contents.getChapters().get(0).getPages().size() == 0 )
			{
				// has a single chapter without any pages
				isContentEmpty = true;
			}

			if ( isContentEmpty )
			{
				// show messaging if empty
				// if user is an author, instruct on how to create first post
				// if user is not the author, indicate that there is no content yet
				this.listView.setVisibility( View.GONE );
				this.listEmpty.setVisibility( View.VISIBLE );
			}
			else
			{
				this.listView.setVisibility( View.VISIBLE );
				this.listEmpty.setVisibility( View.GONE );

				RecyclerView.LayoutManager layoutManager;
				// GRID uses the config's column count, and LIST and TREE both use a vertical
				// linear list. A layout of any other type sets no layout manager, so the view
				// keeps the one it already has.
				final ContentConfigLayoutModel layout = this.contentConfig.getLayout();
				if (layout != null)
				{
					if (ContentConfigLayoutTypeEnum.GRID == layout.getType())
					{
						layoutManager = new GridLayoutManager(getActivity(), layout.getColumnCount());
						this.listView.setLayoutManager(layoutManager);
					}
					else if (ContentConfigLayoutTypeEnum.LIST == layout.getType())
					{
						layoutManager = new LinearLayoutManager(getActivity());
						((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
						this.listView.setLayoutManager(layoutManager);
					}
					else if (ContentConfigLayoutTypeEnum.TREE == layout.getType())
					{
						layoutManager = new LinearLayoutManager(getActivity());
						((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
						this.listView.setLayoutManager(layoutManager);
					}
				}
				else
				{
					// default to list presentation
					layoutManager = new LinearLayoutManager(getActivity());
					((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
					this.listView.setLayoutManager(layoutManager);
				}

				this.listView.setScrollBarColor(this.activity.getBookColor());

				// A new adapter is built on every call, so a reload after adding a page replaces
				// the old one along with its listener.
				this.adapter = new BookContentsRecyclerAdapter(this.getActivity(), this.bookConfig, this.contentConfig, this.contents, this.isBookAuthor);
				this.adapter.setListener(new BookContentsRecyclerAdapter.BookContentsListener()
				{
					@Override
					public void onItemPressed(int pageId)
					{
						// The id comes from the loaded book config, not the fragment's bookId
						// field.
						int bookId = bookConfig.getId();

						// Saves the pressed page with video position 0 and its title from the
						// adapter, so the resume bar shows this page the next time setupView runs.
						BookSavedState bookSavedState = new BookSavedState(
           bookId,
           pageId,
         0,
           adapter.getPageTitle(pageId) );
						RetrievePreferences.saveBookState(getActivity(), bookSavedState);

						// launch book detail pager activity for swipe transitions between
						// pages & videos
						Intent intent = BookPageDetailActivity.makeIntent( getActivity(), bookId, pageId, 0, -1 );
						startActivity( intent );
					}
				});

				this.listView.setAdapter(adapter);
			}
		}

		/**
		 * Neither showView nor hideView does anything in this fragment.
		 */
		@Override
		public void showView()
		{

		}

		@Override
		public void hideView()
		{

		}
	}
}
