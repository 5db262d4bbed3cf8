package com.lorvavo.tbb_vip.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * Holds only the listener interface that MainActivity implements; nothing opens this screen.
 */
public class Reward extends Fragment {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
