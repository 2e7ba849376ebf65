/*
 * Shows a fixed layout for the live page with no data or listeners; unlike the other pages,
 * becoming visible does not change the bottom navigation selection.
 */
package com.rentenia.rentenia.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentenia.rentenia.R;

public class LiveFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_live, container, false);
    }

}
