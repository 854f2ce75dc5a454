/*
 * Inflates the pay tab and wires its history button to start HistoryActivity with the app's slide
 * transition.
 */
package com.project.newspay.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.newspay.R;

/**
 * The pay tab: opens the coin history.
 */
public class PayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay, container, false);
        view.findViewById(R.id.pay_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                // Fragments have no overridePendingTransition of their own, so it is called on the
                // host activity, right after startActivity.
                getActivity().overridePendingTransition(R.anim.closeto, R.anim.closefrom);
            }
        });
        return view;
    }
}
