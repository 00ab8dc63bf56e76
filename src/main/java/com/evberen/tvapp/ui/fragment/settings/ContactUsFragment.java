/*
 * Shows the contact-us settings screen by inflating a fixed layout into the given container
 * without attaching it. It holds no state or logic of its own.
 */
package com.evberen.tvapp.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evberen.firetv.R;

public class ContactUsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.us_fragment_contact_us, container, false);
    }
}
