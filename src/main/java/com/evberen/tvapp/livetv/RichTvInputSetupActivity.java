/*
 * Setup screen for the TV input that only displays the rich_setup layout.
 */
package com.evberen.tvapp.livetv;

import android.app.Activity;
import android.os.Bundle;

import com.evberen.firetv.R;

public class RichTvInputSetupActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rich_setup);
    }
}
