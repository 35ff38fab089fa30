/*
 * Turns a list of library shelves into one flat RecyclerView list in which each non-empty shelf
 * contributes a header row followed by one row per book. createLineItems builds the LineItem list
 * once from the constructor. getItemViewType maps each item's isHeader flag to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * item. Presses on a header's "more" icon go to the ShelfMenuListener with the header's adapter
 * position, which callers can resolve through getItem.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.library.LibraryBookSummaryModel;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class OrganizeLibraryRecyclerAdapter extends RecyclerView.Adapter<OrganizeLibraryRecyclerAdapter.BaseViewHolder>{

    /**
     * Values returned by getItemViewType and checked by onCreateViewHolder; any other value would
     * get a book row.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    private Context context;
    /**
     * Flat row list shared by every method; positions in it are adapter positions.
     */
    private ArrayList<LineItem> mItems;
    private ShelfMenuListener listener;

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View v) {
            super(v);
        }
    }

    public class BookViewHolder extends BaseViewHolder{
        @BindView(R.id.container_layout) RelativeLayout containerLayout;
        @BindView(R.id.book_title) AutofitTextView bookTitleText;
        @BindView(R.id.book_image) ImageView bookImage;

        BookViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder{
        @BindView(R.id.title) TextView sectionHeaderNameText;
        @BindView(R.id.more) ImageView moreImage;

        HeaderViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);

            moreImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none set, presses on the icon do nothing.
                    if (listener != null){
                        listener.onMorePressed(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public OrganizeLibraryRecyclerAdapter(Context context, List<LibraryShelfSummaryModel> shelves){
        this.context = context;
        createLineItems(shelves);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        // The type comes from getItemViewType, so the holder class always agrees with the item's
        // isHeader flag.
        if (viewType == VIEW_TYPE_HEADER){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.organize_library_shelf_item_layout, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_item, parent, false);
            holder = new BookViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem lineItem = getItem(position);
        if (holder instanceof HeaderViewHolder){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // Headers show the shelf title in upper case, while book rows keep their titles as
            // given.
            headerViewHolder.sectionHeaderNameText.setText(lineItem.text.toUpperCase());
            // A header whose shelf id is -1 gets no "more" icon. The visibility is set in both
            // branches because recycled holders keep the state of their previous row.
            if (lineItem.shelfId == -1){
                headerViewHolder.moreImage.setVisibility(View.GONE);
            } else {
                headerViewHolder.moreImage.setVisibility(View.VISIBLE);
            }
        } else if (holder instanceof BookViewHolder){
            BookViewHolder bookViewHolder = (BookViewHolder) holder;
            bookViewHolder.bookTitleText.setText(lineItem.text);
            // Books with a null or empty icon URL load the bundled book icon instead, so a
            // recycled ImageView never keeps another book's picture.
            if (lineItem.imageUrl != null && !lineItem.imageUrl.isEmpty()){
                Picasso.with(context).load(lineItem.imageUrl).into(bookViewHolder.bookImage);
            } else {
                Picasso.with(context).load(R.mipmap.ic_book_yellow_74dp).into(bookViewHolder.bookImage);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the adapter's own list, so changes to it change what the adapter shows.
     */
    public List<LineItem> getItems(){
        return mItems;
    }

    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Header rows were created with bookId 0, so this is only meaningful for book positions.
     */
    public int getBookId(int position){
        return mItems.get(position).bookId;
    }

    public void setListener(ShelfMenuListener listener){
        this.listener = listener;
    }

    /**
     * Replaces mItems with a fresh list and does not notify the RecyclerView, so a caller that
     * rebuilds the list after construction has to notify the adapter itself. Example: shelves A
     * (id 3, books x, y) and B (id 5, no books) give [header A, x, y]; B adds nothing.
     */
    public void createLineItems(List<LibraryShelfSummaryModel> shelves){
        mItems = new ArrayList<LineItem>();

        for (LibraryShelfSummaryModel shelf : shelves){
            // A header is added only when the shelf has at least one book, so empty shelves leave
            // no header row.
            if (shelf.getBooks() != null && shelf.getBooks().size() > 0){
                // Headers carry book id 0, an empty image URL and their shelf's id.
                mItems.add(new LineItem(shelf.getTitle(), 0, "", true, shelf.getId().intValue()));
            }
            // A null book list is skipped; an empty one gives no rows through the loop below.
            if (shelf.getBooks() == null){
                continue;
            }
            for (LibraryBookSummaryModel libraryBookModel : shelf.getBooks()){
                // Each book row also records its shelf's id, which ties it to the header above it.
                mItems.add(new LineItem(libraryBookModel.getTitle(), libraryBookModel.getId(), libraryBookModel.getRoundedIconUrl(), false, shelf.getId().intValue()));
            }
        }
    }

    /**
     * One row of the flat list: a header when isHeader is true, otherwise a book with its id and
     * icon URL.
     */
    public static class LineItem {
        public boolean isHeader;
        public String text;
        public int bookId;
        public String imageUrl;
        public int shelfId;

        public LineItem(String text, int bookId, String imageUrl, boolean isHeader, int shelfId) {
            this.isHeader = isHeader;
            this.bookId = bookId;
            this.text = text;
            this.imageUrl = imageUrl;
            this.shelfId = shelfId;
        }

    }

    /**
     * Implemented by the screen that hosts the list; the position can be passed to getItem to find
     * the shelf.
     */
    public interface ShelfMenuListener{
        void onMorePressed(View view, int position);
    }

}
