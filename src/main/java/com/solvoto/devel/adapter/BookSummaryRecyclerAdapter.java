/*
 * Flattens a book's table of contents into one RecyclerView list of chapter headers and page rows.
 * createLineItems walks the content model once, in the constructor. When the book uses chapters,
 * it emits each chapter followed by its pages; otherwise it emits only the first chapter's pages.
 * The view type stored on each LineItem then drives getItemViewType, holder creation and binding.
 * Page rows get a ripple background built from the book's dark tint.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookContentSummaryModel;
import com.solvoto.devel.model.book.ContentChapterPageSummaryModel;
import com.solvoto.devel.model.book.ContentChapterSummaryModel;
import com.solvoto.devel.model.book.ContentConfigModel;
import com.solvoto.devel.model.book.ContentSummaryHashModel;
import com.solvoto.devel.model.ui.RetrieveColor;

import java.util.ArrayList;

public class BookSummaryRecyclerAdapter extends RecyclerView.Adapter<BookSummaryRecyclerAdapter.BaseViewHolder> {

    /**
     * These two values are stored on each LineItem and returned by getItemViewType, so they are
     * the only types onCreateViewHolder receives.
     */
    private final int VIEW_TYPE_CHAPTER = 1;
    private final int VIEW_TYPE_PAGE = 2;
    private Context context;
    private ArrayList<LineItem> mItems;
    private int lightColor;
    /**
     * Ripple color for page rows in onBindViewHolder.
     */
    private int darkColor;

    public BookSummaryRecyclerAdapter(Context context, int bookId, BookContentSummaryModel table) {
        this.context = context;
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        createLineItems(table);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        // getItemViewType yields only the two constants, because createLineItems creates no other
        // type.
        if (VIEW_TYPE_CHAPTER == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            viewHolder = new SectionViewHolder(v);
        } else if (VIEW_TYPE_PAGE == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_page_item, parent, false);
            viewHolder = new PageViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem lineItem = getItem(position);

        // Dispatch is by holder class, which matches the item's view type because
        // onCreateViewHolder chose the class from that type.
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            // Chapter titles are shown upper-cased using the default locale.
            sectionViewHolder.sectionHeaderText.setText(lineItem.title.toUpperCase());
        } else if (holder instanceof PageViewHolder) {
            PageViewHolder pageViewHolder = (PageViewHolder) holder;
            pageViewHolder.bookPageTitleText.setText(lineItem.title);

            // Transparent resting background with a darkColor ripple. It is set on every bind even
            // though it is the same for every row.
            pageViewHolder.containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public BookSummaryRecyclerAdapter.LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Needs a non-null table. A null content or config, or a config id of -1, leaves the list
     * empty. With chapters A (pages 1, 2) and B (page 3) and usesChapters true, the result is [A,
     * 1, 2, B, 3].
     */
    protected void createLineItems(BookContentSummaryModel table) {
        mItems = new ArrayList<>();

        if (table.getContent() != null && table.getContentConfig() != null) {
            ContentConfigModel contentConfigModel = table.getContentConfig().getData();
            ContentSummaryHashModel contentHashModel = table.getContent();

            if (contentConfigModel.getId() != -1) {
                if (contentConfigModel.isUsesChapters()) {
                    for (ContentChapterSummaryModel chapterModel : contentHashModel.getData().getChapters()) {
                        LineItem chapter = new LineItem(VIEW_TYPE_CHAPTER);
                        chapter.title = chapterModel.getTitle();
                        mItems.add(chapter);
                        for (ContentChapterPageSummaryModel pageModel : chapterModel.getPages()) {
                            LineItem page = new LineItem(VIEW_TYPE_PAGE);
                            page.title = pageModel.getTitle();
                            // Pages keep their model id, while chapter items leave id at 0.
                            page.id = pageModel.getId();
                            mItems.add(page);
                        }
                    }
                } else {
                    // without chapters, all pages are listed from the first chapter
                    ContentChapterSummaryModel bookChapter = contentHashModel.getData().getChapters().get(0);
                    // Pages of the other chapters are left out, and get(0) above throws if there
                    // are no chapters at all.
                    for (ContentChapterPageSummaryModel pageModel : bookChapter.getPages()) {
                        LineItem page = new LineItem(VIEW_TYPE_PAGE);
                        page.title = pageModel.getTitle();
                        page.id = pageModel.getId();
                        mItems.add(page);
                    }
                }
            }
        }
    }

    /**
     * Row model: viewType picks the holder and layout, title is the displayed text, and id is
     * filled only for pages.
     */
    private static class LineItem {
        public String title, description;
        public int viewType, id;
        public boolean isExpanded = true;

        public LineItem(int t) {
            this.viewType = t;
        }
    }

    public class SectionViewHolder extends BaseViewHolder {
        @BindView(R.id.title)
        TextView sectionHeaderText;

        SectionViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public class PageViewHolder extends BaseViewHolder{
        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;
        @BindView(R.id.book_page_title)
        TextView bookPageTitleText;

        PageViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Removes any compound drawables the layout gave the title, so page rows show text
            // only.
            bookPageTitleText.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Common supertype, so this one adapter can hold both kinds of holder.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View v) {
            super(v);
        }
    }

    // Book contents listener
    public interface BookContentsListener {
        void onItemPressed(int position);
    }
}
