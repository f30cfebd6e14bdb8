/*
 * Shows one position on a map. getInstance packs the coordinates and labels into the fragment
 * arguments, and onCreateView asks the map fragment inside the layout for its map. Once the map is
 * ready, onMapReady places a titled marker at the position and moves the camera there.
 */
package com.norbetix.polycab.employee.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetix.xmw.customcomponents.XMWFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.polycab.employee.R;

public class RouteMap extends XMWFragment implements OnMapReadyCallback {
    MapView mapView;
    GoogleMap googleMap;

   /**
    * Every value is stored as a string, so the coordinates are parsed only once the map is ready.
    */
   public static XMWFragment getInstance(String latitude,String longitude,String  location,String  date,String  vehicle_no){
        XMWFragment fragment = new RouteMap();
        Bundle bundle = new Bundle();
        bundle.putString("Latitude",latitude);
        bundle.putString("Longitude",longitude);
        bundle.putString("Location",location);
        bundle.putString("Date",date);
        bundle.putString("Vehicle_No",vehicle_no);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), parent,false);
        getViews();
        setHasOptionsMenu(true);
        return view;
    }

    public int getLayoutResourceId() {
        return R.layout.route_map;
    }

    public void getViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously through onMapReady on this fragment.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
this.googleMap = googleMap;
        String latitude = getArguments().getString("Latitude");
        String longitude = getArguments().getString("Longitude");
        String location = getArguments().getString("Location");
        String date = getArguments().getString("Date");
        String vehicle_no = getArguments().getString("Vehicle_No");

        // Both coordinate strings must be decimal numbers. A null or non-numeric value makes
        // parseDouble throw.
        LatLng position = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(position);
        markerOptions.title(location);

        this.googleMap.addMarker(markerOptions);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));

        // The camera first jumps to the marker and then animates to zoom level 11.
        this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
    }
}
