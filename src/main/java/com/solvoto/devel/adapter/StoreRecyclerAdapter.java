/*
 * Feeds a RecyclerView a flat list of category header rows and book rows, built from a map of
 * category name to books. The constructor reads the site's light and dark colors and then calls
 * createLineItems, which fills mItems. getItemViewType, onBindViewHolder and the click handler all
 * index into that same list by adapter position. Header rows bind only a colored title, while book
 * rows show a title, an icon and either a price or an ownership label, and report taps through the
 * listener.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookContentSummaryModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class StoreRecyclerAdapter extends RecyclerView.Adapter<StoreRecyclerAdapter.BaseViewHolder> {

    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_ITEM = 1;
    /**
     * Holds one entry per displayed row, in display order. Header entries carry a null
     * bookSummary, so code that reaches bookSummary must first know the row is not a header.
     */
    private ArrayList<LineItem> mItems;
    private StoreListener listener;
    private Context context;
    /**
     * Site background color, used for header text and as the light half of each book row's ripple;
     * siteColorDark is the other half.
     */
    private int siteColorLight;
    private int siteColorDark;

    public interface StoreListener {
        void onItemPressed(int position, boolean owned, BookContentSummaryModel bookSummary);

    }

    public StoreRecyclerAdapter(Context context, TreeMap<String, ArrayList<BookContentSummaryModel>> booksListForSale) {
        this.context = context;
        this.siteColorLight = ColorHelper.getColor(context, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
        this.siteColorDark = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getSiteId());
        createLineItems(booksListForSale);
    }

    @Override
    public StoreRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoreRecyclerAdapter.BaseViewHolder vh;
        // Any view type other than header, including an unexpected value, gets a book row layout.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            vh = new StoreRecyclerAdapter.HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_list_item, parent, false);
            vh = new StoreRecyclerAdapter.BookViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(StoreRecyclerAdapter.BaseViewHolder holder, int position) {
        // The holder's class, not lineItem.isHeader, picks the branch. The two agree because the
        // holder was created from getItemViewType for this same position.
        LineItem lineItem = getItem(position);
        if (holder instanceof StoreRecyclerAdapter.HeaderViewHolder) {
            StoreRecyclerAdapter.HeaderViewHolder headerViewHolder = (StoreRecyclerAdapter.HeaderViewHolder) holder;
            headerViewHolder.sectionHeaderText.setText(lineItem.headerText);
            headerViewHolder.sectionHeaderText.setTextColor(siteColorLight);

        } else if (holder instanceof StoreRecyclerAdapter.BookViewHolder) {
            StoreRecyclerAdapter.BookViewHolder bookViewHolder = (StoreRecyclerAdapter.BookViewHolder) holder;
            bookViewHolder.storeTitleText.setText(lineItem.bookSummary.getBookConfig().getData().getTitle());
            // A null or empty icon URL falls back to the bundled book icon, so a recycled holder
            // does not keep showing the previous book's image.
            if (lineItem.bookSummary.getBookConfig().getData().getRoundedIconUrl() != null && !lineItem.bookSummary.getBookConfig().getData().getRoundedIconUrl().isEmpty()) {
                Picasso.with(context).load(lineItem.bookSummary.getBookConfig().getData().getRoundedIconUrl()).into(bookViewHolder.storeImage);
            } else {
                Picasso.with(context).load(R.mipmap.ic_book_yellow_74dp).into(bookViewHolder.storeImage);
            }

            // Ownership wins over price, so an owned paid book shows the owned label. Only an
            // exact 0.0 price counts as free. Any other price is formatted as currency in the
            // default locale; for example, 4.99 becomes $4.99 under a US locale.
            if (lineItem.owned) {
                bookViewHolder.storePriceText.setText(R.string.store_app_owned);
                bookViewHolder.storePriceText.setTextColor(ContextCompat.getColor(context, R.color.retrieveGreen));
            } else if (lineItem.bookSummary.getBookConfig().getData().getPrice() == 0.0f) {
                bookViewHolder.storePriceText.setText(R.string.store_app_free);
                bookViewHolder.storePriceText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            } else {
                NumberFormat nf = NumberFormat.getCurrencyInstance();
                bookViewHolder.storePriceText.setText(nf.format(lineItem.bookSummary.getBookConfig().getData().getPrice()));
                bookViewHolder.storePriceText.setTextColor(ContextCompat.getColor(context, R.color.color_gray));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        LineItem lineItem = mItems.get(position);
        return lineItem.isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Rebuilds mItems from scratch. For each category, in the TreeMap's ascending key order, it
     * adds one header row and then that category's books sorted by title. The lists inside the map
     * are sorted in place, so the caller's map is reordered too. Nothing here notifies the
     * adapter, so a call made after construction needs a notify call before the change is shown.
     */
    public void createLineItems(TreeMap<String, ArrayList<BookContentSummaryModel>> booksCategoryHash) {
        mItems = new ArrayList<>();

        // Created once per rebuild and asked about each book's ID to set that row's owned flag.
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(context);

        for (Map.Entry<String, ArrayList<BookContentSummaryModel>> categoryBooks : booksCategoryHash.entrySet()) {
            boolean header = true;
            boolean owned = false;
            // Header rows always have owned false and no bookSummary.
            mItems.add(new LineItem(null, categoryBooks.getKey(), header, owned));

            // Sorting Books
            Collections.sort(categoryBooks.getValue(), new Comparator<BookContentSummaryModel>() {
                @Override
                public int compare(BookContentSummaryModel item1, BookContentSummaryModel item2) {
                    String title1 = item1.getBookConfig().getData().getTitle();
                    String title2 = item2.getBookConfig().getData().getTitle();
                    // Null titles compare as empty strings, so they sort first: the titles Beta,
                    // null and Alpha end up as null, Alpha, Beta. The comparison is
                    // case-sensitive, so apple sorts after Zebra.
                    return (title1 == null ? "" : title1).compareTo(title2 == null ? "" : title2);
                }
            });
            // one book per row
            for (BookContentSummaryModel book : categoryBooks.getValue()) {
                header = false;
                owned = bookAllModelDataManager.verifyBookConfig(book.getBookConfig().getData().getId());
                // Book rows also store their title in headerText, but binding reads the title from
                // bookSummary instead.
                mItems.add(new LineItem(book, book.getBookConfig().getData().getTitle(), header, owned));
            }

        }
    }

    public void setListener(StoreListener listener) {
        this.listener = listener;
    }

    public class HeaderViewHolder extends StoreRecyclerAdapter.BaseViewHolder {

        @BindView(R.id.title)
        TextView sectionHeaderText;

        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

        }
    }

    /**
     * Non-static, so its constructor and click handler can read the adapter's colors, listener and
     * mItems.
     */
    public class BookViewHolder extends StoreRecyclerAdapter.BaseViewHolder {

        @BindView(R.id.store_image)
        ImageView storeImage;
        @BindView(R.id.store_title)
        TextView storeTitleText;
        @BindView(R.id.store_price)
        TextView storePriceText;
        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;

        BookViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // The ripple background is set once per holder rather than on each bind, using the
            // colors fixed when the adapter was constructed.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(siteColorLight, siteColorDark));

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setListener may be called after
                    // holders already exist.
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        // NO_POSITION means the row was removed, or the data changed and has not
                        // been laid out yet. The click is then dropped instead of indexing mItems
                        // with -1.
                        if (pos == RecyclerView.NO_POSITION) {
                            return;
                        }
                        LineItem temp = mItems.get(pos);
                        listener.onItemPressed(getAdapterPosition(), temp.owned, temp.bookSummary);
                    }
                }
            });
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One display row: isHeader selects the view type, and for book rows owned selects the price
     * label.
     */
    private static class LineItem {
        public BookContentSummaryModel bookSummary;
        public boolean isHeader;
        public String headerText;
        public boolean owned;

        public LineItem(BookContentSummaryModel bookSummary, String headerText, boolean header, boolean owned) {
            this.isHeader = header;
            this.headerText = headerText;
            this.bookSummary = bookSummary;
            this.owned = owned;
        }


    }
}
