package com.evberen.tvapp.ui.fragment.packages;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.util.PreferenceUtils;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.MediaCatalog.MediaCatalogManager;
import com.evberen.yupptvsdk.model.Error;
import com.evberen.yupptvsdk.model.TMPackageOrderResponse;

/**
 * The operator's (TM) OTP screen that TMPackagesFragment opens after an order: the OTP sent to the
 * operator line, typed on the numeric keyboard, confirms the order through getTMPackagesOrder with
 * the order's transaction id. A confirmed order closes the packages with RESULT_OK.
 */
public class TMOtpVerifyFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private TextView otpField;
    private TextView otpErrorField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_tm_otp_verify, container, false);
        initBasicViews(view);
        otpField = view.findViewById(R.id.otpField);
        otpErrorField = view.findViewById(R.id.otpErrorField);
        ((TextView) view.findViewById(R.id.otpFieldLabel)).setText(getString(R.string.tm_otp_sent_with_security_code,
                getArguments().getString("securitycode")) + " " + getString(R.string.please_enter_the_same_here_to_verify));
        view.findViewById(R.id.action_right).setOnClickListener(v -> verify());
        View keyboard = new KeyboardHelper(getActivity(), this).requestKeyboard(KeyboardHelper.KB_NUMERIC);
        ((LinearLayout) view.findViewById(R.id.keyboardView)).addView(keyboard);
        keyboard.requestFocus();
        return view;
    }

    private void verify() {
        if (otpField.length() < 1) {
            otpErrorField.setText(R.string.otpFieldhint);
            return;
        }
        showProgress(true);
        YuppTVSDK.getInstance().getMediaManager().getTMPackagesOrder(otpField.getText().toString(),
                getArguments().getString("getOTTTXNID"),
                PreferenceUtils.instance(getActivity()).getStringPreference("tm-id"),
                getArguments().getString("packageId"),
                "",
                YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser().getEmail(),
                new MediaCatalogManager.MediaCatalogCallback<TMPackageOrderResponse>() {
                    @Override
                    public void onSuccess(TMPackageOrderResponse response) {
                        if (!isAdded()) return;
                        showProgress(false);
                        if (!"1".equals(response.getID())) {
                            otpErrorField.setText(response.getDescription());
                            return;
                        }
                        Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_SHORT).show();
                        PreferenceUtils.instance(getActivity()).setBooleanPreference("pref_key_reload_data", true);
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (!isAdded()) return;
                        showProgress(false);
                        otpErrorField.setText(error.getMessage());
                    }
                });
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        String text = otpField.getText().toString();
        if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
            if (text.length() > 0) otpField.setText(text.substring(0, text.length() - 1));
        } else {
            otpField.setText(text + key.label);
        }
    }
}
