package com.evberen.tvapp.ui.fragment.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.UserLinkedDevices;
import com.evberen.yupptvsdk.model.user.UserResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Opened over the sign-in form when the account is signed in on as many devices as it may: it
 * lists them, and choosing one signs the account out of it with the mobile number and OTP the
 * form handed over; the form then signs in again. Back closes it and shows the form.
 */
public class DelinkDeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_delink_device, container, false);
        initBasicViews(view);
        ViewGroup list = view.findViewById(R.id.delink_device_list);
        UserResponse response = getArguments().getBundle(Constants.ITEM).getParcelable(Constants.INPUT_STRING);
        for (UserLinkedDevices.LinkedDevice device : response.getUser().getActiveDevices()) {
            Button button = (Button) inflater.inflate(R.layout.us_dialog_button, list, false);
            button.setText(device.getBoxId());
            button.setOnClickListener(v -> delink(device.getBoxId()));
            list.addView(button);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives the first device, under the title, the focus each time the screen resumes.
        ((ViewGroup) getView().findViewById(R.id.delink_device_list)).getChildAt(1).requestFocus();
    }

    private void delink(String boxId) {
        showProgress(true);
        YuppTVSDK.getInstance().getUserManager().delinkDevice(getArguments().getString(Constants.ITEM_NAME),
                getArguments().getString(Constants.ITEM_CODE), boxId, new UserManager.UserCallback<String>() {
                    @Override
                    public void onSuccess(String message) {
                        if (!isAdded()) return;
                        getParentFragmentManager().popBackStack();
                        for (Fragment fragment : getParentFragmentManager().getFragments()) {
                            if (fragment instanceof SignInWithOTPFragment) ((SignInWithOTPFragment) fragment).makeLoginRequest();
                        }
                    }

                    @Override
                    public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                        if (!isAdded()) return;
                        showProgress(false);
                        Map<String, Object> params = new HashMap<>();
                        params.put("dialog_key_message", error.getMessage());
                        NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, params, null);
                    }
                });
    }
}
