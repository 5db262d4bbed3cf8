/*
 * Shows the VIP highlight feed: a banner pager above a paged RecyclerView of privilege cards, each
 * opening a detail screen. onResume resets the shared paging counters and runs LoadHightlight,
 * which fetches the total count and banners on the first page and then 20 rows per page. The
 * adapter's load-more callback advances the offset and runs the task again. Separately, onStart
 * connects a location client; once it connects, the fragment checks location settings and
 * permission and stores the device's coordinates in static fields, which later highlight requests
 * send along. onDetach clears the task's activity reference, the banner callback and the child
 * fragment manager.
 */
package com.lorvavo.tbb_vip.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.ImageSlidesFragmentAdapter;
import com.lorvavo.tbb_vip.adapter.PrivCardAdapter;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.OnLoadMoreListener;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;
import com.santalu.emptyview.EmptyView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class VIPHightlight extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener{

    /**
     * Paging state is static, so all instances share it: start is the offset of the next page,
     * items is the page size, total is the server's count and total_item is how many rows have
     * been requested so far.
     */
    static int start = 0;
    static int items = 20;
    static int total = 0 ;
    static int total_item = 0 ;
    private RecyclerView mRecyclerView;
    private PrivCardAdapter c_adapter;
    ArrayList<HashMap<String, String>> PrivPinList;
    int RecyclerViewItemPosition;
    LoadHightlight hightlightTask = null;
    Context ctx;
    View rootView ;
    ViewPager mViewPager ;
    String acc ;
    private Handler handlerBanner;
    ArrayList<HashMap<String, String>> bannerList = null ;
    boolean stopSliding = false;
    FragmentActivity act;
    EmptyView layoutContentContainer;
    ListView listv_vip_hightlight ;
    private Runnable animateViewPager;
    /**
     * Static coordinates sent with each highlight request; they stay 0.0 until a location fix sets
     * them, and they keep their value across instances.
     */
    static double latitude = 0.0;
    static double longitude = 0.0;
    FirebaseAnalytics mFirebaseAnalytics;
    private Location mCurrentLocation;
    /**
     * Request code passed with the fine-location permission request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    public static boolean mLocationPermissionGranted;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;
    /**
     * Static handler shared by every instance; onDetach removes the animateViewPager callback from
     * it.
     */
    public static final Handler handler = new Handler();
    private static final long ANIM_VIEWPAGER_DELAY = 7000;
    /**
     * Update request timing: updates are wanted every 10 s, but they may arrive as often as every
     * 5 s.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_highlight_vip, container, false);
        act = getActivity();
        ctx = getContext();
        acc = Member_model.getAccountNum(ctx);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        findViewById();
        return rootView ;
    }


    private void findViewById() {
        mViewPager = rootView.findViewById(R.id.banner);
        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        layoutContentContainer =(EmptyView) rootView.findViewById(R.id.layout_content_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        hightlightTask = new LoadHightlight(act);
        // A new task runs on every resume and builds the list again from the first page.
        start = 0;
        total_item = 0;
        hightlightTask.execute();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the updates that getDeviceLocation may have requested; the connection check
        // keeps the call off a client that is not connected.
        if(mGoogleApiClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,VIPHightlight.this);
        }
    }
    private class LoadHightlight extends AsyncTask<String, Void, ArrayList<String>> {
        //reference to the host activity
        private Activity activity;
        //constructor that requires an Activity as a parameter
        private LoadHightlight(Activity activity) {
            //set the globals values to the ones passed in when instantiated,
            onAttach(activity);
        }
        //method to set our global references
        private void onAttach(Activity activity) {
            this.activity = activity;
        }
        //method to blank out our global references to avoid memory leaks
        private void onDetach() {
            activity = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Only the first page of a cycle fetches the total and the banners, and onResume sets
            // start back to 0 each time.
            if(start == 0){
                total = vipNewModel.getTotalHighlight();
                bannerList = vipNewModel.getBanner();
            }
            // Example with total 45: total_item becomes 20, then 40, then 60 over three loads.
            // With total 10 it is set to 10 once, and total_item < total then fails, so no second
            // page is requested.
            if(total < items){
                total_item = total;
            }else{
                total_item += items;
            }
            // When start has reached total, nothing is fetched and PrivPinList keeps its previous
            // value.
            if(start < total){
                PrivPinList = vipNewModel.getHilight(items,start,acc,latitude,longitude);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            // A null activity means the fragment is detached, so the views are left alone.
            if(getActivity() == null){
                return;
            }
            // A null list, with no rows ever fetched, shows the error state.
            if(PrivPinList != null){

                setCardView();
                c_adapter.notifyDataSetChanged();
                layoutContentContainer.showContent();
            }else{
                layoutContentContainer.showError();
            }
        }
    }



    private void setCardView() {


        // Only the first page builds the banner adapter, the card adapter and both listeners, so
        // later pages do not add a second touch listener; for them only notifyDataSetChanged runs.
        if(start == 0){
            if (bannerList != null) mViewPager.setAdapter(new ImageSlidesFragmentAdapter(act, bannerList));

            c_adapter = new PrivCardAdapter(mRecyclerView,act,PrivPinList);
            mRecyclerView.setAdapter(c_adapter);
            c_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // With total 45: after the first page total_item is 20, so start becomes 20;
                    // after the second, start becomes 40; after the third, total_item is 60, which
                    // is not below 45, and the completion toast shows.
                    if (total_item < total) {
                        Toast.makeText(act, "Loading ...", Toast.LENGTH_SHORT).show();
                        start = total_item;
                        new LoadHightlight(act).execute();
                    }else{
                        // The completion toast appears only when the feed had more than one page.
                        if(total > items){
                            Toast.makeText(act, "Loading data completed ", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });

            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
            {
                // This detector returns true only for a single tap, so drags and flings over a
                // card don't count as clicks.
                GestureDetector gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {

                    @Override public boolean onSingleTapUp(MotionEvent motionEvent) { return true; }

                });
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
                {
                    // Finds the card under the touch point; touches between cards give null and
                    // are ignored.
                    rootView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if(rootView != null && gestureDetector.onTouchEvent(motionEvent))
                    {
                        // The adapter position indexes PrivPinList directly, so this assumes the
                        // adapter's rows and PrivPinList stay in the same order.
                        RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(rootView);
                        String vip_id = PrivPinList.get(RecyclerViewItemPosition).get("vip_id");
                        String cnt_type = PrivPinList.get(RecyclerViewItemPosition).get("cnt_type");
                        Bundle arguments = new Bundle();
                        arguments.putString("vip_id",vip_id);
                        arguments.putString("status_page","vip");
                        String campaign_type = PrivPinList.get(RecyclerViewItemPosition).get("campaign_type");

                        Fragment fragment ;
                        // Reward cards open RewardDetail with campaign_type stored under
                        // "reward_type"; every other card opens VipDetail with it under
                        // "campaign_type".
                        if(cnt_type.equals("reward")){
                            arguments.putString("reward_type",campaign_type);
                            fragment = new RewardDetail();
                        }else{
                            arguments.putString("campaign_type",campaign_type);
                            fragment = new VipDetail();
                        }
                        fragment.setArguments(arguments);
                        // Requires the host context to be an AppCompatActivity; otherwise the cast
                        // throws ClassCastException.
                        FragmentTransaction transaction = ((AppCompatActivity)ctx)
                                .getSupportFragmentManager()
                                .beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_left, 0, 0, R.anim.exit_to_left);
                        // Replaces the R.id.content container and adds the change to the back
                        // stack under "myFrag", so Back returns to this list.
                        transaction .replace(R.id.content, fragment)
                                .addToBackStack("myFrag")
                                .commit();

                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, vip_id, Constant.LOG_CLICK_CONTENT_VIP);
                        return true;
                    }
                    // Returning false leaves scrolling and other gestures to the RecyclerView.
                    return false;
                }

                @Override public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {}

                @Override public void onRequestDisallowInterceptTouchEvent(boolean b) {}

            });
        }
    }



    private void getDeviceLocation() {
        int permissionCheckFine = ContextCompat.checkSelfPermission(act, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the fine-location permission, the permission is requested and no coordinates are
        // read on this pass.
        if (permissionCheckFine != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is sent only from the dialog's OK button, hence
            // the return.
            if(ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION) ){
                showMessageOKCancel("You need to allow access to Locations",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLocationPermission();
                    }
                });
                return;
            }
            requestLocationPermission();
        }else{
            mLocationPermissionGranted = true;
            // The last known location can be null, for example with no recent fix; in that case
            // updates are requested instead.
            mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude();
                // The coordinates are also copied into Constant.CUR_LATITUDE and CUR_LONGITUDE.
                Constant.CUR_LATITUDE = latitude;
                longitude = mCurrentLocation.getLongitude();
                Constant.CUR_LONGITUDE = longitude;
            }else{
                // Updates use mLocationRequest's timing and are delivered to this fragment's
                // onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest,  this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        buildGoogleApiClient();
        // connect() returns before the client is connected, so the onResume load can run before
        // onConnected, using coordinates from an earlier fix or 0.0.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // With location turned off, the dialog's OK opens the system location settings, and no
        // location is read on this connection.
        if(isLocationEnabled(act)){
            getDeviceLocation();
        }else{
            showMessageOKCancel("You need to allow access to Locations", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                }
            });
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Receives the requested updates; the body is empty, so the stored coordinates come only from
     * getLastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Only a positive "OK" button is set, so dismissing the dialog takes no action.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);

    }





    /**
     * From KITKAT on, the LOCATION_MODE setting decides; before that, any non-empty list of
     * allowed providers counts as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                // A missing LOCATION_MODE setting is treated as location being off.
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }else{
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Runs on every onStart, so each start gets a new client and a new request configuration. onStop
     * disconnects the client.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(act)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }


    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy asks the client for the most precise fix it can give.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }



    @Override
    public void onDetach() {
        super.onDetach();

        //use the new onDetach method on your AsyncTasks to blank out global accessible variables
        if (hightlightTask!= null) {
            // Drops the activity reference held by the task from the latest onResume.
            hightlightTask.onDetach();
        }

        // Removes any pending banner animation runnable from the static handler.
        handler.removeCallbacks(animateViewPager);

        try {
            // Sets the support Fragment's private mChildFragmentManager field to null through
            // reflection, so a later attach does not reuse the old child manager.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException  | IllegalAccessException e) {
            // If the field is missing or can't be set, the failure is rethrown as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

}
