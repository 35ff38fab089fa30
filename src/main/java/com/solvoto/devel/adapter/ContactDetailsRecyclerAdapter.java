/*
 * Turns a contact's profile into a flat list of header and field rows. createLineItems builds the
 * list once, from the profile config and the value and share status that AppHelper reads for each
 * field. Each LineItem keeps its view type, so onCreateViewHolder and onBindViewHolder only read
 * what the build decided. Header text and request buttons take the background colour of the given
 * book. A tap on a request button hands the field's config id to the RequestFieldListener; the
 * adapter does not change its rows afterwards.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.UserProfileSectionConfigModel;
import com.solvoto.devel.model.contact.ContactDetailsModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.UserProfileFieldAccessEnum;
import com.solvoto.devel.model.user.UserProfileFieldConfigModel;
import com.solvoto.devel.model.user.UserProfileFieldSharedStatusEnum;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's profile fields, section by section in the order of the profile config. A public or
 * shared field shows its value (left out when it has none); a private field not shared with the
 * viewer shows a request button, or "requested" once asked. Rows are built once, in the
 * constructor; the caller builds a new adapter after a request.
 */
public class ContactDetailsRecyclerAdapter extends RecyclerView.Adapter<ContactDetailsRecyclerAdapter.BaseViewHolder> {

    /**
     * Used only within this adapter; any type other than VIEW_TYPE_HEADER gets the field layout.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_FIELD = 1;

    private Context context;
    private List<LineItem> lineItems;
    private RequestFieldListener listener;
    /**
     * Background colour of the book passed in, not of the last viewed book. It tints header text
     * and request buttons.
     */
    private int lightColor;

    public interface RequestFieldListener {
        void requestField(int requestedFieldId);
    }

    public ContactDetailsRecyclerAdapter(Context context, int bookId, ContactDetailsModel model) {
        this.context = context;
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();

        // Runs after context is set, because the requested label is read from the context's
        // strings.
        createLineItems(model);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_details_field_item, parent, false);
            return new FieldViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem item = lineItems.get(position);

        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(item.text);
            headerViewHolder.titleText.setTextColor(lightColor);
        } else if (holder instanceof FieldViewHolder) {
            FieldViewHolder fieldViewHolder = (FieldViewHolder) holder;
            fieldViewHolder.fieldNameText.setText(item.fieldConfigModel.getName());

            // Both views get their visibility on every bind, since a recycled holder may still
            // show the other state. A request row has no text, so its value view is hidden rather
            // than left blank.
            if (item.canRequest) {
                fieldViewHolder.fieldValueText.setVisibility(View.GONE);
                fieldViewHolder.requestButton.setVisibility(View.VISIBLE);
                fieldViewHolder.requestButton.setButtonColor(lightColor);
            } else {
                fieldViewHolder.fieldValueText.setVisibility(View.VISIBLE);
                fieldViewHolder.fieldValueText.setText(item.text);
                fieldViewHolder.requestButton.setVisibility(View.GONE);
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

    public void setListener(RequestFieldListener listener) {
        this.listener = listener;
    }

    private void createLineItems(ContactDetailsModel model) {
        // Starts empty, so a model missing any of the parts checked below gives an adapter with no
        // rows.
        lineItems = new ArrayList<>();

        // Without field values nothing is shown, not even the request buttons of private fields.
        if (model.getProfileFieldValues() == null || model.getProfileConfigHashModel() == null
                || model.getProfileConfigHashModel().getData() == null
                || model.getProfileConfigHashModel().getData().getSections() == null) {
            return;
        }

        for (UserProfileSectionConfigModel section : model.getProfileConfigHashModel().getData().getSections()) {
            // Fields are gathered per section first, so the header is added only when the section
            // ends up with at least one row.
            List<LineItem> sectionItems = new ArrayList<>();

            if (section.getFields() != null) {
                for (UserProfileFieldConfigModel fieldConfigModel : section.getFields()) {
                    LineItem item = new LineItem(VIEW_TYPE_FIELD);
                    item.fieldConfigModel = fieldConfigModel;

                    UserProfileFieldSharedStatusEnum status = AppHelper.getProfileSharedStatus(model, fieldConfigModel);
                    // Example: a PRIVATE field with status REQUESTED shows the requested label as
                    // its value. A PRIVATE field in any status other than SHARED or REQUESTED gets
                    // the button. A shared or non-private field shows its value.
                    if (UserProfileFieldAccessEnum.PRIVATE == fieldConfigModel.getVisibility()
                            && UserProfileFieldSharedStatusEnum.SHARED != status) {
                        if (UserProfileFieldSharedStatusEnum.REQUESTED == status) {
                            item.text = context.getString(R.string.contacts_field_requested);
                        } else {
                            item.canRequest = true;
                        }
                    } else {
                        item.text = AppHelper.getProfileFieldValue(model, fieldConfigModel);
                        // An empty value drops the field entirely, so a section whose fields are
                        // all empty loses its header too.
                        if (TextUtils.isEmpty(item.text)) {
                            continue;
                        }
                    }
                    sectionItems.add(item);
                }
            }

            // A section shows only when it has a field row.
            if (sectionItems.size() > 0) {
                // A section with an empty header title still shows its fields, just without a
                // header row above them.
                if (!TextUtils.isEmpty(section.getHeader())) {
                    LineItem headerItem = new LineItem(VIEW_TYPE_HEADER);
                    headerItem.text = section.getHeader();
                    lineItems.add(headerItem);
                }
                lineItems.addAll(sectionItems);
            }
        }
    }

    /**
     * Header rows carry their title in text; field rows their config, and in text the value or
     * the requested label.
     */
    private static class LineItem {
        int viewType;
        String text;
        UserProfileFieldConfigModel fieldConfigModel;
        /**
         * False by default. It is set only for private fields that are neither shared nor
         * requested, and their text stays null.
         */
        boolean canRequest;

        LineItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        TextView titleText;

        HeaderViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
        }
    }

    public class FieldViewHolder extends BaseViewHolder {
        TextView fieldNameText;
        TextView fieldValueText;
        FButton requestButton;

        FieldViewHolder(View view) {
            super(view);
            fieldNameText = (TextView) view.findViewById(R.id.field_name);
            fieldValueText = (TextView) view.findViewById(R.id.field_value);
            requestButton = (FButton) view.findViewById(R.id.request);

            // The button is visible only on rows with canRequest, so the row at the tapped
            // position is always a field row with a config. NO_POSITION is skipped for rows that
            // were removed or have a change pending.
            requestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.requestField(lineItems.get(getAdapterPosition()).fieldConfigModel.getId());
                    }
                }
            });
        }
    }
}
