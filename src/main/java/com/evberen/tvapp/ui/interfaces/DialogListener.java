package com.evberen.tvapp.ui.interfaces;

import android.widget.Button;

/**
 * Callbacks of a CustomDialogFragment: the button the user pressed, and the dialog going away.
 */
public interface DialogListener {

    void onButtonClicked(Button view);

    void onDismiss();
}
