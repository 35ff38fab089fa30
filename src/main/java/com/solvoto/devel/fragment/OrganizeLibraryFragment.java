/*
 * Shows the current site's library as one flat list in a RecyclerView, where header rows stand for
 * shelves and the rows under them are that shelf's books. The user can drag rows to reorder them
 * or move books between shelves, and can add, rename and remove shelves. Add and rename come back
 * from RenameShelfDialogFragment through onActivityResult, keyed by request code; removal is
 * confirmed in a MaterialDialog. Every edit changes adapter.getItems() in place. saveResults then
 * turns that list into shelves, posts them to the library service, and on success posts
 * LIBRARY_ORGANIZED on the EventBus and finishes the host activity.
 */
package com.solvoto.devel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.OrganizeLibraryRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3LibraryService;
import com.solvoto.devel.communication.library.PostLibraryOrganizeRequest;
import com.solvoto.devel.dataManagers.library.LightweightShelvesDataManager;
import com.solvoto.devel.dataManagers.session.LoginSessionDataManager;
import com.solvoto.devel.dialog.RenameShelfDialogFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrganizeLibraryFragment extends Fragment
{

    private static final String LOG_TAG = OrganizeLibraryFragment.class.getName();
    /**
     * Request code that marks a result from the rename dialog opened from a shelf's popup menu.
     */
    private final int RC_EDIT_ITEM = 60;
    /**
     * Request code that marks a result from the dialog opened by the add button.
     */
    private final int RC_ADD_ITEM = 61;

    /**
     * Holds the list of line items that every drag, add, rename and remove changes in place;
     * saveResults reads the final layout from that list.
     */
    private OrganizeLibraryRecyclerAdapter adapter;
    /**
     * Shelves loaded when the view is created; they only seed the adapter. saveResults declares a
     * local variable with the same name, which hides this field inside that method.
     */
    private List<LibraryShelfSummaryModel> shelves;

    /**
     * Temporary id for the next new shelf. It starts at -2 and drops by one after each add, so new
     * shelves get -2, -3, … and never share -1, which marks the General shelf.
     */
    protected int addedFolderIndexer = -2;

    @BindView(R.id.list) CustomScrollBarRecyclerView listView;
    @BindView(R.id.fab) FloatingActionButton fab;
    @BindView(R.id.progress_bar) ProgressBar progress_bar;
    @BindView(R.id.progress_bar_layout) RelativeLayout progressBarLayout;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView, so bound views are not held once
     * the view is gone.
     */
    private Unbinder unbinder;

    public OrganizeLibraryFragment()
    {

    }

    public static OrganizeLibraryFragment newInstance()
    {
        return new OrganizeLibraryFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LogUtils.d(LOG_TAG, "onCreateView called");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.library_settings_organize_library_layout, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The site's light colour is used for the button's normal state and a darker tint for its
        // pressed state.
        int lightColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
        int darkColor = ColorHelper.applyDarkTint(getContext(), KnowledgeApp.getInstance().getSiteId());

        fab.setColorNormal(lightColor);
        fab.setColorPressed(darkColor);

        // Reads the shelves synchronously from local data for the current site; setupAdapter
        // handles a null or empty result by starting with an empty list.
        shelves = new LightweightShelvesDataManager(getActivity()).getShelves(KnowledgeApp.getInstance().getSiteId());

        setupAdapter();

        listView.setScrollBarColor(ContextCompat.getColor(getActivity(), R.color.color_gray));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        LogUtils.d(LOG_TAG, "onDestroyView called");
        unbinder.unbind();
    }

    @OnClick(R.id.fab)
    public void onClick()
    {
        // An empty name and shelf id 0 mean a new shelf. Setting this fragment as target sends the
        // dialog's result back to onActivityResult with RC_ADD_ITEM.
        RenameShelfDialogFragment dialogFragment = RenameShelfDialogFragment.newInstance("", 0);
        dialogFragment.setTargetFragment(this, RC_ADD_ITEM);
        dialogFragment.show(getFragmentManager(), RenameShelfDialogFragment.DIALOG_TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rename results carry "shelfName" and "shelfId". A missing id defaults to 0 and is
        // skipped by the check below, as is any id of 0 or less.
        if (resultCode == Activity.RESULT_OK && requestCode == RC_EDIT_ITEM) {
            String name = data.getStringExtra("shelfName");
            int shelfId = data.getIntExtra("shelfId", 0);
            if(shelfId > 0){
                renameShelf(shelfId, name);
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == RC_ADD_ITEM) {
            String name = data.getStringExtra("shelfName");
            // The counter is used and then decremented: the first add creates id -2 and the next
            // one -3.
            addShelf(addedFolderIndexer, name);
            addedFolderIndexer--;
        }
    }

    /**
     * Shows a progress overlay and builds one Shelf per header row, appending each following book
     * row's bookId to the shelf being built. Example: [H5, B10, B11, H-1, B12] becomes {id 5,
     * books [10, 11]} and {id 0, name "", books [12]}. An empty list sends no shelves. The request
     * is then posted, and each of the three listener callbacks handles one outcome.
     */
    public void saveResults()
    {
        int lightColor = ColorHelper.getColor(getContext(), KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();

        progressBarLayout.setVisibility(View.VISIBLE);
        progress_bar.getIndeterminateDrawable().setColorFilter(lightColor, PorterDuff.Mode.SRC_IN);

        ArrayList<PostLibraryOrganizeRequest.Shelf> shelves = new ArrayList<>();
        PostLibraryOrganizeRequest.Shelf shelf = null;
        for (int i = 0; i < adapter.getItems().size(); i++)
        {
            OrganizeLibraryRecyclerAdapter.LineItem item = adapter.getItem(i);

            if (item.isHeader)
            {
                // A new header closes the shelf built so far and starts a new one.
                if (shelf != null)
                {
                    shelves.add(shelf);
                    shelf = new PostLibraryOrganizeRequest.Shelf();
                }
                else
                {
                    shelf = new PostLibraryOrganizeRequest.Shelf();
                }
                shelf.id = item.shelfId;
                shelf.name = item.text;
                shelf.bookIds = new ArrayList<>();

                // The General shelf (-1) is sent with id 0 and an empty name. New shelves (-2 and
                // below) are sent with id 0 but keep the name the user typed.
                if (item.shelfId == -1)
                {
                    shelf.id = 0;
                    shelf.name = "";
                }
                else if (item.shelfId <= -2)
                {
                    shelf.id = 0;
                }

            }
            else
            {
                shelf.bookIds.add(item.bookId);
            }

            // The last row closes the shelf still being built, because no later header will.
            if (i == adapter.getItemCount() - 1)
            {
                shelves.add(shelf);
            }
        }

        // The request carries the current account's user id and that user's session id from
        // LoginSessionDataManager.
        PostLibraryOrganizeRequest request = new PostLibraryOrganizeRequest()
                .withSessionId(new LoginSessionDataManager(getActivity()).getCurrentUserSessionId(KnowledgeApp.getInstance().getCurrentAccountUserId()))
                .withShelves(shelves)
                .withUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());

        V3LibraryService.getInstance(getActivity())
                .postLibraryOrganize(request, new V3LibraryService.OrganizeLibraryListener()
                {
                    @Override
                    public void onEndpointDeprecated()
                    {
                        // Asks the host activity to run its client check; the cast expects the
                        // host to be an AbstractActivity.
                        if (getActivity() != null) {
                            AbstractActivity activity = (AbstractActivity)getActivity();
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onSucceeded()
                    {
                        // The activity is read once so that the UI update and finish() use the
                        // same reference. Visibility changes are posted to the UI thread, and
                        // isAdded skips them once the fragment is detached.
                        final Activity activity = getActivity();
                        if (activity != null)
                        {
                            activity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded()) progressBarLayout.setVisibility(View.GONE);
                                }
                            });
                        }

                        // The event is posted even when the activity is already gone; only
                        // finish() depends on the activity.
                        EventBus.getDefault().post(EventBusActionType.LIBRARY_ORGANIZED);
                        if (activity != null)
                        {
                            activity.finish();
                        }
                    }

                    @Override
                    public void onFailed(APIError error)
                    {
                        if (getActivity() != null)
                        {
                            // The overlay is hidden and the server error dialog shown on the UI
                            // thread; both steps check that the fragment and its activity are
                            // still there.
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (isAdded()) progressBarLayout.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity)getActivity();
                                    if (activity != null) activity.showServerErrorDialog(error);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Sets a vertical layout, builds the adapter from the loaded shelves or from an empty list,
     * wires each row's "more" button to a popup menu, and attaches the drag callback.
     */
    private void setupAdapter()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        listView.setAdapter(null);

        if (shelves != null && shelves.size() > 0)
        {
            adapter = new OrganizeLibraryRecyclerAdapter(getActivity(), shelves);
        }
        else
        {
            adapter = new OrganizeLibraryRecyclerAdapter(getActivity(), new ArrayList<LibraryShelfSummaryModel>());
        }

        // Kept so the anonymous listener can make this fragment the dialog's target; inside the
        // listener, this would refer to the listener.
        final OrganizeLibraryFragment fragment = this;
        adapter.setListener(new OrganizeLibraryRecyclerAdapter.ShelfMenuListener()
        {
            @Override
            public void onMorePressed(final View view, final int position)
            {
                final PopupMenu popupMenu = new PopupMenu(getActivity(), view);

                popupMenu.getMenuInflater().inflate(R.menu.popup_library_shelf_crud, popupMenu.getMenu());
                // The item is looked up once, when the menu opens, so both menu actions act on
                // that row's text and shelf id.
                final OrganizeLibraryRecyclerAdapter.LineItem lineItem = adapter.getItem(position);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem)
                    {
                        switch (menuItem.getItemId())
                        {
                            case R.id.shelf_edit:
                                // Opens the dialog with the header's current name and id; the
                                // result comes back as RC_EDIT_ITEM.
                                RenameShelfDialogFragment dialogFragment = RenameShelfDialogFragment.newInstance(lineItem.text, lineItem.shelfId);
                                dialogFragment.setTargetFragment(fragment, RC_EDIT_ITEM);
                                dialogFragment.show(getFragmentManager(), RenameShelfDialogFragment.DIALOG_TAG);
                                break;
                            case R.id.shelf_remove:
                                // Removal asks for confirmation first; nothing changes until the
                                // user confirms.
                                removeShelf(lineItem.shelfId);
                                break;
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
        listView.setAdapter(adapter);

        // Attaching the helper to the list is what turns on drag reordering through
        // simpleItemTouchCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(listView);
    }

    /**
     * Drag callback that allows moving rows up and down; onMove decides whether each step of a
     * drag is allowed.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
            new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
            {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
                {
                    boolean moved = false;
                    // Both rows are looked up by their current adapter positions, before any swap
                    // happens.
                    OrganizeLibraryRecyclerAdapter.LineItem lineItemTarget = adapter.getItem(target.getAdapterPosition());

                    OrganizeLibraryRecyclerAdapter.LineItem lineItemView = adapter.getItem(viewHolder.getAdapterPosition());

                    // A row may not be dropped onto a header at position 0, and the row at
                    // position 0 may only swap with a header, so the list keeps starting with a
                    // header, which saveResults needs.
                    if ((target.getAdapterPosition() != 0 || !lineItemTarget.isHeader)
                            && (viewHolder.getAdapterPosition() != 0 || lineItemTarget.isHeader))
                    {
                        LogUtils.i(LOG_TAG, String.format("MOVING FROM SHELF: %d   ->  SHELF: %d    D_POS: %d,  T_POS: %d", lineItemView.shelfId, lineItemTarget.shelfId, viewHolder.getAdapterPosition(), target.getAdapterPosition()));

                        // A book row takes the target's shelf id before the swap, so it belongs
                        // to the shelf it was dropped into. A header keeps its own id.
                        if (!lineItemView.isHeader)
                        {
                            lineItemView.shelfId = lineItemTarget.shelfId;
                        }
                        // Swaps the backing items, then calls notifyItemMoved so the RecyclerView
                        // animates just that one move. Returning true tells ItemTouchHelper the
                        // move happened. saveResults groups books by the header above them, not by
                        // this shelfId; removeShelf is the code that uses a book's shelfId.
                        Collections.swap(adapter.getItems(), viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                        moved = true;
                    }

                    return moved;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
                {
                    final OrganizeLibraryRecyclerAdapter.BaseViewHolder holder = (OrganizeLibraryRecyclerAdapter.BaseViewHolder)viewHolder;
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
                {
                    super.clearView(recyclerView, viewHolder);
                }
            };

    /**
     * After the user confirms, removes the shelf's header, collects the rows still tagged with
     * that shelf id, resets them to -1 and moves them under the General header. Example: [H5, B1,
     * B2, H-1, B3] with shelf 5 removed becomes [B1, B2, H-1, B3], then [H-1, B3], then [H-1, B1,
     * B2, B3].
     */
    protected void removeShelf(final int shelfId)
    {
        new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.organize_library_remove_shelf))
                .content(getString(R.string.organize_library_remove_shelf_confirm))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {

                        // Only the first header with this id is removed.
                        for (int i = 0; i < adapter.getItems().size(); i++)
                        {
                            OrganizeLibraryRecyclerAdapter.LineItem item = adapter.getItem(i);
                            if (item.shelfId == shelfId && item.isHeader)
                            {
                                adapter.getItems().remove(i);
                                break;
                            }
                        }

                        int startIndex = -1;
                        int endIndex = -1;
                        int indexOfGeneralShelf = -1;
                        ArrayList<OrganizeLibraryRecyclerAdapter.LineItem> titlesToAdd = new ArrayList<OrganizeLibraryRecyclerAdapter.LineItem>();
                        for (int i = 0; i < adapter.getItems().size(); i++)
                        {
                            OrganizeLibraryRecyclerAdapter.LineItem item = adapter.getItem(i);
                            if (item.shelfId == shelfId)
                            {
                                if (startIndex == -1)
                                {
                                    startIndex = i;
                                }
                                // startIndex is the first matching row and endIndex is one past
                                // the last, so the subList clear below removes every row from the
                                // first match to the last.
                                endIndex = i + 1;
                                // Books moved out get -1, so a later removal of the General shelf
                                // would pick them up too.
                                item.shelfId = -1;

                                titlesToAdd.add(item);
                            }
                        }

                        if(startIndex != -1 && endIndex != -1)
                        {
                            adapter.getItems().subList(startIndex, endIndex).clear();
                        }

                        // The moved rows go in right after the General header.
                        for (int i = 0; i < adapter.getItems().size(); i++)
                        {
                            OrganizeLibraryRecyclerAdapter.LineItem item = adapter.getItem(i);
                            if (item.isHeader && item.shelfId == -1)
                            {
                                indexOfGeneralShelf = i;
                                break;
                            }
                        }
                        // When there is no General header, a new one with id -1 is placed ahead of
                        // the moved rows and all of them are added at the end of the list.
                        if(indexOfGeneralShelf >= 0)
                        {
                            adapter.getItems().addAll(indexOfGeneralShelf + 1, titlesToAdd);
                        }
                        else
                        {
                            titlesToAdd.add(0, new OrganizeLibraryRecyclerAdapter.LineItem("General", 0, "", true, -1));
                            adapter.getItems().addAll(titlesToAdd);
                        }

                        // Many rows may have moved, so the whole list is redrawn.
                        adapter.notifyDataSetChanged();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Inserts a header with no books at the top of the list. Position 0 keeps a header first,
     * which saveResults needs.
     */
    protected void addShelf(int shelfId, String shelfName)
    {
        OrganizeLibraryRecyclerAdapter.LineItem itemToAdd =  new OrganizeLibraryRecyclerAdapter.LineItem(shelfName, 0, "", true, shelfId);
        adapter.getItems().add(0, itemToAdd);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the new name on every header with a matching id, then redraws the whole list.
     */
    protected void renameShelf(int shelfId, String name)
    {
        for (int i = 0; i < adapter.getItems().size(); i++)
        {
            OrganizeLibraryRecyclerAdapter.LineItem item = adapter.getItem(i);
            if (item.isHeader && item.shelfId == shelfId)
            {
                item.text = name;
                adapter.getItems().set(i, item);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
