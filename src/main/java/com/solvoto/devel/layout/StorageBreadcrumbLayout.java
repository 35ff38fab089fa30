/*
 * Shows a horizontal row of folder breadcrumbs and keeps it in step with a list of
 * StorageBreadcrumb records, one record per crumb view in the same order. addBreadcrumb and
 * removeBreadcrumb push and pop at the end of both, rebuilding the neighbouring view so earlier
 * crumbs end in " > " in the selected color and the last crumb ends in " ▼". Every crumb view
 * reports taps to onItemPressed, which either reports that the last crumb was tapped or trims
 * everything after the tapped folder, rebuilds the views and reports that folder id. The scroll
 * view jumps to its right end after layout changes so the newest crumb stays visible.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import java.util.ArrayList;
import java.util.List;

public class StorageBreadcrumbLayout extends CustomScrollBarScrollView implements BreadcrumbItemLayout.BreadcrumbItemListener {

    private Context context;
    /**
     * Both views are null until ButterKnife.bind runs in the constructor, so nothing may touch
     * them before that.
     */
    @BindView(R.id.scrollview) HorizontalScrollView scrollView;
    @BindView(R.id.breadcrumb_layout) LinearLayout breadcrumbLayout;
    /**
     * Record i describes child view i of breadcrumbLayout; every method here adds, removes or
     * rebuilds records and views together to keep that pairing.
     */
    private List<StorageBreadcrumb> breadcrumbs;
    private StorageBreadcrumbListener listener;

    public StorageBreadcrumbLayout(Context context){
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot set to true makes the layout's views children of this
        // object, which is why bind can then find both ids inside the returned view.
        View view = inflater.inflate(R.layout.breadcrumb_layout, this, true);
        ButterKnife.bind(this, view);
        breadcrumbs = new ArrayList<>();
        // When the scroll view is laid out with new bounds, for example after a crumb is added, it
        // scrolls fully right, where the newest crumb sits.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    @Override
    public void onItemPressed(int folderId) {
        if(listener != null){
            // Reads the last record, so at least one crumb must exist whenever a crumb is tapped.
            StorageBreadcrumb breadcrumb = breadcrumbs.get(breadcrumbs.size()-1);
            if(breadcrumb.getFolderId() == folderId){
                listener.onLastStorageBreadCrumbPressed();
            } else {
                int index = findBreadcrumbPosition(folderId);
                // An id that is not found (-1) leaves records and views unchanged, but the
                // listener is still told about the folder.
                if (index > -1) {
                    // Clearing the subList view removes those records from the backing list
                    // itself.
                    breadcrumbs.subList(index + 1, breadcrumbs.size()).clear();
                    // All views are rebuilt rather than only the extra ones removed, so the new
                    // last crumb gets the down-arrow styling.
                    breadcrumbLayout.removeAllViews();
                    for (int i = 0; i < breadcrumbs.size(); i++) {
                        StorageBreadcrumb item = breadcrumbs.get(i);
                        // This is true only on the final index, which becomes the " ▼" crumb.
                        if (i + 1 >= breadcrumbs.size()) {
                            restoreBreadcrumb(item.getFolderId(), item.getFolderName(), true);
                        } else {
                            restoreBreadcrumb(item.getFolderId(), item.getFolderName(), false);
                        }
                    }
                }
                listener.onStorageBreadCrumbPressed(folderId);
            }
        }
    }

    /**
     * bookId is only stored in the record; the view is built from folderId and folderName alone.
     */
    public void addBreadcrumb(int bookId, int folderId, String folderName){
        BreadcrumbItemLayout item = new BreadcrumbItemLayout(context, folderId);
        item.setListener(this);
        // If there are breadcrumbs, remove the down-arrow and replace it with the right-arrow
        if(breadcrumbs.size() > 0) {
            StorageBreadcrumb lastBreadcrumb = breadcrumbs.get(breadcrumbs.size() - 1);
            // The previous last record's label ends in " ▼" from when it was added, so this swaps
            // that for " > ".
            String lastFolderName = lastBreadcrumb.getBreadcrumb().replace(" ▼", " > ");
            Spannable lastFolderStyle = new SpannableString(lastFolderName);
            lastFolderStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_selected)), 0, lastFolderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The previous last view is replaced with a new one carrying the styled label; its
            // record is not updated.
            breadcrumbLayout.removeViewAt(breadcrumbLayout.getChildCount()-1);

            BreadcrumbItemLayout lastBreadcrumbItem = new BreadcrumbItemLayout(context, lastBreadcrumb.getFolderId());
            lastBreadcrumbItem.setBreadcrumbName(lastFolderStyle);
            lastBreadcrumbItem.setListener(this);
            breadcrumbLayout.addView(lastBreadcrumbItem);
        }
        // Update the name of the new breadcrumb item and set it to be the newest breadcrumb
        String newFolderName = folderName + " ▼";
        item.setBreadcrumbName(newFolderName);
        StorageBreadcrumb breadcrumb = new StorageBreadcrumb();
        breadcrumb.setBookId(bookId);
        breadcrumb.setFolderId(folderId);
        breadcrumb.setFolderName(folderName);
        breadcrumb.setBreadcrumb(newFolderName);
        breadcrumbLayout.addView(item);
        breadcrumbs.add(breadcrumb);
    }

    /**
     * Pops the last view and record, so at least one crumb must exist; if any remain, the new last
     * one is rebuilt in white.
     */
    public void removeBreadcrumb(){
        // Remove the last breadcrumb from the layout and from the breadcrumb list
        breadcrumbLayout.removeViewAt(breadcrumbLayout.getChildCount() -1);
        breadcrumbs.remove(breadcrumbs.size() -1);
        if (breadcrumbs.size() > 0) {
            // Change the newest breadcrumb from the right-arrow to the down-arrow
            StorageBreadcrumb lastBreadcrumb = breadcrumbs.get(breadcrumbs.size() - 1);
            String lastFolderName = lastBreadcrumb.getBreadcrumb().replace(" > ", " ▼");
            Spannable lastFolderStyle = new SpannableString(lastFolderName);
            lastFolderStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_white)), 0, lastFolderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            breadcrumbLayout.removeViewAt(breadcrumbLayout.getChildCount()-1);

            BreadcrumbItemLayout lastBreadcrumbItem = new BreadcrumbItemLayout(context, lastBreadcrumb.getFolderId());
            lastBreadcrumbItem.setListener(this);
            lastBreadcrumbItem.setBreadcrumbName(lastFolderStyle);
            breadcrumbLayout.addView(lastBreadcrumbItem);
        }
    }

    public void setListener(StorageBreadcrumbListener listener){
        this.listener = listener;
    }

    /**
     * Linear search that returns the first index whose folder id matches, so with duplicate ids
     * the earliest wins; returns -1 when none match.
     */
    public int findBreadcrumbPosition(int folderId){
        int position = -1;
        for(int i = 0; i < breadcrumbs.size(); i++){
            StorageBreadcrumb breadcrumb = breadcrumbs.get(i);
            if(breadcrumb.getFolderId() == folderId){
                position = i;
                break;
            }
        }
        return position;
    }

    public StorageBreadcrumb getBreadcrumb(){
        // Returns the newest record; with an empty list this throws IndexOutOfBoundsException.
        return breadcrumbs.get(breadcrumbs.size()-1);
    }

    /**
     * Views added or removed through this container are not reflected in breadcrumbs, which the
     * other methods index in step with its children.
     */
    public LinearLayout getBreadcrumbLayout(){
        return breadcrumbLayout;
    }

    /**
     * True while any crumb is left, so Back from a first-level folder shows the root crumb's folder.
     */
    public boolean hasBreadcrumbs(){
        return breadcrumbs.size() > 0;
    }

    /**
     * Appends one crumb view built from folderName: a non-last crumb gets " > " in the selected
     * color, the last gets " ▼" in white, and both report taps back here.
     */
    private void restoreBreadcrumb(int folderId, String folderName, boolean isLast){
        BreadcrumbItemLayout item = new BreadcrumbItemLayout(context, folderId);
        if(!isLast) {
            String name = folderName + " > ";
            Spannable nameStyle = new SpannableString(name);
            nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_selected)), 0, nameStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setBreadcrumbName(nameStyle);
            item.setListener(this);
            breadcrumbLayout.addView(item);
        } else {
            String name = folderName + " ▼";
            Spannable nameStyle = new SpannableString(name);
            nameStyle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_white)), 0, nameStyle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setBreadcrumbName(nameStyle);
            item.setListener(this);
            breadcrumbLayout.addView(item);
        }
    }

    /**
     * Both callbacks come only from onItemPressed, and only when a listener is set.
     */
    public interface StorageBreadcrumbListener {
        void onStorageBreadCrumbPressed(int folderId);
        void onLastStorageBreadCrumbPressed();
    }

    /**
     * One record per crumb; breadcrumb holds the label text assigned when the crumb was added.
     */
    public class StorageBreadcrumb {
        private int bookId;
        private int folderId;
        private String folderName;
        private String breadcrumb;

        public int getBookId() {
            return bookId;
        }

        public void setBookId(int bookId) {
            this.bookId = bookId;
        }

        public int getFolderId() {
            return folderId;
        }

        public void setFolderId(int folderId) {
            this.folderId = folderId;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public String getBreadcrumb() {
            return breadcrumb;
        }

        public void setBreadcrumb(String breadcrumb) {
            this.breadcrumb = breadcrumb;
        }
    }
}
