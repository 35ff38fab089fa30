package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.ContentChapterModel;
import com.solvoto.devel.model.book.ContentChapterPageModel;
import com.solvoto.devel.model.book.ContentConfigLayoutTypeEnum;
import com.solvoto.devel.model.book.ContentConfigModel;
import com.solvoto.devel.model.book.ContentModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's contents in the form its content config asks for:
 * GRID - one tile per page (its table-of-contents image, or the book icon, and its title unless
 * the layout hides titles), in the caller's grid;
 * LIST - chapter header rows each followed by its page rows;
 * TREE - chapter rows that fold and unfold their page rows on a tap, all unfolded at first, with
 * the page rows indented.
 * A book that does not use chapters lists the first chapter's pages with no chapter row, as
 * BookSummaryRecyclerAdapter does.
 * Chapters without pages are listed for the book's authors only. A page tap reports the page id.
 */
public class BookContentsRecyclerAdapter extends RecyclerView.Adapter<BookContentsRecyclerAdapter.BaseViewHolder> {

    private static final int VIEW_TYPE_CHAPTER = 1;
    private static final int VIEW_TYPE_PAGE = 2;
    private static final int VIEW_TYPE_TILE = 3;

    private Context context;
    private ContentConfigLayoutTypeEnum layoutType;
    private boolean hideTitles;
    private boolean usesChapters;
    private List<LineItem> chapterItems;
    private List<LineItem> lineItems;
    private BookContentsListener listener;
    private int lightColor;
    private int darkColor;

    public interface BookContentsListener {
        void onItemPressed(int pageId);
    }

    public BookContentsRecyclerAdapter(Context context, BookConfigModel bookConfig, ContentConfigModel contentConfig, ContentModel contents, boolean isBookAuthor) {
        this.context = context;
        this.lightColor = ColorHelper.getColor(context, bookConfig.getId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookConfig.getId());

        // No layout, or no type, is shown as a list, as the fragment does.
        layoutType = ContentConfigLayoutTypeEnum.LIST;
        if (contentConfig.getLayout() != null) {
            hideTitles = contentConfig.getLayout().isHideTitles();
            if (contentConfig.getLayout().getType() != null) {
                layoutType = contentConfig.getLayout().getType();
            }
        }

        usesChapters = contentConfig.isUsesChapters();
        createChapterItems(contents, isBookAuthor);
        createLineItems();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CHAPTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            return new ChapterViewHolder(view);
        } else if (viewType == VIEW_TYPE_TILE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_list_item, parent, false);
            return new TileViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_page_item, parent, false);
            return new PageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem item = lineItems.get(position);

        if (holder instanceof ChapterViewHolder) {
            ChapterViewHolder chapterViewHolder = (ChapterViewHolder) holder;
            String title = item.chapter.getTitle() == null ? "" : item.chapter.getTitle().toUpperCase();
            // A folded tree chapter is marked with a plus, an unfolded one with a minus.
            if (ContentConfigLayoutTypeEnum.TREE == layoutType) {
                title = (item.isExpanded ? "\u2212 " : "+ ") + title;
            }
            chapterViewHolder.titleText.setText(title);
            chapterViewHolder.titleText.setTextColor(lightColor);
        } else if (holder instanceof PageViewHolder) {
            PageViewHolder pageViewHolder = (PageViewHolder) holder;
            pageViewHolder.titleText.setText(item.page.getTitle());
            // Tree pages are indented under their chapter.
            int indent = ContentConfigLayoutTypeEnum.TREE == layoutType ? dpToPx(24) : 0;
            pageViewHolder.titleText.setPadding(indent, pageViewHolder.titleText.getPaddingTop(), 0, pageViewHolder.titleText.getPaddingBottom());
        } else if (holder instanceof TileViewHolder) {
            TileViewHolder tileViewHolder = (TileViewHolder) holder;
            ContentChapterPageModel page = item.page;

            tileViewHolder.titleText.setText(page.getTitle());
            tileViewHolder.titleText.setVisibility(hideTitles ? View.GONE : View.VISIBLE);

            // A page without a table-of-contents image falls back to the bundled book icon, as the
            // library does; loading on every bind also replaces what a recycled tile showed.
            if (page.getTocImage() != null && !TextUtils.isEmpty(page.getTocImage().getUrl())) {
                Picasso.with(context).load(page.getTocImage().getUrl()).into(tileViewHolder.image);
            } else {
                Picasso.with(context).load(R.mipmap.ic_book_yellow_74dp).into(tileViewHolder.image);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return lineItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    public void setListener(BookContentsListener listener) {
        this.listener = listener;
    }

    /**
     * The title of the page with this id, or null when the contents have no such page.
     */
    public String getPageTitle(int pageId) {
        for (LineItem chapterItem : chapterItems) {
            for (ContentChapterPageModel page : chapterItem.chapter.getPages()) {
                if (page.getId() == pageId) {
                    return page.getTitle();
                }
            }
        }
        return null;
    }

    private void createChapterItems(ContentModel contents, boolean isBookAuthor) {
        chapterItems = new ArrayList<>();

        List<ContentChapterModel> chapters = new ArrayList<>();
        if (usesChapters) {
            chapters.addAll(contents.getChapters());
        } else if (contents.getChapters().size() > 0) {
            chapters.add(contents.getChapters().get(0));
        }

        for (ContentChapterModel chapter : chapters) {
            if (chapter.getPages().size() == 0 && !isBookAuthor) {
                continue;
            }
            LineItem chapterItem = new LineItem(VIEW_TYPE_CHAPTER);
            chapterItem.chapter = chapter;
            chapterItems.add(chapterItem);
        }
    }

    /**
     * Rebuilds the rows from the chapters and their fold state.
     */
    private void createLineItems() {
        lineItems = new ArrayList<>();

        for (LineItem chapterItem : chapterItems) {
            if (ContentConfigLayoutTypeEnum.GRID == layoutType) {
                for (ContentChapterPageModel page : chapterItem.chapter.getPages()) {
                    LineItem tile = new LineItem(VIEW_TYPE_TILE);
                    tile.page = page;
                    lineItems.add(tile);
                }
                continue;
            }

            // A book without chapters lists its pages with no chapter row.
            if (usesChapters) {
                lineItems.add(chapterItem);
            }
            if (chapterItem.isExpanded) {
                for (ContentChapterPageModel page : chapterItem.chapter.getPages()) {
                    LineItem pageItem = new LineItem(VIEW_TYPE_PAGE);
                    pageItem.page = page;
                    lineItems.add(pageItem);
                }
            }
        }
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Chapter rows carry the chapter and its fold state; page and tile rows carry the page.
     */
    private static class LineItem {
        int viewType;
        ContentChapterModel chapter;
        ContentChapterPageModel page;
        boolean isExpanded = true;

        LineItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    public class ChapterViewHolder extends BaseViewHolder {
        TextView titleText;

        ChapterViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);

            // Only tree chapters react to a tap: they fold or unfold their pages.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContentConfigLayoutTypeEnum.TREE == layoutType && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        LineItem chapterItem = lineItems.get(getAdapterPosition());
                        chapterItem.isExpanded = !chapterItem.isExpanded;
                        createLineItems();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public class PageViewHolder extends BaseViewHolder {
        TextView titleText;

        PageViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.book_page_title);

            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new PageClickListener(this));
        }
    }

    public class TileViewHolder extends BaseViewHolder {
        ImageView image;
        TextView titleText;

        TileViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.book_image);
            titleText = (TextView) view.findViewById(R.id.book_title);

            view.setBackground(ColorHelper.getAdaptiveRippleDrawable(Color.TRANSPARENT, darkColor));
            view.setOnClickListener(new PageClickListener(this));
        }
    }

    /**
     * Reports the page of the holder's row, read at click time.
     */
    private class PageClickListener implements View.OnClickListener {
        private BaseViewHolder holder;

        PageClickListener(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                listener.onItemPressed(lineItems.get(holder.getAdapterPosition()).page.getId());
            }
        }
    }
}
