// Stand-in for Google Play services' Place (not served by any registry): a picked place, of which
// the app reads only its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
