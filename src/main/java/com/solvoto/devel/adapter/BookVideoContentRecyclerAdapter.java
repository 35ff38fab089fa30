/*
 * Shows one video chapter page as a RecyclerView list: a bookmark row for each heading, then one
 * HTML body row if the body is not empty, then one row per attachment. createLineItems builds that
 * flat list once in the constructor, getItemViewType gives each row's stored type to
 * onCreateViewHolder, and onBindViewHolder fills the matching holder. Row taps go to the
 * BookVideoContentListener by adapter position, and taps on images inside the HTML open an image
 * pager. The caller drives playback highlighting through updateBookmarkSelection, which keeps at
 * most one showIndicator flag set and asks RecyclerView to rebind the rows that changed.
 */
package com.solvoto.devel.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.ImageViewerPagerActivity;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.BookConfigHashModel;
import com.solvoto.devel.model.book.ContentChapterPageHeadingModel;
import com.solvoto.devel.model.book.ContentChapterPageModel;
import com.solvoto.devel.model.ui.RetrieveColor;

import java.util.ArrayList;
import java.util.Locale;

import net.servicestack.func.Func;
import net.servicestack.func.Predicate;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Adapter class to support viewing chapter content when viewing a book which is video with headings for bookmarks and optional attachments
 */
public class BookVideoContentRecyclerAdapter extends RecyclerView.Adapter<BookVideoContentRecyclerAdapter.BaseViewHolder>  {
    /**
     * These ids are stored in each LineItem.viewType and returned unchanged by getItemViewType.
     */
    public static final int VIEW_TYPE_BOOKMARK = 0;
    public static final int VIEW_TYPE_CONTENT = 1;
    public static final int VIEW_TYPE_ATTACHMENT = 2;

    private ArrayList<LineItem> mItems;
    private int selectedImageIndex =0;
    /**
     * Written by the WebView touch listener just before onClickImage reads it. It holds the src of
     * the image under the finger, or null.
     */
    private String selectedImagePath;
    boolean showImage = false;
    /**
     * The book's background colour, used as a multiply tint on the bookmark indicator.
     */
    private int lightColor;
    private int darkColor;

    private BookVideoContentListener listener;
    private Context context;
    private int bookId;
    private String appTitle;
    private String pageTitle;

    public BookVideoContentRecyclerAdapter(Context context, ContentChapterPageModel model, int bookId, BookConfigHashModel appConfig, String appTitle, String pageTitle) {
        this.context=context;
        this.bookId = bookId;
        // The app title comes from appConfig, not from the appTitle argument, and the page title
        // comes from the model.
        this.appTitle = appConfig.getData().getTitle();
        this.pageTitle = model.getTitle();
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        // The list is built once here, so later changes to the model are not shown.
        createLineItems(model);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // createLineItems only produces these three types, so the branches cover every row. Any
        // other type would yield a null holder.
        if (viewType == VIEW_TYPE_BOOKMARK) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_bookmark_item,
                            parent, false);
            viewHolder = new VideoBookmarkViewHolder(view);
        } else if (VIEW_TYPE_CONTENT == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_content_item,
                            parent, false);
            viewHolder = new VideoContentViewHolder(view);
        } else if (VIEW_TYPE_ATTACHMENT == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_attachment_item,
                            parent, false);
            viewHolder = new VideoAttachmentViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {

        final LineItem lineItem = getItem(position);

        if(holder instanceof VideoBookmarkViewHolder){
            BookmarkLineItem bookmarkLineItem = (BookmarkLineItem)lineItem;
            VideoBookmarkViewHolder bookmarkViewHolder = (VideoBookmarkViewHolder)holder;

            // Example: a video position of 3725.4 rounds to 3725, giving hours 1, minutes
            // (3725-3600)/60 = 2 and seconds 125 % 60 = 5, so the text is 01:02:05. This rounds,
            // while startTimeInSeconds was truncated, so 59.6 shows 00:01:00 but matches from
            // second 59.
            int numOfSeconds = Math.round(lineItem.headingModel.getVideoPosition());
            int hours = numOfSeconds / 3600;
            int minutes = (numOfSeconds - (hours * 3600)) / 60;
            int seconds = (numOfSeconds - (hours * 3600)) % 60;
            String timeStr = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);

            bookmarkViewHolder.bookmarkTitleText.setText(lineItem.headingModel.getTitle());
            bookmarkViewHolder.bookmarkLengthText.setText(timeStr);
            // Holders are recycled, so the indicator is hidden first. Otherwise a row could keep
            // the visible indicator of the row it last showed.
            bookmarkViewHolder.bookmarkIndicatorImage.setVisibility(View.GONE);

            if(bookmarkLineItem.showIndicator){
                PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(this.lightColor, PorterDuff.Mode.MULTIPLY);
                bookmarkViewHolder.bookmarkIndicatorImage.getBackground().setColorFilter(colorFilter);
                bookmarkViewHolder.bookmarkIndicatorImage.setVisibility(View.VISIBLE);
            }
        }
        else if(holder instanceof VideoContentViewHolder){
            VideoContentViewHolder videoContentViewHolder = (VideoContentViewHolder)holder;
            // The body is wrapped by getHtmlData so images shrink to the view width. A null base
            // URL means only absolute image sources resolve.
            videoContentViewHolder.contentItemText.loadDataWithBaseURL(null, getHtmlData(lineItem.contentText), "text/html", "UTF-8", null);
            videoContentViewHolder.contentItemText.getSettings().setJavaScriptEnabled(true);
            // Link taps inside the body go to VideoWebViewClient, which opens them outside the
            // list.
            videoContentViewHolder.contentItemText.setWebViewClient(new VideoWebViewClient());
            videoContentViewHolder.contentItemText.setOnTouchListener(new View.OnTouchListener() {
                float x;
                float y;

                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // Dividing by density turns pixel coordinates into density-independent units.
                    float d = context.getResources().getDisplayMetrics().density;
                    float posX = event.getX() / d;
                    float posY = event.getY() / d;


                    // The ACTION_DOWN position is kept in the listener's own x and y fields, which
                    // persist between events of the same row.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x = posX;
                        y = posY;
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float diffX = Math.abs(posX - x);
                        float diffY = Math.abs(posY - y);

                        WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
                        // The path is reset on every ACTION_UP, so it is set only when this tap
                        // actually landed on an image.
                        selectedImagePath = null;

                        if(hr.getExtra() != null && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE
                                || hr.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)){
                            selectedImagePath = hr.getExtra();
                        }

                        if(selectedImagePath != null){
                            onClickImage(lineItem.contentText);
                        }
                    }

                    // Returning false leaves the event to the WebView, so scrolling and link
                    // handling still work.
                    return false;
                }
            });
        }
        else if(holder instanceof VideoAttachmentViewHolder){
            VideoAttachmentViewHolder videoAttachmentViewHolder = (VideoAttachmentViewHolder)holder;
            videoAttachmentViewHolder.attachmentNameText.setText(lineItem.attachmentModel.getTitle());
        }
    }

    @Override
    public int getItemViewType(int position) {
        LineItem item = mItems.get(position);
        // The type comes from the stored item, which keeps it in step with the cast that
        // onBindViewHolder makes for the holder.
        return item.viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }


    public class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView)
        {
            super(itemView);
        }

    }

    /**
     * One row per heading. Tapping the row passes its adapter position to the listener, which may
     * be RecyclerView.NO_POSITION while a layout update is pending.
     */
    public class VideoBookmarkViewHolder extends BaseViewHolder{
        @BindView(R.id.video_bookmark_container)
        LinearLayout bookmarkContainerLayout;

        @BindView(R.id.video_bookmark_title)
        TextView bookmarkTitleText;

        @BindView(R.id.video_bookmark_indicator)
        ImageView bookmarkIndicatorImage;

        @BindView(R.id.video_bookmark_length)
        TextView bookmarkLengthText;

        VideoBookmarkViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            bookmarkContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onBookmarkPressed(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the single HTML body row. Tapping its container reports the position through
     * onContentPressed.
     */
    public class VideoContentViewHolder extends BaseViewHolder{
        @BindView(R.id.video_container_layout)
        LinearLayout videoContainerLayout;

        @BindView(R.id.video_content_item)
        WebView contentItemText;

        VideoContentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            videoContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onContentPressed(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * One row per attachment. Tapping anywhere in its container reports the position through
     * onAttachmentPressed.
     */
    public class VideoAttachmentViewHolder extends BaseViewHolder{
        @BindView(R.id.video_attachment_container)
        RelativeLayout attachmentContainerLayout;

        @BindView(R.id.attachment_name)
        TextView attachmentNameText;

        @BindView(R.id.attachment_download_layout)
        LinearLayout downloadLayout;

        @BindView(R.id.attachment_download)
        ImageView attachmentDownloadImage;

        VideoAttachmentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            attachmentContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onAttachmentPressed(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Only the field matching viewType is set: headingModel for bookmarks, contentText for the
     * body, attachmentModel for attachments. The others stay null.
     */
    public static class LineItem {
        public int viewType;
        public String contentText;
        public AttachmentModel attachmentModel;
        public ContentChapterPageHeadingModel headingModel;

        public LineItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * startTimeInSeconds is the heading's video position truncated to whole seconds. showIndicator
     * marks the heading that is currently playing.
     */
    public static class BookmarkLineItem extends LineItem{
        public int startTimeInSeconds;
        public boolean showIndicator = false;

        public BookmarkLineItem(int viewType, int startTimeInSeconds) {
            super(viewType);
            this.startTimeInSeconds = startTimeInSeconds;
        }
    }

    public void setListener(BookVideoContentListener listener){
        this.listener = listener;
    }

    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns 0 when no item has the type, as well as when the first match is at index 0. Because
     * of createLineItems' order, bookmarks always start at 0 when any exist.
     */
    public int findFirstPositionOfViewType(int viewType){
        int findIndex = 0;

        for(int i=0; i<mItems.size(); i++){
            LineItem item = mItems.get(i);

            if(item.viewType == viewType){
                findIndex = i;
                break;
            }
        }
        return findIndex;
    }

    public interface BookVideoContentListener{
        void onBookmarkPressed(int position);
        void onContentPressed(int position);
        void onAttachmentPressed(int position);
    }

    private String getHtmlData(String bodyHTML) {
        // The style caps image width at the page width and keeps the aspect ratio.
        String head = "<head><style>img{max-width: 100%; width:auto; height: auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * Only img sources starting with http are collected, in document order and without duplicates.
     * selectedImageIndex is the tapped image's place in that list. Example: sources A, a data
     * image, B, A (A and B being http URLs), with B tapped, give urls [A, B] and index 1. A tapped
     * image that is not collected leaves the index at 0, and no pager opens when urls is empty.
     */
    private void onClickImage(String contentText){
        ArrayList<String> urls = new ArrayList<>();
        org.jsoup.nodes.Document doc = Jsoup.parse(contentText);
        Elements elems = doc.select("img");

        Element el;
        int ctr=-1;
        selectedImageIndex = 0;

        for (int i = 0; i < elems.size(); i++) {
            el = elems.get(i);
            if(this.selectedImagePath != null) {
                if (el.attr("src").startsWith("http") && urls.contains(el.attr("src")) ==false) {
                    ctr++;
                    if(selectedImagePath!= null && el.attr("src").equals(selectedImagePath)){
                        selectedImageIndex = ctr;
                    }
                    urls.add(el.attr("src"));
                }
            }
            else{
                selectedImagePath = null;
            }
        }

        if (urls.isEmpty() == false) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (String url : urls) {
                Uri uri = Uri.parse(url);
                uris.add(uri);
            }
            // The pager receives every collected image, opens at the tapped one, and shows the app
            // and page titles.
            Intent intent = ImageViewerPagerActivity.makeIntent(context, uris, selectedImageIndex, this.appTitle, this.pageTitle);
            context.startActivity(intent);
        }
    }

    /**
     * Both shouldOverrideUrlLoading overloads are kept: the String form serves older platforms,
     * the WebResourceRequest form API 24 and later. Each sends the URL to an external ACTION_VIEW
     * handler and returns true, so the WebView never navigates away from the body.
     */
    private class VideoWebViewClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app available to open this link
                }
            }
            // always handled here, the content stays in place
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url != null) {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    // no app available to open this link
                }
            }
            // always handled here, the content stays in place
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * Only bookmark items are BookmarkLineItem, so the cast holds just for VIEW_TYPE_BOOKMARK.
     * Every flag of that type is cleared, and only the last cleared row is refreshed.
     */
    public void clearIndicator(int viewType){
        int indicatorIndex = -1;

        for(int i=0; i<mItems.size(); i++){
            LineItem item = mItems.get(i);

            if(item.viewType == viewType){
                if(((BookmarkLineItem)item).showIndicator){
                    indicatorIndex = i;
                    ((BookmarkLineItem)item).showIndicator = false;
                }
            }
        }

        notifyItemChanged(indicatorIndex);
    }

    /**
     * Func.last picks the final bookmark in list order whose start is at or before timeInstance.
     * Example: with starts 0, 30 and 90 and a time of 45, the row starting at 30 gets the
     * indicator. The null check covers a time before every bookmark, when nothing is marked.
     */
    public void updateBookmarkSelection(final int timeInstance){
        clearIndicator(VIEW_TYPE_BOOKMARK);

        LineItem newSelection = Func.last(mItems, new Predicate<LineItem>() {
            @Override
            public boolean apply(LineItem item) {

                if(item.viewType == VIEW_TYPE_BOOKMARK){
                    BookmarkLineItem line = (BookmarkLineItem)item;
                    return line.startTimeInSeconds <= timeInstance;
                }
                else{
                    return false;
                }
            }
        });

        if(newSelection != null){
            // LineItem does not override equals, so indexOf finds this exact object.
            int newSelectionIndex = mItems.indexOf(newSelection);

            BookmarkLineItem lineItem = (BookmarkLineItem)getItem(newSelectionIndex);
            lineItem.showIndicator = true;
            notifyItemChanged(newSelectionIndex);
        }
    }

    /**
     * The order bookmarks, body, attachments fixes the adapter positions that the listener
     * callbacks and findFirstPositionOfViewType report.
     */
    private void createLineItems(ContentChapterPageModel model){
        mItems = new ArrayList<>();

        // heading items will contain the start time of the video
        for(int i=0; i<model.getHeadings().size(); i++){
            ContentChapterPageHeadingModel headingModel = model.getHeadings().get(i);
            float videoPosition = headingModel.getVideoPosition();

            BookmarkLineItem headingItem = new BookmarkLineItem(VIEW_TYPE_BOOKMARK,(int)videoPosition);
            headingItem.headingModel = headingModel;
            mItems.add(headingItem);
        }

        // An empty or null body adds no content row, so attachments then follow the bookmarks
        // directly.
        if(TextUtils.isEmpty(model.getBodyHtml()) == false){
            LineItem contentItem = new LineItem(VIEW_TYPE_CONTENT);
            contentItem.contentText = model.getBodyHtml();
            mItems.add(contentItem);
        }

        for(AttachmentModel attachmentModel: model.getAttachments()){
            LineItem attachemntItem = new LineItem(VIEW_TYPE_ATTACHMENT);
            attachemntItem.attachmentModel = attachmentModel;
            mItems.add(attachemntItem);
        }
    }
}
