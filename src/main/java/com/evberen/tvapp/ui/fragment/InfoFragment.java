/*
 * Overlay shown over the player with a close button and the current channel's logo, title and
 * subtitle. Clicking close tells the host activity, cast to FragmentHost in onCreate, to leave the
 * player. updateInfo can be called from any thread and refreshes the three fields through
 * PlayerUtils.
 */
package com.evberen.tvapp.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evberen.firetv.R;
import com.evberen.tvapp.ui.interfaces.FragmentHost;
import com.evberen.tvapp.util.PlayerUtils;

public class InfoFragment extends Fragment implements View.OnClickListener {
    private AppCompatImageView icon_close;
    private ImageView channelIcon;
    private TextView title, subtitle;

    /**
     * Host activity cast in onCreate; a host that does not implement FragmentHost fails there with
     * ClassCastException.
     */
    private FragmentHost fragmentHost;
    private Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentHost = (FragmentHost)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        View view1 = LayoutInflater.from(getActivity()).inflate(R.layout.us_fragment_info, null);
        icon_close = view1.findViewById(R.id.icon_close);
        channelIcon = view1.findViewById(R.id.channel_icon);
        title = view1.findViewById(R.id.program_title);
        subtitle = view1.findViewById(R.id.program_subtitle);
        icon_close.setOnClickListener(this);
        // Swaps in the hover icon while focused, so remote navigation shows when close is
        // selected.
        icon_close.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    icon_close.setImageResource(R.drawable.us_ic_close_hover);
                } else
                    icon_close.setImageResource(R.drawable.us_ic_close);
            }
        });

        return view1;
    }

    @Override
    public void onClick(View view) {
        if (view == icon_close) {
            fragmentHost.exitPlayer();
        }
    }

    /**
     * Posts the refresh to the UI thread. isAdded is checked again inside because the fragment can
     * be detached between posting and running, and its views must then be left alone.
     */
    public void updateInfo(final Object item) {
        final Activity activity = getValidActivity();
        if(activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) return;
                    Glide.with(activity).load(PlayerUtils.getChannelImage(item)).into(channelIcon);
                    title.setText(PlayerUtils.getPlayerShowName(item));
                    subtitle.setText(PlayerUtils.getPlayerSubtitle(item));
                }
            });
        }
    }

    /**
     * Returns the activity cached in onAttach only while the fragment is added, otherwise null, so
     * updateInfo does nothing before attach or after removal.
     */
    private Activity getValidActivity() {
        if(mActivity != null && isAdded()){
            return mActivity;
        } else return null;
    }
}
