package com.evberen.tvapp.ui.fragment.common;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.ui.interfaces.positionUpdateDialogListner;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's dialog. It shows the texts of its input map (heading, payment heading and
 * sub-heading, message, image) and one button per action label, then one per policy link; a type whose
 * caller passes no labels gets the buttons its listeners check. Each button carries its label as
 * its tag. A click calls {@link DialogListener#onButtonClicked} and then dismisses; any dismissal
 * calls {@link DialogListener#onDismiss}.
 */
public class CustomDialogFragment extends DialogFragment {
    private static final String TAG = CustomDialogFragment.class.getSimpleName();
    private static final String KEY_DIALOG_TYPE = "dialog_type";

    private DialogType mDialogType;
    private Bundle mInputs;
    private DialogListener mDialogListener;
    private positionUpdateDialogListner mNewDialogListener;
    private CountDownTimer mCountDownTimer;

    /**
     * Values of the map are passed on as strings; a null map shows the type's own texts.
     */
    public static CustomDialogFragment newInstance(DialogType dialogType, Map<String, ?> inputs) {
        CustomDialogFragment fragment = new CustomDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DIALOG_TYPE, dialogType.name());
        if (inputs != null) {
            for (Map.Entry<String, ?> entry : inputs.entrySet()) {
                if (entry.getValue() != null) {
                    args.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    public void setDialogListener(DialogListener dialogListener) {
        mDialogListener = dialogListener;
    }

    public void setnewDialogListener(positionUpdateDialogListner dialogListener) {
        mNewDialogListener = dialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputs = getArguments() != null ? getArguments() : new Bundle();
        mDialogType = DialogType.valueOf(mInputs.getString(KEY_DIALOG_TYPE, DialogType.DIALOG_POPUP_MESSAGE.name()));
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        String cancelable = mInputs.getString(Constants.DIALOG_KEY_SET_CANCELABLE);
        if (cancelable != null) {
            setCancelable(Boolean.parseBoolean(cancelable));
        } else {
            setCancelable(mDialogType != DialogType.DIALOG_PROGRESS_MESSAGE
                    && mDialogType != DialogType.DIALOG_TERMS_AND_CONDITION_CONSENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.us_dialog_custom, container, false);
        ImageView image = root.findViewById(R.id.dialog_image);
        TextView heading = root.findViewById(R.id.dialog_heading);
        TextView subHeading = root.findViewById(R.id.dialog_sub_heading);
        TextView message = root.findViewById(R.id.dialog_message);
        ProgressBar progress = root.findViewById(R.id.dialog_progress);
        LinearLayout buttons = root.findViewById(R.id.dialog_buttons);

        String imageUrl = mInputs.getString(Constants.DIALOG_KEY_IMAGE_URL);
        if (!TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.VISIBLE);
            Glide.with(getActivity()).load(imageUrl).into(image);
        }
        setText(heading, firstOf(mInputs.getString(Constants.DIALOG_KEY_HEADING),
                mInputs.getString(Constants.DIALOG_KEY_PAYMENT_HEADING), defaultHeading()));
        setText(subHeading, mInputs.getString(Constants.DIALOG_KEY_PAYMENT_SUB_HEADING));
        setText(message, buildMessage());
        progress.setVisibility(mDialogType == DialogType.DIALOG_PROGRESS_MESSAGE ? View.VISIBLE : View.GONE);

        if (mDialogType == DialogType.DIALOG_PLAYER_SETTING_INFO_DIALOG) {
            addPlayerSettingRows(inflater, buttons);
            return root;
        }
        List<String> labels = buttonLabels();
        Button first = null;
        for (String label : labels) {
            final Button button = (Button) inflater.inflate(R.layout.us_dialog_button, buttons, false);
            button.setText(label);
            button.setTag(label);
            button.setOnClickListener(v -> onButton(button));
            buttons.addView(button);
            if (first == null) first = button;
        }
        if (first != null) first.requestFocus();
        // Each policy of the consent dialog opens as a web page over the dialog.
        for (String key : new String[]{Constants.DIALOG_KEY_PRIVACY_POLICY_URL, Constants.DIALOG_KEY_COOKIE_POLICY_URL}) {
            final String url = mInputs.getString(key);
            if (TextUtils.isEmpty(url)) continue;
            Button link = (Button) inflater.inflate(R.layout.us_dialog_button, buttons, false);
            link.setText(key.equals(Constants.DIALOG_KEY_PRIVACY_POLICY_URL) ? R.string.privacy_policy : R.string.cookie_policy);
            link.setOnClickListener(v -> NavigationUtils.navigateToWebView(url, getActivity()));
            buttons.addView(link);
        }

        if (mDialogType == DialogType.DIALOG_PLAYER_INTERACTION_MESSAGE && first != null && labels.size() > 1) {
            startInteractionCountDown(message, (Button) buttons.getChildAt(1));
        }
        return root;
    }

    /**
     * One row per setting the player reports (video quality always, audio and subtitles when
     * known); a row hands its position to the position listener and closes the dialog.
     */
    private void addPlayerSettingRows(LayoutInflater inflater, LinearLayout buttons) {
        buttons.setOrientation(LinearLayout.VERTICAL);
        String[] labels = {getString(R.string.player_setting_video_quality), getString(R.string.player_setting_audio), getString(R.string.player_setting_subtitles)};
        String[] values = {mInputs.getString("bitrateValue"), mInputs.getString("audiotrackLanguage"), mInputs.getString("subtittle_lang")};
        for (int i = 0; i < labels.length; i++) {
            if (i > 0 && TextUtils.isEmpty(values[i])) continue;
            final int position = i;
            Button row = (Button) inflater.inflate(R.layout.us_dialog_button, buttons, false);
            row.setText(TextUtils.isEmpty(values[i]) ? labels[i] : labels[i] + ": " + values[i]);
            row.setTag(labels[i]);
            row.setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (mNewDialogListener != null) mNewDialogListener.onPositionUpdate(position);
            });
            buttons.addView(row);
            if (i == 0) row.requestFocus();
        }
    }

    private void onButton(Button button) {
        YuppLog.d(TAG, "#onButtonClicked " + mDialogType + " " + button.getTag());
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (mDialogListener != null) {
            mDialogListener.onButtonClicked(button);
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (mDialogListener != null) {
            mDialogListener.onDismiss();
        }
    }

    /**
     * The idle prompt counts down, and leaves the player by its second button when nobody answers.
     */
    private void startInteractionCountDown(final TextView message, final Button exitButton) {
        final String text = message.getText().toString();
        mCountDownTimer = new CountDownTimer(Constants.PLAYER_INTERACTION_POP_UP_TIMER, Constants.PLAYER_INTERACTION_POP_UP_TIMER_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                message.setText(text + " " + (millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                if (isAdded()) onButton(exitButton);
            }
        }.start();
    }

    private String buildMessage() {
        StringBuilder text = new StringBuilder();
        append(text, firstOf(mInputs.getString(Constants.DIALOG_KEY_MESSAGE), defaultMessage()));
        append(text, mInputs.getString(Constants.DIALOG_KEY_CUSTOMER_CARE_NUMBERS));
        return text.toString();
    }

    private String defaultHeading() {
        switch (mDialogType) {
            case DIALOG_WAYS_TO_RENEW_SUBSCRIPTION:
                return getString(R.string.action_ways_to_renew);
            default:
                return null;
        }
    }

    private String defaultMessage() {
        switch (mDialogType) {
            case DIALOG_FORGET_DEVICE_SIGNOUT:
                return getString(R.string.dialog_signed_out_message);
            case DIALOG_FORGET_DEVICE_MESSAGE:
                return getString(R.string.dialog_device_delinked_message);
            case DIALOG_WELCOME_SCREEN_FOR_MIGRATED_USER:
                return getString(R.string.dialog_welcome_migrated_message);
            case DIALOG_LEBARA_THANK_YOU:
                return getString(R.string.dialog_lebara_thank_you_message);
            case DIALOG_LEBARA_WELCOME:
                return getString(R.string.dialog_lebara_welcome_message);
            case DIALOG_ALT_BALAJI_RESTRICTION:
                return getString(R.string.dialog_alt_balaji_restriction_message);
            case DIALOG_PLAYER_INTERACTION_MESSAGE:
                return getString(R.string.dialog_player_interaction_message);
            case DIALOG_PLAYER_SETTING_INFO_DIALOG:
                return getString(R.string.dialog_player_setting_info_message);
            default:
                return null;
        }
    }

    private List<String> buttonLabels() {
        List<String> labels = new ArrayList<>();
        String label = mInputs.getString(Constants.DIALOG_KEY_ACTION_LABEL);
        String label2 = mInputs.getString(Constants.DIALOG_KEY_ACTION_LABEL2);
        if (!TextUtils.isEmpty(label)) labels.add(label);
        if (!TextUtils.isEmpty(label2)) labels.add(label2);
        if (!labels.isEmpty()) return labels;
        switch (mDialogType) {
            case DIALOG_PROGRESS_MESSAGE:
                break;
            case DIALOG_STREAM_MESSAGE:
                // Signed out: sign in or up. Signed in: verify the mobile first, else subscribe.
                if (YuppTVSDK.getInstance().getPreferenceManager().getLoggedUser() == null) {
                    labels.add(getString(R.string.action_sign_in));
                    labels.add(getString(R.string.action_sign_up));
                } else if ("false".equalsIgnoreCase(mInputs.getString(Constants.DIALOG_KEY_STREAM_IS_MOBILE_VERIFIED))) {
                    labels.add(getString(R.string.action_verify));
                } else {
                    labels.add(getString(R.string.action_subscribe));
                }
                labels.add(getString(R.string.action_continue_browsing));
                break;
            case DIALOG_PLAYER_INTERACTION_MESSAGE:
                labels.add(getString(R.string.action_continue_watching));
                labels.add(getString(R.string.dialog_action_exit));
                break;
            case DIALOG_FORGET_DEVICE_SIGNOUT:
                labels.add(getString(R.string.action_okay_got_it));
                labels.add(getString(R.string.action_delink_your_account_from_this_device));
                break;
            case DIALOG_LEBARA_THANK_YOU:
            case DIALOG_WELCOME_SCREEN_FOR_MIGRATED_USER:
                labels.add(getString(R.string.action_continue));
                break;
            case DIALOG_LEBARA_WELCOME:
                labels.add(getString(R.string.action_continue));
                labels.add(getString(R.string.action_cancel));
                break;
            case DIALOG_RETAIL_PACKAGE_DETAILS:
                labels.add(getString(R.string.action_sign_in));
                labels.add(getString(R.string.action_sign_up));
                break;
            case DIALOG_PAYMENT_SUCCESS:
            case DIALOG_PACKAGE_ACTIVATION_SUCCESS:
            case DIALOG_ALT_BALAJI_RESTRICTION:
                labels.add(getString(R.string.action_proceed));
                break;
            default:
                labels.add(getString(R.string.action_okay));
                break;
        }
        return labels;
    }

    private static void setText(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    private static void append(StringBuilder text, String line) {
        if (TextUtils.isEmpty(line)) return;
        if (text.length() > 0) text.append("\n\n");
        text.append(line);
    }

    private static String firstOf(String... values) {
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) return value;
        }
        return null;
    }
}
