/*
 * Shared base for fragments that show a loading spinner, an inline progress message and an error
 * panel with a retry button, and that turn hardware key presses into on-screen keyboard key
 * clicks. Subclasses call initBasicViews with their inflated layout first so the view fields are
 * bound. The show methods then toggle those views, mostly by posting to the UI thread through the
 * host activity. onKeyDown uses processKey to build a text label and hands a synthetic keyboard
 * key to the listener given to setOnKeyClickListener.
 */
package com.evberen.tvapp.ui.fragment;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evberen.firetv.R;
import com.evberen.keyboard.KeyboardHelper;
import com.evberen.tvapp.ui.interfaces.ErrorCallback;
import com.evberen.tvapp.util.DeviceConfiguration;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.tvapp.util.YuppLog;
import com.evberen.yupptvsdk.YuppTVSDK;
import com.evberen.yupptvsdk.enums.Device;
import com.evberen.yupptvsdk.managers.Status.StatusManager;
import com.evberen.yupptvsdk.model.Session;

public class BaseFragment extends Fragment {
    private FrameLayout progressBarLayout;
    public ProgressBar mProgressBar;
    private TextView progressInLineStatus;

    //error layout
    private RelativeLayout errorLayout;
    private TextView errorTitle, errorSubT;
    private Button action_try_again;
    /**
     * Receiver of the synthetic keys built in onKeyDown; while it is null, hardware key presses
     * are dropped.
     */
    private KeyboardHelper.OnKeyClickListener mOnKeyClickListener;


    /**
     * Binds the progress and error views by ID from the given root and must run before any show
     * method, since showSessionExpiredText and the title and button updates in showBaseErrorLayout
     * use these fields without null checks.
     */
    public void initBasicViews(View view) {
        progressBarLayout = view.findViewById(R.id.progressBarLayout);
        mProgressBar = view.findViewById(R.id.progressBar);
        progressInLineStatus = view.findViewById(R.id.progressInLineStatus);

        //error layout
        errorLayout = view.findViewById(R.id.errorLayout);
        errorTitle = view.findViewById(R.id.errortitle);
        errorSubT = view.findViewById(R.id.errorsubtitle);
        action_try_again = view.findViewById(R.id.action_try_again);
    }

    /**
     * Maps a key event to the character a keyboard key would show. Shifted number-row and some
     * punctuation keys give their symbol, volume-up gives plus with or without shift, and anything
     * else falls back to the display label. For example, KEYCODE_2 with shift gives "@", while
     * KEYCODE_Q without caps lock gives the label "Q" lowercased to "q".
     */
    private String processKey(KeyEvent keyEvent) {
        YuppLog.d("BaseFragment","#processKey#"+"keyEvent :: "+keyEvent);
        String keycode = "?";
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_1 && keyEvent.isShiftPressed()) {
            keycode = "!";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ALT_LEFT && keyEvent.isShiftPressed()) {
            keycode = "";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_2 && keyEvent.isShiftPressed()) {
            keycode = "@";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_3 && keyEvent.isShiftPressed()) {
            keycode = "#";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_5 && keyEvent.isShiftPressed()) {
            keycode = "%";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_1 && keyEvent.isShiftPressed()) {
            keycode = "?";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_4 && keyEvent.isShiftPressed()) {
            keycode = "$";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_7 && keyEvent.isShiftPressed()) {
            keycode = "&";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_8 && keyEvent.isShiftPressed()) {
            keycode = "*";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_0 && keyEvent.isShiftPressed()) {
            keycode = ")";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_9 && keyEvent.isShiftPressed()) {
            keycode = "(";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SLASH && keyEvent.isShiftPressed()) {
            keycode = "?";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_EQUALS && keyEvent.isShiftPressed())) {
            keycode = "+";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_APOSTROPHE && keyEvent.isShiftPressed()) {
            keycode = "\"";
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEMICOLON && keyEvent.isShiftPressed()) {
            keycode = ":";
        } else {
            // The display label of a letter is uppercase, so only caps lock keeps it uppercase
            // here; shift alone does not.
            keycode = String.valueOf(keyEvent.getDisplayLabel());
            if(keyEvent.getKeyCode()>=KeyEvent.KEYCODE_A&&keyEvent.getKeyCode()<=KeyEvent.KEYCODE_Z){
                if(!keyEvent.isCapsLockOn()){
                    keycode  = keycode.toString().toLowerCase();
                }
            }
        }
        return keycode.toString();
    }

    public void setOnKeyClickListener(KeyboardHelper.OnKeyClickListener mOnKeyClickListener) {
        this.mOnKeyClickListener = mOnKeyClickListener;
    }

    /**
     * Forwards a key press as an on-screen keyboard click only for the three device IDs checked,
     * and only for digits, letters, space, delete and a short set of punctuation keys. Every other
     * key and device is ignored.
     */
    public void onKeyDown(KeyEvent keyEvent) {
        YuppLog.d("BaseFragment","#onKey#"+"keyEvent.getKeyCode() :: "+keyEvent.getKeyCode());
        YuppLog.d("BaseFragment","#processKey#"+"keyEvent#processKey(keyEvent) :: "+processKey(keyEvent));
        YuppLog.d("BaseFragment","#onKey#"+"String.valueOf(keyEvent.getDisplayLabel()) :: "+String.valueOf(keyEvent.getDisplayLabel()));
        int key = keyEvent.getKeyCode();
        if ((DeviceConfiguration.DEVICE_ID == Device.LEBARA || DeviceConfiguration.DEVICE_ID == Device.LEBARA_COSHIP || DeviceConfiguration.DEVICE_ID == Device.LYCATV) && ((key >= KeyEvent.KEYCODE_0 && key <= KeyEvent.KEYCODE_9)
                || (key >= KeyEvent.KEYCODE_A && key <= KeyEvent.KEYCODE_Z) || key == KeyEvent.KEYCODE_PERIOD
                || key == KeyEvent.KEYCODE_DEL || key == KeyEvent.KEYCODE_EQUALS
                || key == KeyEvent.KEYCODE_SLASH || key == KeyEvent.KEYCODE_MINUS || key == KeyEvent.KEYCODE_APOSTROPHE
                || key == KeyEvent.KEYCODE_SEMICOLON || key == KeyEvent.KEYCODE_SPACE)) {
            if (mOnKeyClickListener != null) {
                // Keyboard.Key can only be built from a Row, which needs a Keyboard, so the QWERTY
                // keyboard XML is inflated on each accepted press just to create the key object.
                final Keyboard keyboard = new Keyboard(getActivity(), R.xml.keyboard_qwerty);
                final Keyboard.Row row = new Keyboard.Row(keyboard);
                final Keyboard.Key tempKey = new Keyboard.Key(row);
                if (key == KeyEvent.KEYCODE_DEL) {
                    // -5 is Keyboard.KEYCODE_DELETE, so the listener sees delete the same way as
                    // from the soft keyboard.
                    tempKey.codes = new int[]{-5};
                } else if (key == KeyEvent.KEYCODE_D) {
                    // D is sent with code 100; every other accepted key keeps its raw KeyEvent
                    // code.
                    tempKey.codes = new int[]{100};
                } else {
                    tempKey.codes = new int[]{key};
                }
                // The label carries the actual character, e.g. "a" for A with caps lock off, so
                // listeners can insert text without mapping codes.
                tempKey.label = processKey(keyEvent);
                mOnKeyClickListener.onKeyClick(tempKey);
            }
        }
    }

    /**
     * Turns the error panel into a session-expired prompt by hiding the subtitle and relabelling
     * the button. Unlike the other show methods it touches views directly, so it must run on the
     * UI thread.
     */
    public void showSessionExpiredText() {
        errorLayout.setVisibility(View.VISIBLE);
        errorSubT.setVisibility(View.GONE);
        action_try_again.setText(getString(R.string.action_okay));
        errorTitle.setText(getString(R.string.session_error_msg));
        // Pressing the button requests a new session from the SDK status manager. On success it
        // navigates home and finishes the current activity, unless the fragment has lost its
        // activity; on failure the prompt simply stays.
        action_try_again.setOnClickListener(view -> YuppTVSDK.getInstance().getStatusManager().generateSession(new StatusManager.StatusCallback<Session>() {
            @Override
            public void onSuccess(Session session) {
                if (getActivity() != null) {
                    NavigationUtils.navigateToHome(getActivity());
                    getActivity().finish();
                }
            }

            @Override
            public void onFailure(com.evberen.yupptvsdk.model.Error error) {
            }
        }));
    }

    /**
     * Fills the error panel, shows or hides it, and focuses the retry button so a remote can press
     * it at once, all on the UI thread. Retry hides the panel and shows the spinner before calling
     * the callback, so the callback is expected to clear the spinner or show the panel again.
     */
    public void showBaseErrorLayout(final boolean show, final String title, final String subTitle, final ErrorCallback mErrorCallback) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    errorTitle.setText(title);
                    errorSubT.setText(subTitle);
                    action_try_again.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showErrorView(false);
                            showProgress(true);
                            mErrorCallback.onRetryClicked();
                        }
                    });
                    action_try_again.requestFocus();
                }
            });
        }
    }

    /**
     * Shows or hides the spinner and clears the inline status text. The background is reset to
     * transparent on the calling thread, before the rest is posted to the UI thread.
     */
    public void showProgress(final boolean show) {
        if (getActivity() != null) {
            if (progressBarLayout != null) {
                progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_transparent));
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    if (progressInLineStatus != null) {
                        progressInLineStatus.setText("");
                    }
                }
            });
        }
    }

    /**
     * Like showProgress(boolean), but sets the status text and, when the status view exists,
     * switches to the progress-layout background so the message stands out.
     */
    public void showProgress(final String progressInLineStatusText, final boolean show) {
        if (getActivity() != null) {
            if (progressBarLayout != null) {
                progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_transparent));
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                    if (progressInLineStatus != null) {
                        progressInLineStatus.setText(progressInLineStatusText);
                        progressBarLayout.setBackgroundColor(getResources().getColor(R.color.us_progress_bar_layout_background));
                    }
                }
            });
        }
    }

    /**
     * Toggles only the panel's visibility; its title, subtitle and button action stay as last set.
     */
    public void showErrorView(final boolean show) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (errorLayout != null) {
                        errorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }
}
