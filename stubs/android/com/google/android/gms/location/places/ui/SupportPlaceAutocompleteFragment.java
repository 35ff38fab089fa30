// Stand-in for Google Play services' SupportPlaceAutocompleteFragment (not served by any
// registry): a plain support Fragment whose view holds the search input, with the id the app looks
// up (R.id.place_autocomplete_search_input, which the app's resources must declare; the input sits
// in a frame because a layout's <fragment> tag gives the fragment's root view its own id). There is no
// places service: the action key on input "latitude,longitude" picks that point; other text
// reports onError.
package com.google.android.gms.location.places.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class SupportPlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EditText input = new EditText(inflater.getContext());
        input.setId(getResources().getIdentifier("place_autocomplete_search_input", "id",
                inflater.getContext().getPackageName()));
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                selectPlace(view.getText().toString());
                return true;
            }
        });
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(input);
        return root;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void selectPlace(String text) {
        if (listener == null) {
            return;
        }
        final LatLng latLng;
        try {
            String[] parts = text.split(",");
            latLng = new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
        } catch (RuntimeException e) {
            listener.onError(new Status(13, "No place found for: " + text));
            return;
        }
        listener.onPlaceSelected(new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        });
    }
}
