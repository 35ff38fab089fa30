/*
 * Builds a sectioned list of a contact's profile fields for a RecyclerView, grouped as requested,
 * shared and not shared, each group led by a header carrying a user's name. The constructor
 * resolves the book colours and calls createLineItems once, which flattens the groups into
 * lineItems. getItemViewType, onCreateViewHolder and onBindViewHolder then read that list by
 * position. Button taps in field rows look up their LineItem at the current adapter position and
 * pass the field id and a target status to the ShareListener, which stays null until setListener
 * is called.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.contact.ContactDetailsHashModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldSharedStatusEnum;
import com.solvoto.devel.model.user.UserProfileFieldValue;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

public class ContactSharedProfileFieldRecyclerAdapter extends RecyclerView.Adapter<ContactSharedProfileFieldRecyclerAdapter.BaseViewHolder> {

    /**
     * View type codes stored in each LineItem and returned by getItemViewType; onCreateViewHolder
     * maps each code to a layout and holder, so a new code needs a branch there too.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_REQUESTED = 1;
    private final int VIEW_TYPE_SHARED = 2;
    private final int VIEW_TYPE_NOT_SHARED = 3;

    private Context context;
    private int bookId;
    private int userId;
    /**
     * Book background colour used as the text or button colour for every row type in
     * onBindViewHolder.
     */
    private int lightColor;
    private int darkColor;

    /**
     * Flat display order of headers and field rows; an index into this list is an adapter
     * position.
     */
    private ArrayList<LineItem> lineItems;
    /**
     * Receives share and unshare requests from row buttons; while null, taps do nothing.
     */
    private ShareListener listener;

    public ContactSharedProfileFieldRecyclerAdapter(Context context, ContactDetailsModel contactDetailsModel, int bookId, int userId) {
        this.context = context;
        // The colours depend only on bookId, so they are resolved once here instead of on each
        // bind.
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);
        this.bookId = bookId;
        this.userId = userId;

        // Must run after userId and bookId are assigned, because createLineItems reads them to
        // look up the user named in the headers.
        createLineItems(contactDetailsModel);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        // Each type inflates its own layout with attachToRoot false, since RecyclerView attaches
        // the row to the parent itself.
        if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == VIEW_TYPE_REQUESTED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_field_requested_item, parent, false);
            holder = new RequestedProfileFieldViewHolder(v);
        } else if (viewType == VIEW_TYPE_SHARED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_field_shared_item, parent, false);
            holder = new SharedProfileFieldViewHolder(v);
        } else if (viewType == VIEW_TYPE_NOT_SHARED) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_field_not_shared_item, parent, false);
            holder = new NotSharedProfileFieldViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Headers and field rows share LineItem; for a header only fieldValue is set, and it holds
        // the section title.
        LineItem item = getItem(position);

        // The branch is chosen by holder class, which matches the item because onCreateViewHolder
        // built the holder from the same item's viewType.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            viewHolder.headerTitle.setTextColor(lightColor);
            viewHolder.headerTitle.setText(item.fieldValue);
        } else if (holder instanceof RequestedProfileFieldViewHolder) {
            // TextUtils.isEmpty is true for both null and "", so either case writes an empty
            // string into the value text.
            RequestedProfileFieldViewHolder viewHolder = (RequestedProfileFieldViewHolder) holder;

            // Name
            viewHolder.fieldNameText.setText(item.fieldConfigModel.getName());

            // Value
            if (!TextUtils.isEmpty(item.fieldValue)) {
                viewHolder.fieldValueText.setText(item.fieldValue);
            } else {
                viewHolder.fieldValueText.setText("");
            }

            // Share is filled with the book colour, while dismiss takes it only as text colour.
            viewHolder.shareButton.setButtonColor(lightColor);
            viewHolder.dismissButton.setTextColor(lightColor);
        } else if (holder instanceof SharedProfileFieldViewHolder) {
            SharedProfileFieldViewHolder viewHolder = (SharedProfileFieldViewHolder) holder;

            // Name
            viewHolder.fieldNameText.setText(item.fieldConfigModel.getName());

            // Value
            if (!TextUtils.isEmpty(item.fieldValue)) {
                viewHolder.fieldValueText.setText(item.fieldValue);
            } else {
                viewHolder.fieldValueText.setText("");
            }

            // Unshare is tinted through its text colour only.
            viewHolder.unshareButton.setTextColor(lightColor);
        } else if (holder instanceof NotSharedProfileFieldViewHolder) {
            NotSharedProfileFieldViewHolder viewHolder = (NotSharedProfileFieldViewHolder) holder;

            // Name
            viewHolder.fieldNameText.setText(item.fieldConfigModel.getName());

            // Value
            if (!TextUtils.isEmpty(item.fieldValue)) {
                viewHolder.fieldValueText.setText(item.fieldValue);
            } else {
                viewHolder.fieldValueText.setText("");
            }

            // Share is filled with the book colour, as on requested rows.
            viewHolder.shareButton.setButtonColor(lightColor);
        }
    }

    @Override
    public int getItemCount() {
        // Zero when createLineItems built no rows, for example when the stored user is missing or
        // the contact has no field values.
        return lineItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Drives onCreateViewHolder. For the list header, requested, requested, header,
        // not-shared, positions 0 to 4 return 0, 1, 1, 0, 3.
        return lineItems.get(position).viewType;
    }

    public void setListener(ShareListener listener) {
        // Click handlers read this field when tapped, not when a holder is created, so replacing
        // the listener takes effect on the next tap.
        this.listener = listener;
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Interfaces
     **/

    public interface ShareListener {
        /**
         * Receives the tapped field's config id and the wanted status: SHARED from share buttons,
         * NONE from dismiss and unshare.
         */
        void shareField(int userProfileFieldId, UserProfileFieldSharedStatusEnum status);
    }


    /**
     * Private Methods
     **/

    private void createLineItems(ContactDetailsModel contactDetailsModel) {
        // Starts from an empty list; if the guard below fails, the list stays empty and the
        // adapter shows nothing.
        lineItems = new ArrayList<>();

        BookAllModelDataManager dataManager = new BookAllModelDataManager(context);
        // The user named in every header is looked up from local data by userId and bookId, not
        // taken from contactDetailsModel.
        ContactDetailsHashModel userModel = dataManager.selectContactDetails(userId, bookId);

        // All of these must be non-null and the contact must have at least one field value, or no
        // rows are built.
        if (userModel != null && userModel.getData() != null && userModel.getData().getUser() != null
                && contactDetailsModel != null && contactDetailsModel.getProfileFieldValues() != null && contactDetailsModel.getProfileFieldValues().size() > 0) {

            // The same value list is passed three times, each time with a different status, to
            // split it into the three groups.
            List<UserProfileFieldValue> requestedFields = AppHelper.getProfileFieldValuesByStatus(contactDetailsModel.getProfileFieldValues(), UserProfileFieldSharedStatusEnum.REQUESTED);
            List<UserProfileFieldValue> sharedFields = AppHelper.getProfileFieldValuesByStatus(contactDetailsModel.getProfileFieldValues(), UserProfileFieldSharedStatusEnum.SHARED);
            List<UserProfileFieldValue> notSharedFields = AppHelper.getProfileFieldValuesByStatus(contactDetailsModel.getProfileFieldValues(), UserProfileFieldSharedStatusEnum.NONE);

            // Requested fields
            if (requestedFields.size() > 0) {
                // A header is added only when its group has entries. Example: 2 requested, 0
                // shared and 1 not shared give header, requested, requested, header, not-shared,
                // which is 5 items.
                LineItem headerItem = new LineItem(VIEW_TYPE_HEADER);
                // First and last name are joined with a single space and passed as the format
                // argument of the string resource.
                headerItem.fieldValue = context.getString(R.string.contacts_shared_requested_by, userModel.getData().getUser().getFirstName() + " " + userModel.getData().getUser().getLastName());
                lineItems.add(headerItem);
            }

            for (UserProfileFieldValue fieldValue : requestedFields) {
                // The config model supplies the name shown in the row and the id the row's buttons
                // send to the listener.
                UserProfileFieldConfigModel configModel = AppHelper.getConfigModel(contactDetailsModel, fieldValue);

                LineItem item = new LineItem(VIEW_TYPE_REQUESTED);
                // The shown value is looked up again through the config model rather than read
                // from the loop's fieldValue.
                item.fieldValue = AppHelper.getProfileFieldValue(contactDetailsModel, configModel);
                item.sharedStatus = AppHelper.getProfileSharedStatus(contactDetailsModel, configModel);
                item.fieldConfigModel = configModel;

                lineItems.add(item);
            }

            // Shared fields
            if (sharedFields.size() > 0) {
                // Same header pattern as the requested group, with the shared-fields title.
                LineItem headerItem = new LineItem(VIEW_TYPE_HEADER);
                headerItem.fieldValue = context.getString(R.string.contacts_shared_my_profile_fields, userModel.getData().getUser().getFirstName() + " " + userModel.getData().getUser().getLastName());
                lineItems.add(headerItem);
            }

            for (UserProfileFieldValue fieldValue : sharedFields) {
                UserProfileFieldConfigModel configModel = AppHelper.getConfigModel(contactDetailsModel, fieldValue);

                // The order of these three blocks sets the display order: requested first, then
                // shared, then not shared.
                LineItem item = new LineItem(VIEW_TYPE_SHARED);
                item.fieldValue = AppHelper.getProfileFieldValue(contactDetailsModel, configModel);
                item.sharedStatus = AppHelper.getProfileSharedStatus(contactDetailsModel, configModel);
                item.fieldConfigModel = configModel;

                lineItems.add(item);
            }

            // Not shared fields
            if (notSharedFields.size() > 0) {
                // The not-shared group is the one built from values with status NONE.
                LineItem headerItem = new LineItem(VIEW_TYPE_HEADER);
                headerItem.fieldValue = context.getString(R.string.contacts_shared_not_shared, userModel.getData().getUser().getFirstName() + " " + userModel.getData().getUser().getLastName());
                lineItems.add(headerItem);
            }

            for (UserProfileFieldValue fieldValue : notSharedFields) {
                UserProfileFieldConfigModel configModel = AppHelper.getConfigModel(contactDetailsModel, fieldValue);

                LineItem item = new LineItem(VIEW_TYPE_NOT_SHARED);
                item.fieldValue = AppHelper.getProfileFieldValue(contactDetailsModel, configModel);
                item.sharedStatus = AppHelper.getProfileSharedStatus(contactDetailsModel, configModel);
                item.fieldConfigModel = configModel;

                lineItems.add(item);
            }
        }
    }


    /**
     * Public Classes
     **/

    public class LineItem {
        /**
         * Package-private fields written directly by createLineItems; only viewType is set through
         * the constructor.
         */
        int viewType;
        /**
         * Section title for headers and field value for field rows; it may be null or empty, which
         * field rows show as an empty string.
         */
        String fieldValue;
        UserProfileFieldSharedStatusEnum sharedStatus;
        UserProfileFieldConfigModel fieldConfigModel;

        public LineItem(int type) {
            viewType = type;
        }
    }


    /**
     * Common type so one adapter can return four holder kinds; it adds nothing to
     * RecyclerView.ViewHolder.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {

        @BindView(R.id.title)
        TextView headerTitle;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Inner rather than static, so its click handlers can reach the adapter's listener and
     * getItem.
     */
    public class RequestedProfileFieldViewHolder extends BaseViewHolder {

        @BindView(R.id.field_name)
        TextView fieldNameText;

        @BindView(R.id.field_value)
        TextView fieldValueText;

        @BindView(R.id.share)
        FButton shareButton;

        @BindView(R.id.dismiss)
        FButton dismissButton;

        public RequestedProfileFieldViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            // Handlers are attached once per holder and read the position at click time, so they
            // stay correct after the holder is rebound to another row.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        LineItem item = getItem(getAdapterPosition());
                        // Accepting a request asks for SHARED.
                        listener.shareField(item.fieldConfigModel.getId(), UserProfileFieldSharedStatusEnum.SHARED);
                    }
                }
            });

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        LineItem item = getItem(getAdapterPosition());
                        // Dismissing a request asks for NONE, the same status unshare sends.
                        listener.shareField(item.fieldConfigModel.getId(), UserProfileFieldSharedStatusEnum.NONE);
                    }
                }
            });
        }
    }

    public class SharedProfileFieldViewHolder extends BaseViewHolder {

        @BindView(R.id.field_name)
        TextView fieldNameText;

        @BindView(R.id.field_value)
        TextView fieldValueText;

        @BindView(R.id.unshare)
        FButton unshareButton;

        public SharedProfileFieldViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            unshareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        LineItem item = getItem(getAdapterPosition());
                        // Unsharing asks for NONE for this row's field id.
                        listener.shareField(item.fieldConfigModel.getId(), UserProfileFieldSharedStatusEnum.NONE);
                    }
                }
            });
        }
    }

    public class NotSharedProfileFieldViewHolder extends BaseViewHolder {

        @BindView(R.id.field_name)
        TextView fieldNameText;

        @BindView(R.id.field_value)
        TextView fieldValueText;

        @BindView(R.id.share)
        FButton shareButton;

        public NotSharedProfileFieldViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        LineItem item = getItem(getAdapterPosition());
                        // Sharing a not-shared field sends SHARED, as accepting a request does.
                        listener.shareField(item.fieldConfigModel.getId(), UserProfileFieldSharedStatusEnum.SHARED);
                    }
                }
            });
        }
    }

}
