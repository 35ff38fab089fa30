/*
 * Feeds a RecyclerView with a flat list of rows for one book's storage: a folders header, folder
 * rows, a files header, file rows and an optional loading footer. Each row is a LineItem whose
 * viewType drives both getItemViewType and onCreateViewHolder, while viewMode picks the grid or
 * list layout for folders and files. The add and remove methods keep a header only while rows of
 * its kind exist, but none of them notify the RecyclerView, so callers must signal changes
 * afterwards. Clicks reach the StorageListener as adapter positions, which callers map back
 * through getItem or getStorageItem.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.layout.MediaItemVideoLayout;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.storage.StorageItemModel;
import com.solvoto.devel.model.storage.StorageTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StorageRecyclerAdapter extends RecyclerView.Adapter<StorageRecyclerAdapter.BaseViewHolder> {
    /**
     * Row kinds stored in LineItem.viewType and returned by getItemViewType; both header kinds
     * share one layout and holder.
     */
    public static final int VIEW_TYPE_FOLDER_HEADER = 0;
    public static final int VIEW_TYPE_STORAGE_FOLDER = 1;
    public static final int VIEW_TYPE_FILE_HEADER = 2;
    public static final int VIEW_TYPE_STORAGE_FILE = 3;
    public static final int VIEW_TYPE_LOADING = 4;

    /**
     * Values for viewMode, compared in onCreateViewHolder to pick grid or list layouts for folder
     * and file rows; headers and the footer ignore them.
     */
    public static int MODE_GRID = 0;
    public static int MODE_LIST = 1;

    /**
     * Rows in display order; an adapter position is an index into this list, and kinds appear in
     * whatever order the add methods produce.
     */
    private ArrayList<LineItem> mItems;

    private Context context;
    private int viewMode;
    private boolean itemSelectEnabled;

    private int bookId;
    /**
     * Computed once in the constructor and reused for ripples, icon tints and the progress bar.
     */
    private int bookColor;
    private int darkColor;

    /**
     * May be null; every callback site checks it, and holders read it at click time, so
     * setListener works before or after holders exist.
     */
    private StorageListener listener;

    public StorageRecyclerAdapter(Context context, int bookId, int viewMode, boolean itemSelectEnabled) {
        this.context = context;
        this.bookId = bookId;
        this.viewMode = viewMode;
        this.itemSelectEnabled = itemSelectEnabled;
        bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        darkColor = ColorHelper.applyDarkTint(context, bookId);

        mItems = new ArrayList<>();
    }

    /**
     * The holder class depends on viewType and, for folders and files, also on viewMode; for any
     * other viewMode or viewType vh stays null and is returned as is.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder vh = null;
        if (VIEW_TYPE_FOLDER_HEADER == viewType || VIEW_TYPE_FILE_HEADER == viewType) {
            // Both headers inflate the same layout; onBindViewHolder supplies the differing title
            // from LineItem.name.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_header_item, parent, false);
            vh = new HeaderViewHolder(view);
        } else if (VIEW_TYPE_STORAGE_FOLDER == viewType) {
            if (MODE_GRID == this.viewMode) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_folder_item_grid, parent, false);
                vh = new FolderGridViewHolder(view);
            } else if (MODE_LIST == this.viewMode) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_folder_item_list, parent, false);
                vh = new FolderListViewHolder(view);
            }
        } else if (VIEW_TYPE_STORAGE_FILE == viewType) {
            if (MODE_GRID == this.viewMode) {
                // Grid file cells use a container that onBindViewHolder fills with a fresh
                // MediaItemLayout on each bind.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_item_layout, parent, false);
                vh = new FileGridViewHolder(view);
            } else if (MODE_LIST == this.viewMode) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_file_item_list, parent, false);
                vh = new FileListViewHolder(view);
            }
        } else if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            vh = new FooterViewHolder(view);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Header and loading rows have a null model, so only the folder and file branches read
        // item.model.
        final LineItem item = getItem(position);

        // Dispatch is by holder class, which onCreateViewHolder chose from the same row's
        // viewType.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(item.name);
        } else if (holder instanceof FolderGridViewHolder) {
            FolderGridViewHolder folderViewHolder = (FolderGridViewHolder) holder;
            folderViewHolder.attachmentNameText.setText(item.model.getName());
        } else if (holder instanceof FolderListViewHolder) {
            FolderListViewHolder folderViewHolder = (FolderListViewHolder) holder;
            folderViewHolder.attachmentNameText.setText(item.model.getName());
        } else if (holder instanceof FileGridViewHolder) {
            FileGridViewHolder fileViewHolder = (FileGridViewHolder) holder;
            // With no attachment the cell is left empty, without the previous bind's card.
            if (item.model.getAttachment() == null) {
                fileViewHolder.attachmentLayout.removeAllViews();
                return;
            }

            // Writes the storage item's name into the attachment object as its title, so the card
            // built next shows that name.
            item.model.getAttachment().setTitle(item.model.getName());
            // A new MediaItemLayout is built on every bind. removeAllViews below drops the one
            // from the previous bind, so a recycled holder has at most one child, which
            // onViewRecycled relies on.
            MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.STORAGE, bookId, item.model.getAttachment());
            mediaItemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_white));
            mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_MAXIMUM);
            mediaItemLayout.setShowDetails(true);
            // The listener reads the holder's adapter position at click time, so it stays right
            // after rows above are added or removed; RecyclerView gives NO_POSITION (-1) if the
            // row is no longer in the adapter.
            mediaItemLayout.setDetailsListener(new MediaItemLayout.MediaDetailsListener() {
                @Override
                public void onMediaDetails(View view, AttachmentModel attachmentModel) {
                    if (listener != null) {
                        listener.onSettingsSelected(view, holder.getAdapterPosition());
                    }
                }
            });
            mediaItemLayout.setupLayout();

            fileViewHolder.attachmentLayout.removeAllViews();
            fileViewHolder.attachmentLayout.addView(mediaItemLayout);
        } else if (holder instanceof FileListViewHolder) {
            FileListViewHolder fileViewHolder = (FileListViewHolder) holder;
            // A recycled row drops the previous item's picture, and a load of it still running.
            Picasso.with(context).cancelRequest(fileViewHolder.mediaThumbnailImage);
            fileViewHolder.mediaThumbnailImage.setImageDrawable(null);
            // With no attachment nothing else in the row is set, the name included.
            if (item.model.getAttachment() != null) {
                // The type icon is shown, and its background is set per attachment type below,
                // while the thumbnail view is either filled by Picasso or tinted.
                fileViewHolder.mediaImage.setVisibility(View.VISIBLE);
                if (AttachmentTypeEnum.IMAGE == item.model.getAttachment().getType()) {
                    fileViewHolder.mediaImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_photo_24dp));
                    if (item.model.getAttachment().getThumbnail() != null &&
                            !TextUtils.isEmpty(item.model.getAttachment().getThumbnail().getUrl())) {
                        // Both sides get the same pixel size, and centerCrop fills that square
                        // without distortion by trimming the longer side.
                        int size = (int) AppUtils.pxFromDp(context, 24);
                        // Image rows decode the attachment's own URL into the small square.
                        Picasso.with(context)
                                .load(item.model.getAttachment().getUrl())
                                .resize(size, size)
                                .centerCrop()
                                .into(fileViewHolder.mediaThumbnailImage);
                    } else {
                        // Without a thumbnail, the view's background drawable is recoloured to the
                        // book colour; SRC_IN keeps the drawable's shape and replaces its colour.
                        fileViewHolder.mediaThumbnailImage.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
                    }
                } else if (AttachmentTypeEnum.VIDEO == item.model.getAttachment().getType()) {
                    fileViewHolder.mediaImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_video_24dp));
                    if (item.model.getAttachment().getThumbnail() != null &&
                            !TextUtils.isEmpty(item.model.getAttachment().getThumbnail().getUrl())) {
                        int size = (int) AppUtils.pxFromDp(context, 24);
                        // the video file itself can't be decoded as an image, so show its thumbnail
                        Picasso.with(context)
                                .load(item.model.getAttachment().getThumbnail().getUrl())
                                .resize(size, size)
                                .centerCrop()
                                .into(fileViewHolder.mediaThumbnailImage);
                    } else {
                        fileViewHolder.mediaThumbnailImage.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
                    }
                } else if (AttachmentTypeEnum.FILE == item.model.getAttachment().getType()) {
                    fileViewHolder.mediaImage.setBackground(ContextCompat.getDrawable(context, R.mipmap.ic_attachment_24dp));
                    // Generic files never load a picture; they always get the tinted background.
                    fileViewHolder.mediaThumbnailImage.getBackground().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
                }
                fileViewHolder.nameText.setText(item.model.getName());
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // The footer's spinner is tinted with the book colour on each bind.
            viewHolder.progressBarLayout.setVisibility(View.VISIBLE);
            viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's stored kind, which RecyclerView hands to onCreateViewHolder when it
        // needs a new holder.
        return mItems.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // When a grid file cell is recycled, this walks from the cell to its single
        // MediaItemLayout, then to that layout's single attachment view, and clears the
        // transcoding listener if that view is a MediaItemVideoLayout.
        if (holder instanceof FileGridViewHolder) {
            FileGridViewHolder fileViewHolder = (FileGridViewHolder) holder;
            if (fileViewHolder.attachmentLayout.getChildCount() == 1) {
                // The cast relies on onBindViewHolder leaving exactly one child, always a
                // MediaItemLayout; an empty cell from a row without attachment fails the count
                // check and is skipped.
                MediaItemLayout layout = (MediaItemLayout) fileViewHolder.attachmentLayout.getChildAt(0);
                LinearLayout attachmentLayout = layout.getAttachmentLayout();
                if (attachmentLayout.getChildCount() == 1) {
                    View attachmentLayoutView = attachmentLayout.getChildAt(0);
                    if (attachmentLayoutView instanceof MediaItemVideoLayout) {
                        MediaItemVideoLayout mediaItemVideoLayout = (MediaItemVideoLayout) attachmentLayoutView;
                        mediaItemVideoLayout.clearTranscodingListener();
                    }
                }
            }
        }
    }

    /**
     * Positions come straight from the adapter; an index outside 0 to getItemCount() minus 1
     * throws from ArrayList.get.
     */
    public LineItem getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Returns null for header and loading rows, which hold no model.
     */
    public StorageItemModel getStorageItem(int position) {
        return mItems.get(position).model;
    }

    /**
     * Counts rows of one kind by a full scan, e.g. 3 for VIEW_TYPE_STORAGE_FOLDER when three
     * folders are listed; the add methods keep each header kind at 0 or 1.
     */
    public int getCountForType(int type) {
        int count = 0;
        for (LineItem item : mItems) {
            if (item.viewType == type) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * A folder goes to index 1, right after a folders header that is put at index 0 if missing, so
     * the newest folder shows first; any non-folder type id is treated as a file and appended.
     */
    public void addNewItem(StorageItemModel model) {
        if (StorageTypeEnum.FOLDER.getId() == model.getTypeId()) {
            if (!hasFolderHeader()) {
                mItems.add(0, new LineItem(context.getString(R.string.storage_folders), VIEW_TYPE_FOLDER_HEADER));
            }
            // Index 1 is directly below the folders header only while that header sits at index 0,
            // as it does when this method creates it.
            mItems.add(1, new LineItem(model, VIEW_TYPE_STORAGE_FOLDER));
        } else {
            if (!hasFileHeader()) {
                mItems.add(new LineItem(context.getString(R.string.storage_files), VIEW_TYPE_FILE_HEADER));
            }
            // Appended after whatever row is last, a loading row included if one is present.
            mItems.add(new LineItem(model, VIEW_TYPE_STORAGE_FILE));
        }
    }

    /**
     * Appends rows in the given order and adds each header just before the first row of its kind,
     * e.g. [folder A, file B] gives [folders header, A, files header, B]; rows fall under the
     * right header only if all folders come before any file. Type ids other than folder and file
     * are skipped, unlike in addNewItem.
     */
    public void addLineItems(List<StorageItemModel> models) {
        for (StorageItemModel model : models) {
            if (StorageTypeEnum.FOLDER.getId() == model.getTypeId()) {
                if (!hasFolderHeader()) {
                    mItems.add(new LineItem(context.getString(R.string.storage_folders), VIEW_TYPE_FOLDER_HEADER));
                }
                mItems.add(new LineItem(model, VIEW_TYPE_STORAGE_FOLDER));
            } else if (StorageTypeEnum.FILE.getId() == model.getTypeId()) {
                if (!hasFileHeader()) {
                    mItems.add(new LineItem(context.getString(R.string.storage_files), VIEW_TYPE_FILE_HEADER));
                }
                mItems.add(new LineItem(model, VIEW_TYPE_STORAGE_FILE));
            }
        }
    }

    /**
     * Appends a footer row with neither model nor name; each call adds another one.
     */
    public void addLoadingItem() {
        LineItem item = new LineItem(VIEW_TYPE_LOADING);
        mItems.add(item);
    }

    /**
     * Removes only the last loading row found; if none exists nothing changes.
     */
    public void removeLoadingItem() {
        LineItem findItem = null;
        for (LineItem item : mItems) {
            if (VIEW_TYPE_LOADING == item.viewType) {
                findItem = item;
            }
        }
        if (findItem != null) {
            mItems.remove(findItem);
        }
    }

    /**
     * Finds the last row whose model has this id; header and loading rows are passed over since
     * their model is null.
     */
    public void removeItem(int itemId) {
        LineItem findItem = null;
        for (LineItem item : mItems) {
            if (item.model != null && item.model.getId() == itemId) {
                findItem = item;
            }
        }
        if (findItem != null) {
            // Counted before removal, so 1 means this row is the last of its kind and its header
            // goes too, e.g. deleting the only folder removes two rows.
            int count = getViewTypeCount(findItem.viewType);
            if (count == 1) {
                if (VIEW_TYPE_STORAGE_FOLDER == findItem.viewType) {
                    removeHeader(VIEW_TYPE_FOLDER_HEADER);
                } else {
                    removeHeader(VIEW_TYPE_FILE_HEADER);
                }
            }
            mItems.remove(findItem);
        }
    }

    /**
     * Replaces the model in every row with this id but keeps each row's viewType, so the row keeps
     * its folder or file layout.
     */
    public void updateItem(int itemId, StorageItemModel model) {
        for (LineItem item : mItems) {
            if (item.model != null && item.model.getId() == itemId) {
                item.model = model;
            }
        }
    }

    /**
     * Drops headers and any loading row too, leaving getItemCount() at 0.
     */
    public void clear() {
        mItems.clear();
    }

    public void setListener(StorageListener listener) {
        this.listener = listener;
    }

    /**
     * Same full-scan count as getCountForType, used by removeItem.
     */
    private int getViewTypeCount(int viewType) {
        int count = 0;
        for (LineItem item : mItems) {
            if (item.viewType == viewType) {
                count += 1;
            }
        }
        return count;
    }

    /**
     * Linear scan that stops at the first folders header.
     */
    private boolean hasFolderHeader() {
        boolean hasViewType = false;
        LineItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item.viewType == VIEW_TYPE_FOLDER_HEADER) {
                hasViewType = true;
                break;
            }
        }
        return hasViewType;
    }

    private boolean hasFileHeader() {
        boolean hasViewType = false;
        LineItem item;
        for (int i = 0; i < mItems.size(); i++) {
            item = mItems.get(i);
            if (item.viewType == VIEW_TYPE_FILE_HEADER) {
                hasViewType = true;
                break;
            }
        }
        return hasViewType;
    }

    /**
     * Removes the last row of the given header kind and does nothing if there is none.
     */
    private void removeHeader(int headerViewType) {
        LineItem findItem = null;
        for (LineItem item : mItems) {
            if (headerViewType == item.viewType) {
                findItem = item;
            }
        }
        if (findItem != null) {
            mItems.remove(findItem);
        }
    }

    /**
     * One row: headers set name, folder and file rows set model, the loading row sets neither, and
     * every constructor sets viewType.
     */
    private static class LineItem {
        StorageItemModel model;
        String name;
        int viewType;
        boolean selected;

        public LineItem(int viewType) {
            this.viewType = viewType;
        }

        public LineItem(String name, int viewType) {
            this.name = name;
            this.viewType = viewType;
        }

        public LineItem(StorageItemModel model, int viewType) {
            this.model = model;
            this.viewType = viewType;
        }
    }

    /**
     * Common holder type that lets one adapter hold every row kind; the holders are inner, not
     * static, classes so their constructors can read bookColor, darkColor, itemSelectEnabled and
     * listener.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.title) TextView titleText;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class FolderGridViewHolder extends BaseViewHolder {
        @BindView(R.id.container_layout) RelativeLayout containerLayout;
        @BindView(R.id.attachment_name) TextView attachmentNameText;
        @BindView(R.id.attachment_settings_layout) RelativeLayout attachmentSettingsLayout;
        public FolderGridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Background and click handlers are set once at creation, and the handlers read the
            // current listener and adapter position when clicked, so they stay correct for any row
            // this holder is rebound to.
            containerLayout.setBackground(ColorHelper
                    .getAdaptiveRippleDrawable(bookColor, darkColor));

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFolderSelected(getAdapterPosition());
                    }
                }
            });

            attachmentSettingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Passes the tapped settings view along with the position.
                        listener.onSettingsSelected(attachmentSettingsLayout, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Common parent of the two file holders; it adds nothing to BaseViewHolder.
     */
    public class FileBaseViewHolder extends BaseViewHolder {
        FileBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FileGridViewHolder extends FileBaseViewHolder {
        @BindView(R.id.attachment_layout) LinearLayout attachmentLayout;
        public FileGridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class FolderListViewHolder extends BaseViewHolder {
        @BindView(R.id.container_layout) RelativeLayout containerLayout;
        @BindView(R.id.attachment_name) TextView attachmentNameText;
        public FolderListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            containerLayout.setBackground(ColorHelper
                    .getAdaptiveRippleDrawable(bookColor, darkColor));

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFolderSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FileListViewHolder extends FileBaseViewHolder {
        @BindView(R.id.container_layout) RelativeLayout containerLayout;
        @BindView(R.id.media_type) ImageView mediaImage;
        @BindView(R.id.media_thumbnail) ImageView mediaThumbnailImage;
        @BindView(R.id.name) TextView nameText;
        public FileListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // List file rows are clickable only when item selection was enabled in the
            // constructor; otherwise they keep the layout's own background and get no click
            // handler.
            if (itemSelectEnabled) {
                containerLayout.setBackground(ColorHelper
                        .getAdaptiveRippleDrawable(bookColor, darkColor));

                containerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemSelected(getAdapterPosition());
                        }
                    }
                });
            }
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.progress_bar_layout) RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Click callbacks from the holders; each position is the holder's adapter position at click
     * time and indexes into getItem and getStorageItem.
     */
    public interface StorageListener {
        void onItemSelected(int position);
        void onFolderSelected(int position);
        void onSettingsSelected(View view, int position);
    }
}
