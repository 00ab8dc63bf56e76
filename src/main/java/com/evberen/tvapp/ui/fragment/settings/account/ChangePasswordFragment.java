/*
 * Runs a change-password screen on a TV with an on-screen keyboard supplied by KeyboardHelper, not
 * the system input method. The user moves through current, new and confirm password steps. The
 * active step is never stored as a field: the click listener, the key handler and the validator
 * all read it from whichever focus indicator is VISIBLE, and requestFocus moves that state. When
 * the arguments carry UPDATE_PASSWORD_IND, the current-password step is hidden and saving calls
 * userSetPassword with only the new password. Otherwise saving calls updatePassword with the old
 * and new passwords. Either success callback finishes the hosting activity.
 */
package com.evberen.tvapp.ui.fragment.settings.account;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.enums.ScreenType;
import com.evberen.tvapp.ui.activity.FragmentHelperActivity;
import com.evberen.tvapp.ui.fragment.BaseFragment;
import com.evberen.tvapp.util.AnalyticsUtils;
import com.evberen.tvapp.util.Constants;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.managers.User.UserManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the key listener for its own KeyboardHelper, so every key press arrives in onKeyClick
 * and is routed to the field whose focus indicator is showing.
 */
public class ChangePasswordFragment extends BaseFragment implements KeyboardHelper.OnKeyClickListener {
    private final String TAG = ChangePasswordFragment.class.getSimpleName();

    private View view;
    private Activity mActivity;

    private AppCompatImageView currentPasswordFocusIndicator, newPasswordFocusIndicator, confirmPasswordFocusIndicator;

    private TextView inputFieldHint;
    private TextView currentPasswordField, currentPasswordErrorField;
    private TextView newPasswordField, newPasswordErrorField;
    private TextView confirmPasswordField, confirmPasswordErrorField;
    private TextView currentPasswordFieldLabel, newPasswordFieldLabel, confirmPasswordFieldLabel;

    private LinearLayout currentPasswordContainer;
    private LinearLayout keyboardView;

    private RecyclerView qwertyKeyboard;
    private RelativeLayout keyboardLayout;

    private AppCompatButton action_left, action_right;


    /**
     * True only when the arguments contain UPDATE_PASSWORD_IND at attach time; setupUI then hides
     * the current-password step.
     */
    private boolean updatePassword = false;

    /**
     * Set only in hideCurrentPasswordField, so it stays null in the normal flow. Every comparison
     * with UPDATE_PASSWORD_IND is then false and the old-password path is used.
     */
    private ScreenType mScreenType;

    /**
     * WHITE marks the label of the active step and MANATEE marks the inactive ones.
     */
    private int COLOR_MANATEE, COLOR_WHITE;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here because the click listener and the SDK callbacks use it to show toasts and
        // finish the screen.
        mActivity = getActivity();
        if (getArguments() != null) {
            // Only the presence of the key is checked here; its string value is read later, in
            // hideCurrentPasswordField.
            updatePassword = getArguments().containsKey(Constants.UPDATE_PASSWORD_IND);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.us_fragment_change_password, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: setupFragment must run before setupUI, because setupUI uses the
        // colours and the keyboard RecyclerView that setupFragment creates, and the listeners are
        // wired only after the buttons are found.
        initBasicViews(view);
        setOnKeyClickListener(this);
        setupFragment(view);
        setupUI();
        setupListener();
        ((FragmentHelperActivity) mActivity).hideProgressBar();
    }

    private void setupFragment(View view) {
        currentPasswordFocusIndicator = view.findViewById(R.id.currentPasswordFocusIndicator);
        newPasswordFocusIndicator = view.findViewById(R.id.newPasswordFocusIndicator);
        confirmPasswordFocusIndicator = view.findViewById(R.id.confirmPasswordFocusIndicator);

        currentPasswordContainer = view.findViewById(R.id.currentPasswordContainer);

        inputFieldHint = view.findViewById(R.id.inputFieldHint);
        currentPasswordFieldLabel = view.findViewById(R.id.currentPasswordFieldLabel);
        currentPasswordField = view.findViewById(R.id.currentPasswordField);
        currentPasswordErrorField = view.findViewById(R.id.currentPasswordErrorField);
        newPasswordFieldLabel = view.findViewById(R.id.newPasswordFieldLabel);
        newPasswordField = view.findViewById(R.id.newPasswordField);
        newPasswordErrorField = view.findViewById(R.id.newPasswordErrorField);
        confirmPasswordFieldLabel = view.findViewById(R.id.confirmPasswordFieldLabel);
        confirmPasswordField = view.findViewById(R.id.confirmPasswordField);
        confirmPasswordErrorField = view.findViewById(R.id.confirmPasswordErrorField);
        action_left = view.findViewById(R.id.action_left);
        action_right = view.findViewById(R.id.action_right);


        keyboardLayout = view.findViewById(R.id.keyboardLayout);
        keyboardLayout.setBackground(VectorDrawableCompat.create(getResources(), R.drawable.us_background_keyboard_container, null));
        RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) keyboardLayout.getLayoutParams();
        // Overrides the keyboard container height with a dimension resource before the first
        // layout pass, so the new params take effect without an explicit relayout.
        l.height = (int) mActivity.getResources().getDimension(R.dimen.keyboard_background_image_height);
        keyboardView = view.findViewById(R.id.keyboardView);
        // Builds the keyboard grid and registers this fragment as its key listener, so onKeyClick
        // receives every press.
        qwertyKeyboard = new KeyboardHelper(mActivity, this).requestKeyboard(2);

        COLOR_WHITE = getResources().getColor(R.color.us_white);
        COLOR_MANATEE = getResources().getColor(R.color.us_manatee);

    }

    private void setupUI() {
        keyboardView.addView(qwertyKeyboard);

        final Handler handler = new Handler();
        // The focus request is posted 300 ms later, after the addView above, so it runs on the
        // main looper once the keyboard has been attached, not inside this setup call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                qwertyKeyboard.requestFocus();
            }
        }, 300);
        // Defaults to the current-password step: its label is white and the other two are manatee.
        // In update mode, hideCurrentPasswordField below overrides this.
        inputFieldHint.setText(getString(R.string.enter_current_password));
        currentPasswordFieldLabel.setTextColor(COLOR_WHITE);
        newPasswordFieldLabel.setTextColor(COLOR_MANATEE);
        confirmPasswordFieldLabel.setTextColor(COLOR_MANATEE);

        if (updatePassword) {
            hideCurrentPasswordField();
        }

    }

    private void hideCurrentPasswordField() {
        // The argument string is mapped through ScreenType.getType; only when it resolves to
        // UPDATE_PASSWORD_IND do the later update-mode branches apply.
        mScreenType = ScreenType.getType(getArguments().getString(Constants.UPDATE_PASSWORD_IND));
        currentPasswordContainer.setVisibility(View.GONE);
        inputFieldHint.setText(getString(R.string.enter_new_password));
        currentPasswordFieldLabel.setTextColor(COLOR_MANATEE);
        // Activates the new-password step and then clears the current step's indicator and
        // background, because requestFocus for the new step does not hide the other indicators
        // itself.
        requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
        currentPasswordFocusIndicator.setVisibility(View.INVISIBLE);
        currentPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
    }

    private void setupListener() {
        action_left.setOnClickListener(actionOnClickListener);
        action_right.setOnClickListener(actionOnClickListener);
    }

    private View.OnClickListener actionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Left acts as Cancel or Previous, depending on the active step. On the current
                // step, or on the new step in update mode where there is no earlier step, it
                // closes the activity; otherwise it steps back one field.
                case R.id.action_left:
                    if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                        mActivity.finish();
                    } else if (mScreenType == ScreenType.UPDATE_PASSWORD_IND && newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                        mActivity.finish();
                    } else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                        requestFocus(REQUEST_FOCUS_TO_CURRENT_PASSWORD);
                    } else {
                        // Back from confirm to new: requestFocus shows the new step, but the
                        // confirm indicator must be hidden here. Otherwise two indicators would be
                        // visible and the key handler would keep typing into the first matching
                        // field.
                        requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
                        confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
                        confirmPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                        // Restores Next, since reaching the confirm step had changed this button
                        // to Save.
                        action_right.setText(getString(R.string.action_next));
                        if (mScreenType == ScreenType.UPDATE_PASSWORD_IND) {
                            action_left.setText(getString(R.string.cancel_button));
                        }
                    }
                    break;
                case R.id.action_right:
                    // Right is blocked while the active field fails validation; isAnyFieldEmpty
                    // has already shown the matching error text.
                    if (!isAnyFieldEmpty()) {
                        // The confirm check comes first because, once the confirm step is active,
                        // it is the only visible indicator. For example, new "secret12" and
                        // confirm "secret13" differ, so the error shows and nothing is sent.
                        if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                            String newPassword = newPasswordField.getText().toString();
                            String confirmPassword = confirmPasswordField.getText().toString();
                            if (newPassword.equals(confirmPassword)) {
                                confirmPasswordErrorField.setVisibility(View.INVISIBLE);
                                // The progress indicator stays up until one of the two callbacks
                                // below hides it.
                                showProgress(true);
                                if (mScreenType == ScreenType.UPDATE_PASSWORD_IND) {
                                    YuppTVSDK.getInstance().getUserManager().userSetPassword(newPassword, changePasswordResponseListener);
                                } else {
                                    String oldPassword = currentPasswordField.getText().toString();
                                    YuppTVSDK.getInstance().getUserManager().updatePassword(oldPassword, newPassword, updatePasswordResponseListener);
                                }
                            } else {
                                confirmPasswordErrorField.setVisibility(View.VISIBLE);
                            }
                        } else if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                            // Moves from current to new: the Cancel label on the left becomes
                            // Previous, and the current indicator is cleared here, because
                            // requestFocus does not do it.
                            requestFocus(REQUEST_FOCUS_TO_NEW_PASSWORD);
                            currentPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                            currentPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
                            action_left.setText(getString(R.string.action_previous));
                        } else {
                            if (mScreenType == ScreenType.UPDATE_PASSWORD_IND) {
                                action_left.setText(getString(R.string.action_previous));
                            }
                            // Reached from the new step. requestFocus refuses to advance when the
                            // new password is shorter than 6, but isAnyFieldEmpty has already
                            // rejected that case.
                            requestFocus(REQUEST_FOCUS_TO_CONFIRM_PASSWORD);
                        }
                    }
                    break;
            }
        }
    };

    private UserManager.UserCallback updatePasswordResponseListener = new UserManager.UserCallback<String>() {
        @Override
        public void onSuccess(String data) {
            // Logs a success event, shows the server's message string and closes the screen, with
            // no result code set.
            AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_SUCCESS, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);
            showProgress(false);
            Toast.makeText(mActivity, data, Toast.LENGTH_SHORT).show();
            mActivity.finish();
        }

        @Override
        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            showProgress(false);
            HashMap<String, String> message = new HashMap<>();
            message.put("dialog_key_message", error.getMessage());
            NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, message, null);
        }
    };

    UserManager.UserCallback<JSONObject> changePasswordResponseListener = new UserManager.UserCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject response) {
            // Skips all UI work if the fragment has already left its activity when the response
            // arrives.
            if (isAdded()) {
                AnalyticsUtils.getInstance().trackLocalyticsEvent(ScreenType.MYACCOUNT, AnalyticsUtils.EVENT_SUCCESS, 0, null, null, null, AnalyticsUtils.SCREEN_SOURCE_MY_ACCOUNT);

                showProgress(false);
                try {
                    // A response without a string "message" only prints the stack trace; the
                    // result is still set to RESULT_OK and the activity still finishes.
                    Toast.makeText(mActivity, response.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
            }

        }

        @Override
        public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            // The progress indicator is hidden before the isAdded check, so it is cleared even
            // when the dialog is skipped.
            showProgress(false);
            if (isAdded()) {
                HashMap<String, String> message = new HashMap<>();
                message.put("dialog_key_message", error.getMessage());
                NavigationUtils.showDialog(getActivity(), DialogType.DIALOG_FAILURE_POPUP, message, null);
            }
        }
    };

    /**
     * Despite its name, this validates only the active step and returns true to block the step.
     * Current: length 6 to 15, skipped in update mode. New: length 6 to 15 and different from the
     * current text. Confirm: at least one character. When it passes, all three error views are
     * hidden.
     */
    private boolean isAnyFieldEmpty() {
        if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE && (currentPasswordField.getText().length() < 6 || (currentPasswordField.getText().length() > 15))
                && mScreenType != ScreenType.UPDATE_PASSWORD_IND) {
            currentPasswordErrorField.setVisibility(View.VISIBLE);
            return true;
        } else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
            // For example, "abc12" has length 5 and "abcdefghijklmnop" has length 16; both show
            // error_valid_password. Eight characters pass this check.
            if (newPasswordField.getText().length() < 6 || (newPasswordField.getText().length() > 15)) {
                newPasswordErrorField.setText(getString(R.string.error_valid_password));
                newPasswordErrorField.setVisibility(View.VISIBLE);
                return true;
            } else if (newPasswordField.getText().toString().equals(currentPasswordField.getText().toString())) {
                newPasswordErrorField.setText(getString(R.string.errorNewPasswordShouldNotSame));
                newPasswordErrorField.setVisibility(View.VISIBLE);
                return true;
            }
        } else if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
            if (confirmPasswordField.getText().length() < 1) {
                confirmPasswordErrorField.setVisibility(View.VISIBLE);
                return true;
            }
        }
        currentPasswordErrorField.setVisibility(View.INVISIBLE);
        newPasswordErrorField.setVisibility(View.INVISIBLE);
        confirmPasswordErrorField.setVisibility(View.INVISIBLE);
        return false;
    }

    /**
     * Step identifiers passed to requestFocus; they select a case there and have no other meaning.
     */
    private final int REQUEST_FOCUS_TO_CURRENT_PASSWORD = 1;
    private final int REQUEST_FOCUS_TO_NEW_PASSWORD = 2;
    private final int REQUEST_FOCUS_TO_CONFIRM_PASSWORD = 3;

    /**
     * Applies the visual state for one step: the hint text, the focus indicator, the field
     * background, the label colours and, in some cases, the button labels. It only hides the
     * indicator of the new step, so callers leaving the current or confirm step must hide that
     * indicator themselves.
     */
    private void requestFocus(int resource) {
        switch (resource) {
            case REQUEST_FOCUS_TO_CURRENT_PASSWORD:
                inputFieldHint.setText(getString(R.string.enter_current_password));
                currentPasswordFocusIndicator.setVisibility(View.VISIBLE);
                currentPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
                newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
                // Back on the first step, the left button closes the screen again, so it reads
                // Cancel.
                action_left.setText(getString(R.string.action_cancel));
                currentPasswordFieldLabel.setTextColor(COLOR_WHITE);
                newPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                confirmPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                break;
            case REQUEST_FOCUS_TO_NEW_PASSWORD:
                inputFieldHint.setText(getString(R.string.enter_new_password));
                newPasswordFocusIndicator.setVisibility(View.VISIBLE);
                newPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
                currentPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                newPasswordFieldLabel.setTextColor(COLOR_WHITE);
                confirmPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                break;
            case REQUEST_FOCUS_TO_CONFIRM_PASSWORD:
                // The length check guards the move to the confirm step. With fewer than 6
                // characters, only a toast appears and the new step's indicator stays visible, so
                // typing still goes to the new field.
                if (newPasswordField.length() < 6) {
                    Toast.makeText(mActivity, getString(R.string.errorPasswordLengthField), Toast.LENGTH_SHORT).show();
                } else {
                    inputFieldHint.setText(getString(R.string.enter_your_re_password));
                    confirmPasswordFocusIndicator.setVisibility(View.VISIBLE);
                    confirmPasswordField.setBackgroundResource(R.drawable.text_field_background_focused);
                    newPasswordFocusIndicator.setVisibility(View.INVISIBLE);
                    newPasswordField.setBackgroundResource(R.drawable.text_field_background_normal);
                    // On the last step, the right button submits, so it reads Save.
                    action_right.setText(getString(R.string.action_save));
                }
                // These label colours are applied whether or not the length check above let the
                // step advance.
                currentPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                newPasswordFieldLabel.setTextColor(COLOR_MANATEE);
                confirmPasswordFieldLabel.setTextColor(COLOR_WHITE);
                break;
        }
    }

    @Override
    public void onKeyClick(Keyboard.Key key) {
        // Only the first code of the key is used to classify the press; for ordinary keys, the
        // text appended is key.label, not this code.
        int primaryCode = key.codes[0];
        YuppLog.d(TAG, "#onKeyClick:: - " + primaryCode);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:
                // Each branch edits only the first field whose indicator is visible; with none
                // visible, the press does nothing.
                if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(currentPasswordField);
                } else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(newPasswordField);
                } else if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    deleteCharacter(confirmPasswordField);
                }
                break;
            case KeyboardHelper.KEY_CODE_SPACE:
                if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    // Space appends a real space only to the current-password field; for the new
                    // and confirm fields it appends an empty string, so the text is unchanged.
                    setText(currentPasswordField, " ");
                } else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(newPasswordField, "");
                } else if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(confirmPasswordField, "");
                }
                break;
            case KeyboardHelper.KEY_CODE_SPECIAL_CHARACTER:
                // The special-character key is consumed with no effect on any field.
                break;
            default:
                // Any other key appends its label to the active field. Length limits are not
                // enforced while typing; they are checked only when Next or Save is pressed.
                if (currentPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(currentPasswordField, key.label);
                } else if (newPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(newPasswordField, key.label);
                } else if (confirmPasswordFocusIndicator.getVisibility() == View.VISIBLE) {
                    setText(confirmPasswordField, key.label);
                }
        }
    }

    private void setText(TextView editText, CharSequence text) {
        // Appends rather than replaces: for example, "abc" followed by label "d" becomes "abcd".
        // The key label is joined through string concatenation.
        editText.setText(editText.getText().toString() + text);
    }

    private void deleteCharacter(TextView editText) {
        String string = editText.getText().toString();
        // Deleting from an empty field does nothing; otherwise the last character is removed, so
        // "abc" becomes "ab".
        if (string.length() > 0) {
            editText.setText(string.substring(0, string.length() - 1));
        }
    }

}
