package com.evberen.tvapp.ui.fragment.settings.account;

import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.User.UserManager;
import com.evberen.yupptvsdk.model.VoucherResponse;

/**
 * The voucher screen of My Account: the code is typed on the on-screen keyboard, submit sends it
 * to the server, and the server's answer is shown under the field. Cancel closes the screen.
 */
public class VoucherCodeFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {

    private TextView voucherField, voucherMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.us_fragment_voucher_code, container, false);
        initBasicViews(view);
        setOnKeyClickListener(this);
        voucherField = view.findViewById(R.id.voucherField);
        voucherMessage = view.findViewById(R.id.voucherMessage);
        RecyclerView keyboard = new KeyboardHelper(getActivity(), this).requestKeyboard(KeyboardHelper.KB_QWERTY);
        ((ViewGroup) view.findViewById(R.id.keyboardView)).addView(keyboard);
        view.findViewById(R.id.action_left).setOnClickListener(v -> getActivity().finish());
        view.findViewById(R.id.action_right).setOnClickListener(v -> submit());
        keyboard.requestFocus();
        return view;
    }

    private void submit() {
        String code = voucherField.getText().toString();
        if (code.isEmpty()) return;
        showProgress(true);
        YuppTVSDK.getInstance().getUserManager().applyVoucher(code, new UserManager.UserCallback<VoucherResponse>() {
            @Override
            public void onSuccess(VoucherResponse response) {
                if (isAdded()) showAnswer(response.getMessage());
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
                if (isAdded()) showAnswer(error.getMessage());
            }
        });
    }

    private void showAnswer(String message) {
        showProgress(false);
        voucherMessage.setText(message);
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        String code = voucherField.getText().toString();
        switch (key.codes[0]) {
            case Keyboard.KEYCODE_DELETE:
                if (!code.isEmpty()) voucherField.setText(code.substring(0, code.length() - 1));
                break;
            case KeyboardHelper.KEY_CODE_SPACE:
                break;
            default:
                voucherField.setText(code + key.label);
        }
    }
}
