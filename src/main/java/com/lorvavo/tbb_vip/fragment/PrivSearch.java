/*
 * Builds the simple search screen, with a keyword box, a plain search button, a nearby button and
 * a link to the advanced form. Each of these replaces the content area with another fragment. A
 * GoogleApiClient drives location readiness: onStart builds and connects a client, onConnected
 * either checks the permission or prompts the user to turn location on, and onResume repeats the
 * permission check when the client is already connected. isAskLocationSettings and the static
 * Constant.IS_ASK_LOCATION limit the prompts, and both are reset in onCreateView.
 */
package com.lorvavo.tbb_vip.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvavo.tbb_vip.R;
import com.lorvavo.tbb_vip.init.Constant;
import com.lorvavo.tbb_vip.init.PartialRegexInputFilter;
import com.lorvavo.tbb_vip.model.initModel;

public class PrivSearch extends Fragment implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    FragmentActivity act;
    Context ctx;
    View rootView;
    private static FirebaseAnalytics mFirebaseAnalytics;
    Button search, nearby;
    TextView tv_adv_search;
    EditText edt_keyword;
    /**
     * Request code sent with the permission request.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    GoogleApiClient mGoogleApiClient;
    /**
     * Static, so once any instance sees the permission granted it stays true across instances.
     * Nothing shown here sets it back to false.
     */
    public static boolean mLocationPermissionGranted;
    /** The location settings prompt has its own flag, so the permission is still asked after it. */
    boolean isAskLocationSettings;

    public PrivSearch() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.privilege_search, container, false);
        act = getActivity();
        ctx = getContext();

        // Reset each time the view is created, so the permission prompt can appear once more on
        // this screen.
        Constant.IS_ASK_LOCATION = false;
        isAskLocationSettings = false;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        findViewById(rootView);
        initModel.setUpToolBarWithBack(act, getString(R.string.search), "MyFrag");

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart runs before onResume and builds the client, so it is non-null here. While the
        // connection is still pending, onConnected makes the check instead.
        if (mGoogleApiClient.isConnected()) {
            getDeviceLocation();
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        // A new client is built on every onStart, and onConnected follows asynchronously after
        // connect(). onStop disconnects it.
        buildGoogleApiClient();

        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with onStart. Leaving for the location settings screen stops the fragment, so
        // coming back builds and connects a new client and onConnected runs again.
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // With location on, it goes straight to the permission check. With location off, the
        // settings dialog is shown only while isAskLocationSettings is false.
        if (isLocationEnabled(act)) {
            getDeviceLocation();
        } else if(!isAskLocationSettings ){
            showMessageOKCancel("You need to allow access to Locations",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Set before leaving. If onConnected runs again on return and location
                            // is still off, no dialog appears.
                            isAskLocationSettings = true;
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                        }
                    });

        }

    }

    private void getDeviceLocation() {
        // Ask for the location permission at most once per screen, or mark it as granted
        if (ContextCompat.checkSelfPermission(act,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // True after the user has denied once. In that case an explanation dialog comes first,
            // and the request is sent only when OK is pressed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.ACCESS_FINE_LOCATION)) {

                // Both branches check and then set the same static flag, so each reset in
                // onCreateView allows at most one request.
                if (!Constant.IS_ASK_LOCATION ) {
                    showMessageOKCancel("You need to allow access to Locations",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Constant.IS_ASK_LOCATION = true;
                                    requestLocationPermission();

                                }
                            });

                }

            } else {
                if (!Constant.IS_ASK_LOCATION ) {

                    Constant.IS_ASK_LOCATION = true;
                    requestLocationPermission();
                }
            }


        } else {

            mLocationPermissionGranted = true;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Has a single OK button. Dismissing the dialog any other way skips the action.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(act)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    public void requestLocationPermission() {
        // ActivityCompat sends the request through the activity, so the result goes to the
        // activity's permission callback rather than the fragment's.
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // GoogleApiClient method
    protected synchronized void buildGoogleApiClient() {

        // Only the LocationServices API is added, and this fragment receives both connection
        // callbacks.
        mGoogleApiClient = new GoogleApiClient.Builder(act)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;

        // From KitKat on, the single LOCATION_MODE setting is read. A missing setting counts as
        // disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, the allowed-providers setting is read, and any non-empty value counts
            // as enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    private void findViewById(View v) {

        edt_keyword = (EditText) v.findViewById(R.id.edt_s_priv_key);
        tv_adv_search = (TextView) v.findViewById(R.id.txt_priv_adv_search);
        nearby = (Button) v.findViewById(R.id.btn_search_pri_near);
        search = (Button) v.findViewById(R.id.btn_search_pri);

        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Kanit-Light.ttf");

        search.setTypeface(font);
        nearby.setTypeface(font);
        edt_keyword.setTypeface(font);

        // Same keyword input filter as the advanced form.
        edt_keyword.setFilters(new InputFilter[]{
                new PartialRegexInputFilter("[a-zA-Zก-ฮะ-์]+")});

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Bundle bundle = new Bundle();
                // Overwrites any values an earlier advanced search left in Constant with position
                // 0, category "0" and sort "default".
                Constant.CUR_S_POS_SORT = 0;
                Constant.CUR_S_POS_CAT = 0;
                Constant.CUR_S_CAT_ID = "0";
                Constant.CUR_S_SORT_ID = "default";
                String lType = "search";
                Fragment fragment = new PrivSearchList();
                bundle.putString("fl_id", "0");
                bundle.putString("fl_type", "all");
                bundle.putString("l_type", lType);
                // Unlike the advanced form, the keyword is sent as typed, with no characters
                // stripped.
                bundle.putString("txt_keyword", edt_keyword.getText().toString());
                fragment.setArguments(bundle);
                ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, fragment).addToBackStack("myFrag").commit();
            }
        });

        nearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new PrivSearchList();
                Bundle bundle = new Bundle();
                bundle.putString("fl_id", "0");
                // Same as the plain search except that fl_type and l_type are "near".
                // mLocationPermissionGranted is not consulted before navigating.
                bundle.putString("fl_type", "near");
                Constant.CUR_S_POS_SORT = 0;
                Constant.CUR_S_POS_CAT = 0;
                Constant.CUR_S_CAT_ID = "0";
                Constant.CUR_S_SORT_ID = "default";
                String lType = "near";
                bundle.putString("l_type", lType);
                bundle.putString("txt_keyword", edt_keyword.getText().toString());
                fragment.setArguments(bundle);
                ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, fragment).addToBackStack("myFrag").commit();
            }
        });

        tv_adv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivAdvSearch privAdvSearch = new PrivAdvSearch();
                FragmentTransaction transaction = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
                // The advanced form slides in from the top and slides down when popped.
                transaction.setCustomAnimations(R.anim.slide_fr_top, 0, 0, R.anim.slide_down_out);
                transaction.replace(R.id.content, privAdvSearch).addToBackStack("myFrag").commit();
            }
        });
    }
}
