/*
 * Shows a paged list of privilege search results in a RecyclerView, with category and sort
 * spinners above it, and uses the device location from the Google Play services fused provider.
 * onCreateView reads the search arguments, binds the views, and then runs LoadFilter (spinner
 * data) and LoadSearchRes (first page) at the same time. onStart builds and connects a new
 * GoogleApiClient, and onConnected then walks through the location-settings and permission
 * prompts. The latitude and longitude it gets are kept in static fields and passed to later
 * searches. Paging state lives in the static fields start, total and total_item, which each search
 * task reads and updates and which the load-more callback advances.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.adapter.PrivCardAdapter;
import com.lorvavo.tbb_vip.init.CheckNetworkConnection;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.OnLoadMoreListener;
import com.lorvavo.tbb_vip.model.Member_model;
import com.lorvavo.tbb_vip.model.initModel;
import com.lorvavo.tbb_vip.model.vipNewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class PrivSearchList extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Location updates are requested every 10000 ms, and the fastest interval is half that, 5000
     * ms.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private Location mCurrentLocation;

    LocationRequest mLocationRequest;
    /**
     * Request code passed with the permission request; the activity receives the result.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    /**
     * Only ever set to true in this class, once getDeviceLocation finds the fine-location
     * permission granted.
     */
    public static boolean mLocationPermissionGranted;
    /** The location settings prompt has its own flag, so the permission is still asked after it. */
    boolean isAskLocationSettings;

    /**
     * Holds the rows currently given to the adapter, one map per privilege with keys such as
     * priv_id and priv_campaign_type. It is replaced by each load's result when that result is
     * non-null.
     */
    ArrayList<HashMap<String, String>> search_list = null;
    ArrayList<HashMap<String, String>> tmp_search_list = null;
    /**
     * Filter rows use the keys f_cat_id and f_cat_name, and sort rows use order_name and order_by.
     * LoadFilter replaces both lists in the background, and they may become null.
     */
    ArrayList<HashMap<String, String>> FilterCatList = new ArrayList<>();
    ArrayList<HashMap<String, String>> SortList = new ArrayList<>();
    /**
     * Shared by both spinners; each setup method assigns a new adapter to it in turn.
     */
    ArrayAdapter<String> adapter_spn;

    /**
     * Page size used by every search request.
     */
    static int items = 20;
    /**
     * Paging state is static, so it is shared by every instance. start is the offset of the page
     * being fetched, total is the server count fetched when start is 0, and total_item is the
     * number of rows requested so far.
     */
    static int start;
    static int total;
    static int total_item;
    /**
     * Stay 0.0 until a last-known location is read, and they keep their values across fragment
     * instances.
     */
    static double latitude;
    static double longitude;

    /**
     * Selected spinner positions, seeded from Constant so the last choice is restored when the
     * fragment is created again.
     */
    int sort_pos = 0;
    int fc_pos = 0;

    /**
     * Adapter position of the row that was last tapped, set by the touch listener in setCardView.
     */
    int RecyclerViewItemPosition;
    private static final int DEFAULT_ZOOM = 14;

    private RecyclerView mRecyclerView;
    private PrivCardAdapter c_adapter;
    private SupportMapFragment fragment;

    //Location provider
    GoogleApiClient mGoogleApiClient;

    Context con_v;
    Activity act;

    /**
     * fl_id, fl_type, l_type and txt_keyword come from the arguments; fc_id and sort_type come
     * from the values saved in Constant.
     */
    String fl_id;
    String fl_type;
    String fc_id;
    String txt_keyword;
    String sort_type;
    String l_type;

    /**
     * Holds the inflated root at first, but the RecyclerView touch listener later overwrites it
     * with the child under the touch.
     */
    View rootView;
    ProgressBar pgb_list;
    TextView txt_nosearch;
    FrameLayout frameLayout;
    TextView textv_title_vip;

    Spinner spn_prov;
    Spinner spn_sort;
    private GoogleMap mMap;
    LinearLayout li_tab_search;
    Button btn_priv_list;
    Button btn_priv_map;
    /**
     * Only the task started by sendRequest is kept here; load-more tasks are started without a
     * reference.
     */
    LoadSearchRes Task;
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Inflates the layout, resets the one-time location prompt flags, reads the search arguments
     * and starts both background loads. getArguments must return a bundle, because its getString
     * calls are made without a null check.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_listview, container, false);
        con_v = rootView.getContext();
        act = getActivity();
        // Clearing both flags lets the permission prompt and the settings prompt each appear once
        // more for this new view.
        Constant.IS_ASK_LOCATION = false;
        isAskLocationSettings = false;

        Bundle bundle = this.getArguments();
        fl_id = bundle.getString("fl_id");
        fl_type = bundle.getString("fl_type");
        l_type = bundle.getString("l_type");
        // Category and sort come from Constant rather than the bundle, so a choice made in the
        // spinners carries over to the next search fragment.
        fc_id = Constant.CUR_S_CAT_ID;
        fc_pos = Constant.CUR_S_POS_CAT;
        sort_pos = Constant.CUR_S_POS_SORT;
        txt_keyword = bundle.getString("txt_keyword");
        sort_type = Constant.CUR_S_SORT_ID;
        findViewById(rootView);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(con_v);

        total_item = 0;

        // LoadFilter and the first search run at the same time, so the first page is fetched with
        // the saved fc_id and sort_type before the spinners are filled.
        new LoadFilter(act).execute();
        sendRequest();

        return rootView;
    }

    /**
     * Runs a fresh search from offset 0 whenever the fragment is already visible and becomes
     * visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && isVisibleToUser) {
            sendRequest();
            _hasLoadedOnce = true;
        }
    }

    /**
     * Stops fused updates; this fragment is registered as their listener only when
     * getDeviceLocation found no last location. The client exists here because onStart builds it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * On the first start the connection is still pending, so onConnected handles the lookup; this
     * branch covers resumes while the client is already connected.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mGoogleApiClient.isConnected()) {
            getDeviceLocation();
        }
    }

    private boolean _hasLoadedOnce = false;

    /**
     * Hides the search tab bar and disconnects; the next onStart replaces the client with a new
     * one.
     */
    @Override
    public void onStop() {
        super.onStop();
        li_tab_search.setVisibility(View.GONE);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new client and location request are built on every start, replacing the one that
        // onStop disconnected.
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    /**
     * Empty, so fixes delivered by requested updates are not stored; coordinates come only from
     * getLastLocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * If location services are off, a dialog offers the system location settings. Pressing OK sets
     * isAskLocationSettings, so the reconnect after returning does not show the dialog again. If
     * services are on, it goes straight to getDeviceLocation.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if(isLocationEnabled(act)) {
            getDeviceLocation();
        } else {
            if(!isAskLocationSettings) {
                showMessageOKCancel("You need to allow access to Locations", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isAskLocationSettings = true;
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Asks for the fine-location permission at most once while Constant.IS_ASK_LOCATION is false,
     * showing a rationale dialog first when Android says one is due. With the permission granted,
     * it reads the last known location and copies it to the static fields, to Constant, and to the
     * "latlong" preferences. If there is no last location, it requests high-accuracy updates
     * instead.
     */
    private void getDeviceLocation() {
        if (ContextCompat.checkSelfPermission(act,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                // The global flag is set only when OK is pressed, so dismissing the dialog another
                // way lets it appear again on the next call.
                if(!Constant.IS_ASK_LOCATION) {
                    showMessageOKCancel("You need to allow access to Locations", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Constant.IS_ASK_LOCATION = true;
                            requestLocationPermission();
                        }
                    });
                }
            } else {
                if(!Constant.IS_ASK_LOCATION) {
                    Constant.IS_ASK_LOCATION = true;
                    requestLocationPermission();
                }
            }
        } else {
            mLocationPermissionGranted = true;
            mCurrentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);

            if(mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude();
                Constant.CUR_LATITUDE = latitude;
                longitude = mCurrentLocation.getLongitude();
                Constant.CUR_LONGITUDE = longitude;

                // Coordinates are narrowed from double to float, keeping about seven significant
                // digits, so stored values are close to the doubles but not equal to them.
                SharedPreferences preferences = con_v.getSharedPreferences("latlong", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putFloat(Constant.LATITUDE, (float) latitude);
                edit.putFloat(Constant.LONGITUDE, (float) longitude);
                // commit writes synchronously on the calling thread, and its boolean result is not
                // checked.
                edit.commit();
            } else {
                //start location update
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    /**
     * Builds a dialog with a single OK button; the listener runs only on OK.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /** Requests the fine location permission. */
    public void requestLocationPermission() {
        // Uses the hosting activity, so the result goes to the activity's
        // onRequestPermissionsResult with code 100, not to this fragment.
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION
        }, REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * Registers this fragment for connection callbacks and failures with the LocationServices API
     * only. It must run before connect, which is why onStart calls it first.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(act)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /**
     * The request is used only when getLastLocation returns null.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * On KitKat and later, location counts as on for any mode other than LOCATION_MODE_OFF, and a
     * missing setting counts as off. On older versions, location counts as on if the list of
     * allowed providers is non-empty.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Binds views, marks the list tab as active, and wires the map tab. This must run before any
     * search task, because the tasks use pgb_list, txt_nosearch and mRecyclerView.
     */
    private void findViewById(View v) {
        pgb_list = v.findViewById(R.id.pgb_priv);
        txt_nosearch = v.findViewById(R.id.txt_nosearch);
        textv_title_vip = v.findViewById(R.id.textv_title_vip);
        frameLayout = v.findViewById(R.id.content_normal);

        spn_prov = v.findViewById(R.id.spin_prov);
        spn_prov.setBackground(getResources().getDrawable(R.drawable.spinner_cat));

        spn_sort = v.findViewById(R.id.spin_sort);

        //Create list view
        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(con_v));

        li_tab_search = v.findViewById(R.id.li_tabs_priv_search);
        btn_priv_list = v.findViewById(R.id.btn_priv_list);
        btn_priv_map = v.findViewById(R.id.btn_priv_map);

        li_tab_search.setVisibility(View.VISIBLE);
        btn_priv_list.setTextColor(getResources().getColor(R.color.white));
        btn_priv_list.setBackground(getResources().getDrawable(R.drawable.btn_history_privilege_active));
        // The same asset font is used for both tab buttons.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
        btn_priv_list.setTypeface(font);
        btn_priv_map.setTypeface(font);
        // Opens PrivSearchMap with the current search state. Unlike this fragment, the map
        // receives fc_id and sort_type in its arguments. The cast requires the inflated view's
        // context to be an AppCompatActivity.
        btn_priv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("fl_id", fl_id);
                bundle.putString("fl_type", fl_type);
                bundle.putString("fc_id", fc_id);
                bundle.putString("sort_type", sort_type);
                bundle.putString("txt_keyword", txt_keyword);
                bundle.putString("l_type", l_type);

                Fragment search_map = new PrivSearchMap();
                search_map.setArguments(bundle);
                FragmentTransaction transaction = ((AppCompatActivity) con_v).getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_fr_top, 0, 0, R.anim.slide_down_out);
                transaction.replace(R.id.content, search_map).addToBackStack("myFrag").commit();
            }
        });
    }

    /**
     * Resets paging to the first page and starts a new search task, or shows the no-internet alert
     * instead. It is used for the first load, when the fragment becomes visible, and when a
     * spinner changes.
     */
    private void sendRequest() {
        if(CheckNetworkConnection.isConnectionAvailable(act)) {
            start = 0;
            total_item = 0;
            pgb_list.setVisibility(View.VISIBLE);
            Task = new LoadSearchRes();
            Task.execute();
        } else {
            initModel.showAlertDialog(getResources().getString(R.string.no_internet_connection), true, act);
        }
    }

    /**
     * Does work only for the first page (start 0). It creates a new adapter over search_list and
     * adds the load-more and tap listeners; later pages are shown only by onPostExecute notifying
     * the adapter.
     */
    private void setCardView() {

        if(start == 0) {
            c_adapter = new PrivCardAdapter(mRecyclerView, act,search_list);
            mRecyclerView.setAdapter(c_adapter);

            c_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Example with total 45: the first load sets total_item to 20. Scrolling sets
                    // start to 20 and total_item to 40, then start to 40 and total_item to 60. At
                    // 60 the "completed" toast shows, because 45 is more than 20. If total is 20
                    // or fewer, no toast appears.
                    if (total_item < total) {
                        Toast.makeText(act, "Loading... ", Toast.LENGTH_SHORT).show();
                        start = total_item;
                        new LoadSearchRes().execute();
                    } else if (total > items) {
                        Toast.makeText(act, "Loading data completed ", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The gesture detector returns true only for a single tap, so scrolls pass through to
            // the list and only taps open a detail page.
            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                GestureDetector gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent motionEvent) {
                        return true;
                    }

                });
                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                    rootView = recyclerView.findChildViewUnder(e.getX(), e.getY());

                    // On a tap over an item, open its detail page
                    if ((rootView != null) && gestureDetector.onTouchEvent(e)) {
                        //Get clicked item position
                        RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(rootView);
                        // The adapter position is used as an index into search_list, so the list
                        // must match what the adapter is showing.
                        String priv_id = search_list.get(RecyclerViewItemPosition).get("priv_id");
                        String priv_campaign_type = search_list.get(RecyclerViewItemPosition).get("priv_campaign_type");

                        Fragment vip_detail = new VipDetail();
                        FragmentTransaction transaction = ((AppCompatActivity) con_v).getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);
                        Bundle bundle = new Bundle();
                        bundle.putString("vip_id", priv_id);
                        bundle.putString("status_page", "vip");
                        bundle.putString("campaign_type", priv_campaign_type);
                        vip_detail.setArguments(bundle);
                        transaction.replace(R.id.content, vip_detail).addToBackStack("myFrag").commit();

                        // Logs the selected privilege id to Firebase Analytics after the
                        // transaction is committed.
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, priv_id, Constant.LOG_CLICK_CONTENT_VIP);

                        return true;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean b) {

                }

            });
        }

    }

    /**
     * Builds parallel id and name arrays from FilterCatList, so spinner position i maps to
     * cat_id_arr[i]. It sets the saved position without animation. The listener ignores a
     * selection equal to fc_pos, so the initial selection callback does not start another search.
     * For example, with fc_pos at 2 the callback for 2 is ignored; picking 0 saves cat_id_arr[0]
     * and searches again.
     */
    private void setFilterSpinner() {
        if(FilterCatList != null) {
            int size = FilterCatList.size();
            final String cat_id_arr[] = new String[size];
            String cat_name_arr[] = new String[size];

            for (int i = 0; i < size; i++) {
                cat_id_arr[i] = FilterCatList.get(i).get("f_cat_id");
                cat_name_arr[i] = FilterCatList.get(i).get("f_cat_name");
            }

            if(size != 0) {
                // The item view creates the font from assets each time getView runs.
                adapter_spn = new ArrayAdapter<String>(con_v, R.layout.item_spinner, cat_name_arr) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) view).setTypeface(font);
                        ((TextView) view).setTextSize(14);
                        return view;
                    }
                };

                adapter_spn.setDropDownViewResource(R.layout.spinner_style);
                spn_prov.setAdapter(adapter_spn);
                spn_prov.setSelection(fc_pos, false);
                spn_prov.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (fc_pos != position) {
                                    fc_pos = position;
                                    Constant.CUR_S_POS_CAT = fc_pos;
                                    fc_id = cat_id_arr[fc_pos];
                                    Constant.CUR_S_CAT_ID = fc_id;

                                    // These resets are repeated inside sendRequest; the new
                                    // category is stored before the search reads fc_id.
                                    start = 0;
                                    total_item = 0;
                                    sendRequest();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
            }
        }
    }

    /**
     * Same scheme as the category spinner, mapping each order_name label to its order_by value,
     * saved in sort_type and Constant.
     */
    private void setSortSpinner() {
        if(SortList != null) {
            int size = SortList.size();
            final String s_typeArr[] = new String[size];
            String ss[] = new String[size];

            for (int i = 0; i < size; i++) {
                ss[i] = SortList.get(i).get("order_name");
                s_typeArr[i] = SortList.get(i).get("order_by");
            }

            if(size != 0) {
                adapter_spn = new ArrayAdapter<String>(con_v, R.layout.item_spinner, ss) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) view).setTypeface(font);
                        ((TextView) view).setTextSize(14);
                        return view;
                    }
                };
                adapter_spn.setDropDownViewResource(R.layout.spinner_style);
                spn_sort.setAdapter(adapter_spn);
                spn_sort.setSelection(sort_pos, false);
                spn_sort.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (sort_pos != position) {
                                    sort_pos = position;
                                    Constant.CUR_S_POS_SORT = sort_pos;
                                    sort_type = s_typeArr[sort_pos];
                                    Constant.CUR_S_SORT_ID = sort_type;

                                    start = 0;
                                    total_item = 0;
                                    sendRequest();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
            }
        }
    }

    /**
     * Fetches one page on a background thread using the static paging fields and the current
     * filters. The total is fetched only for the first page, and total_item grows by items per
     * page, or equals total when total is below items.
     */
    private class LoadSearchRes extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            pgb_list.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            tmp_search_list = new ArrayList<>();

            // get total
            if (start == 0) {
                // Called with the current latitude and longitude, which are still 0.0 if no
                // location has been read yet.
                total = vipNewModel.getTotalSearchPrivilege(fl_type, fl_id, fc_id, txt_keyword
                        , latitude, longitude, sort_type);
            }

            Member_model.getAccountNum(con_v);

            if (total < items) {
                total_item = total;
            } else {
                total_item += items;
            }

            // If start has reached total, the list stays empty and non-null, so search_list
            // becomes empty. A null result from getSearchPrivilege leaves the previous search_list
            // in place.
            if(start < total) {
                tmp_search_list = vipNewModel.getSearchPrivilege(con_v, fl_type, fl_id, fc_id, txt_keyword
                        , latitude, longitude, items, start, sort_type);
            }

            if(tmp_search_list != null) {
                search_list = tmp_search_list;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Hides the spinner. The "no results" text shows when total is 0 or below and hides
            // otherwise.
            pgb_list.setVisibility(View.GONE);

            if (search_list != null) {
                setCardView();
            }

            if(total > 0) {
                txt_nosearch.setVisibility(View.GONE);
            } else {
                txt_nosearch.setVisibility(View.VISIBLE);
            }

            // No adapter exists yet when the first page failed.
            if (c_adapter != null) {
                c_adapter.notifyDataSetChanged();
                c_adapter.setLoaded();
            }
        }
    }

    /**
     * Loads the sort options for l_type and the filter categories in the background, then fills
     * the spinners on the main thread. The parameters and return value are not used; results pass
     * through the fragment's list fields.
     */
    private class LoadFilter extends AsyncTask<String, Void, ArrayList<String>> {
        private Activity activity;
        private LoadFilter(Activity activity) {
            // Keeps the activity through onAttach, and onDetach clears it.
            this.onAttach(activity);
        }

        private void onAttach(Activity activity){
            this.activity = activity;
        }

        public void onDetach(){
            activity = null;
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            // Either list may come back null, which onPostExecute checks before building that
            // spinner.
            SortList = vipNewModel.getSortByList(con_v, l_type);
            FilterCatList = vipNewModel.getFilterCategory(con_v);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            // Each spinner is set up only when its own list loaded, so one failing list does not
            // block the other.
            if(FilterCatList != null) {
                setFilterSpinner();
            }
            if(SortList != null) {
                setSortSpinner();
            }
        }
    }
}
