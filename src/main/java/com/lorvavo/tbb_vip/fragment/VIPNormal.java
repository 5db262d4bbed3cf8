/*
 * Shows one category's list of offers in a paged RecyclerView, filtered by the province and sort
 * spinners and by the device's coordinates. Two background tasks fill the spinners from
 * vipNewModel, and LoadVip fetches the list one page at a time. The fields start, total and
 * total_item carry the paging state between LoadVip and the adapter's load-more callback. A
 * GoogleApiClient is built in onStart and disconnected in onStop; once connected it reads the last
 * known location into static fields that later queries use. Tapping a row opens VipDetail in place
 * of this fragment.
 */
package com.lorvavo.tbb_vip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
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

/**
 * Receives GoogleApiClient connection callbacks and fused location updates itself, so it passes
 * itself as the listener when it builds the client and requests updates.
 */
public class VIPNormal extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {


    View rootView;
    Context con_v;
    Activity act;
    /**
     * Latest LoadVip started by sendRequest; onPause cancels it. Load-more pages start their own
     * tasks, which are not stored here.
     */
    LoadVip Task;
    private PrivCardAdapter c_adapter;
    private RecyclerView mRecyclerView;
    /**
     * cur_position and sort_pos keep the chosen spinner indexes, so a rebuilt spinner shows the
     * same choice again.
     */
    int RecyclerViewItemPosition, cur_position, sort_pos;
    /**
     * Each instance pages on its own. The coordinates below are static, so they are shared by every
     * instance of this fragment.
     */
    int start, total, items = 20, total_item;
    /**
     * cprov_id, cny_type and s_order are the filter values sent with every query. They start at
     * "0", "all" and "default" and change only through the spinner listeners.
     */
    String cid, cname, cprov_id = "0", cname_th, cny_type = "all", s_order = "default";
    FrameLayout frameLayout;
    ProgressBar pgb_list;
    static double longitude;
    static double latitude;
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    public static boolean mLocationPermissionGranted;
    /**
     * Location updates are requested every 10000 ms and accepted at most every 5000 ms, half the
     * normal interval.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private Location mCurrentLocation;
    ArrayList<HashMap<String, String>> vip_list = null;
    FirebaseAnalytics mFirebaseAnalytics;
    TextView txt_nosearch, textv_title_vip;
    ArrayList<HashMap<String, String>> ProvList = new ArrayList<>();
    ArrayList<HashMap<String, String>> SortList = new ArrayList<>();
    ArrayAdapter<String> adapter_spn;
    Spinner spn_prov, spn_sort;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequest;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_listview, container, false);
        con_v = rootView.getContext();
        act = getActivity();
        Bundle b = getArguments();
        cid = b.getString("cat_id");
        cname = b.getString("cat_name");
        findViewById(rootView);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(con_v);
        total_item = 0;
        new LoadSortList(act).execute();
        new LoadProvByCat(act).execute();

        if (cid.equals(Constant.CUR_CAT_ID)) {
            sendRequest();
        }

        return rootView;
    }

    private boolean _hasLoadedOnce = false;

    /**
     * isVisible() is false until the view is attached, so a hint sent before onCreateView is
     * ignored. That is why onCreateView also loads the current category itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser) {
                sendRequest();
                _hasLoadedOnce = true;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // connect() is asynchronous, so the client is usually not connected yet on the first
        // resume and onConnected reads the location instead. On later resumes this reads it again.
        if (mGoogleApiClient.isConnected()) {
            getDeviceLocation();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // cancel(true) interrupts the running list load. A cancelled AsyncTask skips
        // onPostExecute, so it will not touch views after the pause.
        if (Task != null)
            Task.cancel(true);
        if (mGoogleApiClient.isConnected()) {
            // Stops any updates that getDeviceLocation registered because no last location was
            // known.
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh client is built on every start. onConnected then reads the location. onStop
        // disconnects it.
        buildGoogleApiClient();
        mGoogleApiClient.connect();

    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Runs once connect() succeeds. If location is off in system settings, the OK button takes the
     * user to the location settings screen, and no location is read on this connection.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (isLocationEnabled(act)) {
            getDeviceLocation();
        } else {
            //open dialog to turn on location
            showMessageOKCancel("You need to allow access to Locations",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Without ACCESS_FINE_LOCATION, it either shows an explanation dialog whose OK asks for
     * permission or asks at once; in both cases nothing is read now. With permission, the last
     * known fix goes to the static fields and to Constant.CUR_LATITUDE/CUR_LONGITUDE. If there is
     * no fix, updates are requested on this fragment as listener.
     */
    private void getDeviceLocation() {
        if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showMessageOKCancel("You need to allow access to Locations",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestLocationPermission();
                            }
                        });
            } else {
                requestLocationPermission();
                return;
            }
        } else {
            // Public static, so other code can see that permission was granted at least once.
            mLocationPermissionGranted = true;
            mCurrentLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            if (mCurrentLocation != null) {
                latitude = mCurrentLocation.getLatitude();
                Constant.CUR_LATITUDE = latitude;
                longitude = mCurrentLocation.getLongitude();
                Constant.CUR_LONGITUDE = longitude;
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    /**
     * The result goes to the activity under request code 100, and this fragment does not read it.
     */
    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    /**
     * On API 19 and up, location is enabled when LOCATION_MODE is anything but LOCATION_MODE_OFF.
     * A missing setting counts as disabled. On older APIs, any non-empty
     * LOCATION_PROVIDERS_ALLOWED list counts as enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Replaces any earlier client and location request, so each start works with new objects.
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
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Looks up every view the fragment uses and gives the RecyclerView a vertical linear layout.
     * It must run before any task posts results, because onPostExecute uses these fields.
     */
    private void findViewById(View v) {

        pgb_list = (ProgressBar) v.findViewById(R.id.pgb_priv);
        txt_nosearch = (TextView) v.findViewById(R.id.txt_nosearch);
        textv_title_vip = (TextView) v.findViewById(R.id.textv_title_vip);
        frameLayout = (FrameLayout) v.findViewById(R.id.content_normal);
        spn_prov = (Spinner) v.findViewById(R.id.spin_prov);
        spn_sort = (Spinner) v.findViewById(R.id.spin_sort);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(con_v);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Fetches the province filter entries for this category off the UI thread. It writes them
     * straight into ProvList and returns null. The activity it is given is stored but not read.
     */
    private class LoadProvByCat extends AsyncTask<String, Void, ArrayList<String>> {
        private Activity activity;

        private LoadProvByCat(Activity activity) {
            onAttach(activity);
        }

        @Override
        protected ArrayList<String> doInBackground(String... type) {
            ProvList = vipNewModel.getFilterLocation(con_v, "privilege", cid);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> item) {
            // A null result hides the province spinner. An empty list leaves the spinner without
            // an adapter, because setProvinceSpinner checks the size.
            if (ProvList != null) {
                setProvinceSpinner();
            } else {
                spn_prov.setVisibility(View.INVISIBLE);
            }
        }

        private void onAttach(Activity activity) {
            this.activity = activity;
        }

        public void onDetach() {
            activity = null;
        }
    }

    /**
     * Fetches the sort options for the current cny_type into SortList. A province change alters
     * cny_type and runs it again, so the sort choices follow the selected province.
     */
    private class LoadSortList extends AsyncTask<String, Void, ArrayList<String>> {
        private Activity activity;

        private LoadSortList(Activity activity) {
            onAttach(activity);
        }

        @Override
        protected ArrayList<String> doInBackground(String... type) {
            SortList = vipNewModel.getSortByList(con_v, cny_type);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> item) {
            if (SortList != null) {
                setSortSpinner();
            } else {
                spn_sort.setVisibility(View.INVISIBLE);
            }
        }

        private void onAttach(Activity activity) {
            this.activity = activity;
        }

        public void onDetach() {
            activity = null;
        }
    }

    /**
     * Starts a list load from the first page: start and total_item go back to 0, so LoadVip
     * queries the total again and setCardView builds a new adapter. When offline it only shows the
     * no-internet alert, and the list is left as it was.
     */
    private void sendRequest() {
        if (CheckNetworkConnection.isConnectionAvailable(act)) {
            start = 0;
            total_item = 0;
            pgb_list.setVisibility(View.VISIBLE);
            Task = new LoadVip();
            Task.execute();
        } else {
            initModel.showAlertDialog(getResources().getString(R.string.no_internet_connection), true, act);
        }

    }

    /**
     * Only the first page (start == 0) creates the adapter, load-more callback and tap listener.
     * For later pages it does nothing, and LoadVip.onPostExecute only notifies the adapter.
     */
    private void setCardView() {
        if (start == 0) {
            //set data and list adapter
            c_adapter = new PrivCardAdapter(mRecyclerView, act, vip_list);
            mRecyclerView.setAdapter(c_adapter);
            c_adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Paging with items = 20 and total = 45: after the first page total_item is
                    // 20, so this loads from start 20 (total_item becomes 40), then from start 40
                    // (total_item becomes 60). Now 60 < 45 fails and "Loading data completed"
                    // shows. With total = 12 neither branch runs, so no toast appears.
                    if (total_item < total) {
                        Toast.makeText(act, "Loading... ", Toast.LENGTH_SHORT).show();
                        start = total_item;
                        new LoadVip().execute();
                    } else if (total > items) {
                        Toast.makeText(act, "Loading data completed ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

                // Returns true only for a single tap, so scrolls and flings pass through to the
                // RecyclerView and do not open a detail page.
                GestureDetector gestureDetector = new GestureDetector(act, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                });

                @Override
                public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

                    // Finds the row under the touch point. Row position then indexes vip_list,
                    // which holds whatever LoadVip stored last.
                    rootView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                    if (rootView != null && gestureDetector.onTouchEvent(motionEvent)) {
                        RecyclerViewItemPosition = recyclerView.getChildAdapterPosition(rootView);
                        String s_id = vip_list.get(RecyclerViewItemPosition).get("vip_id");
                        String s_type = vip_list.get(RecyclerViewItemPosition).get("campaign_type");
                        Fragment myFragment = new VipDetail();
                        // This cast needs the inflater context to be an AppCompatActivity. The
                        // detail fragment replaces R.id.content and goes on the back stack, so
                        // Back returns to this list.
                        FragmentTransaction ft = ((AppCompatActivity) con_v).getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_left);
                        Bundle args = new Bundle();
                        args.putString("vip_id", s_id);
                        args.putString("status_page", "vip");
                        args.putString("campaign_type", s_type);
                        myFragment.setArguments(args);
                        ft.replace(R.id.content, myFragment).addToBackStack("myFrag").commit();
                        // sending log data to firebase
                        initModel.logAnalyticsSelectContent(mFirebaseAnalytics, s_id, Constant.LOG_CLICK_CONTENT_VIP);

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

    private class LoadVip extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and writes vip_list, total and total_item, which onPostExecute
         * then reads on the UI thread. The total is fetched only when start is 0, so later pages
         * reuse the first count.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            vip_list = new ArrayList<>();
            //exe only first load
            if (start == 0)
                total = vipNewModel.getTotalByCat(cid, cprov_id, latitude, longitude);
            String acc_num = Member_model.getAccountNum(con_v);
            // total_item counts rows requested so far, not rows received. When total is below one
            // page it is set to total, otherwise it grows by items, so it can go past total on the
            // last page.
            if (total < items) {
                total_item = total;
            } else {
                total_item += items;
            }

            // Fetches items rows from offset start with the current filters and the static
            // coordinates. When start has reached total, vip_list stays the empty list created
            // above.
            if (start < total) {
                vip_list = vipNewModel.getContentByCatNew(con_v, cny_type, cid, items, start, acc_num, cprov_id, latitude, longitude, s_order);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress bar is hidden whatever the result. With no rows (null list or total 0)
            // the no-result text shows, but setCardView still runs so the adapter is set up on a
            // first load.
            pgb_list.setVisibility(View.GONE);
            if (vip_list != null && total > 0) {
                txt_nosearch.setVisibility(View.GONE);
                setCardView();
                c_adapter.notifyDataSetChanged();
                // setLoaded lets the adapter raise its next load-more request.
                c_adapter.setLoaded();
            } else {
                txt_nosearch.setVisibility(View.VISIBLE);
                setCardView();
            }
        }
    }


    /**
     * Builds parallel arrays from ProvList ("prov_name", "prov_id", "f_type"), so one spinner
     * position indexes the name, id and type of the same entry.
     */
    private void setProvinceSpinner() {
        if (ProvList != null) {
            String[] pname, pid, type;
            final String[] provIDArr, provType;
            int size = ProvList.size();
            pname = new String[size];
            pid = new String[size];
            type = new String[size];

            for (int i = 0; i < size; i++) {
                pname[i] = ProvList.get(i).get("prov_name");
                pid[i] = ProvList.get(i).get("prov_id");
                type[i] = ProvList.get(i).get("f_type");
            }

            provIDArr = pid;
            provType = type;

            if (size != 0) {
                // Each row view gets the Kanit-Light asset font at size 14. The drop-down rows use
                // R.layout.spinner_style instead.
                adapter_spn = new ArrayAdapter<String>(con_v, R.layout.item_spinner, pname) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) v).setTypeface(myTypeface);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }
                };
                adapter_spn.setDropDownViewResource(R.layout.spinner_style);
                spn_prov.setAdapter(adapter_spn);
                // Restores the earlier choice without animation. The listener set next can still
                // fire for this position, and the check against Constant.CUR_PROV stops a repeat
                // load when the id matches.
                spn_prov.setSelection(cur_position, false);
                spn_prov.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(android.widget.AdapterView<?> arg0,
                                               View arg1, int position, long arg3) {

                        cur_position = position;
                        arg0.getItemAtPosition(cur_position).toString();
                        // Only a different province id resets paging, stores the new id in
                        // Constant.CUR_PROV and cprov_id, adopts that entry's f_type as cny_type,
                        // reloads the sort options and starts a new first-page request.
                        if (Constant.CUR_PROV != provIDArr[cur_position]) {
                            Constant.CUR_PROV = provIDArr[cur_position];
                            cprov_id = Constant.CUR_PROV;
                            cny_type = provType[cur_position];
                            start = 0;
                            total_item = 0;
                            new LoadSortList(act).execute();
                            sendRequest();
                        }
                    }

                    @Override
                    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                    }
                });
            }
        }
    }

    /**
     * Builds two parallel arrays, display names from "order_name" and order keys from "order_by".
     * The chosen key becomes s_order in later queries.
     */
    private void setSortSpinner() {
        if (SortList != null) {
            String[] pname, s_typeArr;
            int size = SortList.size();
            pname = new String[size];
            s_typeArr = new String[size];

            for (int i = 0; i < size; i++) {
                pname[i] = SortList.get(i).get("order_name");
                s_typeArr[i] = SortList.get(i).get("order_by");
            }


            if (size != 0) {
                // This replaces adapter_spn, which the province spinner may also have set. Each
                // spinner keeps the adapter it was given, so the shared field only holds the
                // latest one.
                adapter_spn = new ArrayAdapter<String>(con_v, R.layout.item_spinner, pname) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");
                        ((TextView) v).setTypeface(myTypeface);
                        ((TextView) v).setTextSize(14);
                        return v;
                    }
                };
                adapter_spn.setDropDownViewResource(R.layout.spinner_style);
                spn_sort.setAdapter(adapter_spn);
                spn_sort.setSelection(sort_pos, false);
                spn_sort.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(android.widget.AdapterView<?> arg0,
                                               View arg1, int position, long arg3) {

                        sort_pos = position;
                        // Reloads from the first page only when the chosen key differs from
                        // s_order. That way the callback fired by the initial setSelection does
                        // not repeat a load with the same order.
                        if (!s_typeArr[sort_pos].equals(s_order)) {
                            s_order = s_typeArr[sort_pos];
                            start = 0;
                            total_item = 0;
                            sendRequest();
                        }
                    }

                    public void onNothingSelected(android.widget.AdapterView<?> arg0) {
                    }
                });
            }
        }
    }


}
