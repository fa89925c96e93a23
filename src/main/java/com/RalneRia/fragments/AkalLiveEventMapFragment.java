/*
 * Shows one event on a map. onViewCreated sets the header from the event name and asks the child
 * SupportMapFragment for its map. onMapReady then reads the coordinates from the arguments, using
 * a fixed fallback point when they are missing or unparsable. It places the camera and a marker
 * titled with the location, and turns on the my-location layer only when a location permission is
 * granted.
 */
package com.RalneRia.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.RalneRia.R;
import com.RalneRia.activities.AkalLiveHomeScreen;
import com.RalneRia.utils.CommonFunctions;
import com.RalneRia.utils.CommonParam;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class AkalLiveEventMapFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener {
    private GoogleMap mMap;
    private ImageView imgBackBtn;
    private TextView tvHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_akal_live_event_map, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        imgBackBtn = view.findViewById(R.id.imgBackBtn);
        tvHeader = view.findViewById(R.id.tvHeader);
        tvHeader.setText(getArguments().getString(CommonParam.EVENT_NAME) != null &&
                !getArguments().getString(CommonParam.EVENT_NAME).isEmpty() ?
                getArguments().getString(CommonParam.EVENT_NAME) :
                "");
        // The layout must hold a SupportMapFragment with id map, or this cast fails or mapFragment
        // is null. getMapAsync later calls onMapReady with the ready map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        imgBackBtn.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng eventPoint = null;
        try {

            // Both strings must be present and non-empty; with either one missing, the fixed
            // fallback point is used.
            if (getArguments().getString(CommonParam.EVENT_LATT) != null &&
                    !getArguments().getString(CommonParam.EVENT_LATT).isEmpty() &&
                    getArguments().getString(CommonParam.EVENT_LONG) != null &&
                    !getArguments().getString(CommonParam.EVENT_LONG).isEmpty()) {

                // Double.valueOf parses text such as "12.5", and it throws NumberFormatException
                // for text that is not a number, which the catch below handles.
                double latitude = Double.valueOf(getArguments().getString(CommonParam.EVENT_LATT));
                double longitude = Double.valueOf(getArguments().getString(CommonParam.EVENT_LONG));

                eventPoint = new LatLng(latitude, longitude);

            } else {
                eventPoint = new LatLng(-33.867, 151.206);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unparsable coordinates fall back to the default location.
            eventPoint = new LatLng(-33.867, 151.206);
        }

        mMap = googleMap;
        // Either fine or coarse permission is enough. Without both, the my-location layer stays
        // off, since setMyLocationEnabled would throw SecurityException; the event is still shown.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            CommonFunctions.showErrorDialog(getActivity(), "Please Allow the Access Location permission from setting");
        } else {
            mMap.setMyLocationEnabled(true);
        }
        // Zoom 13 centres the camera on the event point, and moveCamera jumps there without
        // animating.
        CameraUpdate center =
                CameraUpdateFactory.newLatLngZoom(eventPoint, 13);
        mMap.moveCamera(center);
        // A null location gives an empty marker title; an empty string stays empty.
        mMap.addMarker(new MarkerOptions()
                .title(getArguments().getString(CommonParam.EVENT_LOCATION) != null ?
                        getArguments().getString(CommonParam.EVENT_LOCATION) : "")
                .position(eventPoint));
    }

    @Override
    public void onClick(View view) {
        // Only the back button has this listener, so every click here returns to the previous
        // fragment.
        AkalLiveHomeScreen.GotoPreviousFragment();
    }
}
