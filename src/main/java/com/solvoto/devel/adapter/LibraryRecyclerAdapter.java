/*
 * Flattens library shelves into one scrolling list in which each shelf that has books adds a
 * header row followed by one row per book. createLineItems builds the flat list, getItemViewType
 * picks the header or book layout from each entry's isHeader flag, and onBindViewHolder fills the
 * row. Site colors are computed once in the constructor and used for header text and book row
 * ripples. Taps go to FilterShelfListener: a book row reports its adapter position, which
 * getBookId turns into a book id, and the filter label on the first header reports a filter press.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.library.LibraryBookSummaryModel;
import com.solvoto.devel.model.library.LibraryShelfSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class LibraryRecyclerAdapter extends RecyclerView.Adapter<LibraryRecyclerAdapter.BaseViewHolder> {
    private final String LOG_TAG = LibraryRecyclerAdapter.class.getSimpleName();

    /**
     * getItemViewType returns these values and onCreateViewHolder tests them. Any value other than
     * VIEW_TYPE_HEADER inflates a book row.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;

    /**
     * Both colors are set in the constructor before any holder exists. BookViewHolder reads them
     * when it builds its ripple, so they must not change later if rows are to match.
     */
    private int siteColorLight;
    private int siteColorDark;

    private FilterShelfListener listener;
    private Context context;

    /**
     * Indices in this list are the adapter positions that listeners and getBookId receive.
     * createLineItems replaces the list rather than clearing it.
     */
    private ArrayList<LineItem> mItems;

    public LibraryRecyclerAdapter(Context context, List<LibraryShelfSummaryModel> shelves) {
        this.context = context;

        RetrieveColor retrieveColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE);
        siteColorLight = retrieveColor.getBackgroundColor();
        siteColorDark = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getSiteId());

        createLineItems(shelves);
    }

    public interface FilterShelfListener {

        void onItemPressed(int position);
        void onFilterShelfPressed();
    }

    /**
     * Header entries carry bookId 0 and an empty imageUrl. Book entries carry the book's id and
     * its rounded icon URL.
     */
    private static class LineItem {
        public int bookId;
        public String imageUrl;
        public String text;
        public boolean isHeader;

        public LineItem(String name, int bookId, String imageUrl, boolean header) {
            isHeader = header;
            this.bookId = bookId;
            this.text = name;
            this.imageUrl = imageUrl;
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_section_header, parent, false);
            holder = new HeaderViewHolder(v);

        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_item, parent, false);
            holder = new BookViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem line = getItem(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            headerViewHolder.sectionHeaderNameText.setText(line.text);
            headerViewHolder.sectionHeaderNameText.setTextColor(siteColorLight);


            // Only the header at position 0 shows the filter label, and every other header hides
            // it. Both branches set visibility because header holders are recycled across
            // positions.
            if (position == 0) {
                headerViewHolder.sectionFilterText.setVisibility(View.VISIBLE);
                headerViewHolder.sectionFilterText.setTextColor(siteColorLight);

                // Example: headers for the recently used shelf, one shelf and another shelf give a
                // count of 2, so the filter-all text is shown. With only one counted header, the
                // plain filter text is shown.
                if (getLineItemHeaderCount() > 1) {
                    headerViewHolder.sectionFilterText.setText(context.getString(R.string.your_library_filter_all));
                } else {
                    headerViewHolder.sectionFilterText.setText(context.getString(R.string.your_library_filter));
                }

            } else {
                headerViewHolder.sectionFilterText.setVisibility(View.GONE);
            }

        } else if (holder instanceof BookViewHolder) {
            BookViewHolder bookViewHolder = (BookViewHolder)holder;
            bookViewHolder.bookTitleText.setText(line.text);

            // A null or empty URL loads the bundled book icon. Otherwise Picasso fetches the cover
            // from the URL into the same ImageView.
            if (TextUtils.isEmpty(line.imageUrl)) {
                Picasso.with(context).load(R.mipmap.ic_book_yellow_74dp).into(bookViewHolder.bookImage);
            } else {
                Picasso.with(context).load(line.imageUrl).into(bookViewHolder.bookImage);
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

    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * For a header position this returns 0, because header entries store 0 as their book id.
     */
    public int getBookId(int position) {
        return mItems.get(position).bookId;
    }

    /**
     * Scans every entry on each bind of position 0 and counts the headers other than the recently
     * used one.
     */
    private int getLineItemHeaderCount() {
        int count = 0;

        for (LineItem lineItem : mItems) {
            if (lineItem.isHeader) {
                // Matching is by header text ignoring case, so any shelf whose title equals that
                // string is also left out of the count. A null title does not match and is
                // counted.
                if (!context.getString(R.string.your_library_recently_used).equalsIgnoreCase(lineItem.text)) {
                    count = count + 1;
                }
            }
        }

        return count;
    }

    /**
     * Public and callable after construction. It replaces mItems but does not notify the adapter,
     * so a caller must notify after rebuilding. A shelf with a null or empty book list adds no
     * rows at all, not even a header.
     */
    public void createLineItems (List<LibraryShelfSummaryModel> shelves) {
        mItems = new ArrayList<>();

        for (LibraryShelfSummaryModel shelf : shelves) {

            // Add header only if shelf has books
            if (shelf.getBooks() != null && shelf.getBooks().size() > 0) {

                // A shelf with null ID and title gets the general shelf title
                if (shelf.getId() == null && shelf.getTitle() == null) {
                    mItems.add(new LineItem(context.getString(R.string.general_shelf_title), 0, "", true));
                } else {
                    // This branch also runs when only one of id and title is null, so a shelf with
                    // an id but no title gets a null header text.
                    mItems.add(new LineItem(shelf.getTitle(), 0, "", true));
                }

                // Add all books from shelf
                for (LibraryBookSummaryModel libraryBookModel : shelf.getBooks()) {
                    mItems.add(new LineItem(libraryBookModel.getTitle(), libraryBookModel.getId(), libraryBookModel.getRoundedIconUrl(), false));
                }
            }
        }
    }

    public void setListener(FilterShelfListener listener) {
        this.listener = listener;
    }

    /**
     * The common base lets the adapter be typed over both holder kinds. onBindViewHolder tells
     * them apart with instanceof.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);}
    }

    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.title)
        TextView sectionHeaderNameText;
        @BindView(R.id.section_filter)
        TextView sectionFilterText;


        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Every header gets this listener, but the label is visible only on the position 0
            // header, so only that one can be tapped.
            sectionFilterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFilterShelfPressed();
                    }
                }
            });
        }
    }

    public class BookViewHolder extends BaseViewHolder {
        @BindView(R.id.book_image)
        ImageView bookImage;
        @BindView(R.id.book_title)
        AutofitTextView bookTitleText;
        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;

        BookViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // Each book row gets its own ripple, built from the site colors fixed in the
            // constructor.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(siteColorLight, siteColorDark));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null) {
                        // The position sent is an index into mItems. getBookId(position) gives the
                        // tapped book's id.
                        listener.onItemPressed(getAdapterPosition());
                    }
                }
            });
        }
    }
}
