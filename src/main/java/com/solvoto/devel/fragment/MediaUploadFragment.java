/*
 * Adds an upload progress display to MediaFragment. updateMediaProgress shows the layout and sets
 * the percentage, file name and capture time, and clearLastAddedMessageId hides it again. The four
 * views are bound by Butter Knife: a subclass assigns unbinder, and onDestroyView releases it. The
 * instance is retained across configuration changes, and fileData is saved and restored with the
 * state.
 */
package com.solvoto.devel.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.utils.DateUtils;

public abstract class MediaUploadFragment extends MediaFragment {
    protected Unbinder unbinder;
    protected int bookId;
    protected int addedMessageId;
    protected CountingFileData fileData;
    @BindView(R.id.media_loading_layout)
    RelativeLayout mediaLoadingLayout;
    @BindView(R.id.upload_name)
    TextView uploadNameText;
    @BindView(R.id.upload_timestamp)
    TextView uploadTimestampText;
    @BindView(R.id.upload_progress)
    ProgressBar uploadProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Repeats the restore done in MediaFragment.onCreate and adds the saved progress data.
        if(savedInstanceState != null) {
            fileData = savedInstanceState.getParcelable("fileCountingData");
            attachmentPath = savedInstanceState.getString("attachmentPath");
            fileUri = savedInstanceState.getParcelable("uriData");
        }
        this.setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileCountingData", fileData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A subclass must have assigned unbinder when binding the views, before the view is
        // destroyed.
        unbinder.unbind();
    }

    protected void clearLastAddedMessageId() {
        addedMessageId = 0;
        uploadProgress.setIndeterminate(false);
        mediaLoadingLayout.setVisibility(View.GONE);
    }

    protected void updateMediaProgress(CountingFileData data) {
        // Skips updates once the fragment is not attached, since getString and the view updates
        // need an attached fragment.
        if(!isAdded() || isDetached()) {
            return;
        }

        mediaLoadingLayout.setVisibility(View.VISIBLE);
        // The int cast truncates: 50 of 200 gives 25, and 199 of 200 gives 99. So 100 is reached
        // only when progress equals total.
        float result = ((float)data.getProgress()/(float) data.getTotal());
        int finalProgress = (int) (result * 100);
        uploadTimestampText.setText(DateUtils.getDate(timestamp, "h:mm a"));
        uploadNameText.setText(getString(R.string.media_footer_upload, data.getFilename(), finalProgress));
        uploadProgress.setProgress(finalProgress);
        // At 100 the bar switches to indeterminate until clearLastAddedMessageId resets it, and
        // fileData is dropped so it is not saved or restored.
        if(finalProgress == 100) {
            uploadProgress.setIndeterminate(true);
            fileData = null;
        }
    }

    /**
     * Tints both bar drawables white and starts hidden. The views must already be bound when
     * onViewCreated calls this.
     */
    private void setView() {
        uploadProgress.getProgressDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white), PorterDuff.Mode.SRC_IN);
        uploadProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.color_white), PorterDuff.Mode.SRC_IN);
        mediaLoadingLayout.setVisibility(View.GONE);
    }
}
