package com.evberen.tvapp.epg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evberen.firetv.R;
import com.evberen.tvapp.enums.DialogType;
import com.evberen.tvapp.epg.domain.EPGEvent;
import com.evberen.tvapp.epg.misc.EPGDataListener;
import com.evberen.tvapp.ui.interfaces.DialogListener;
import com.evberen.tvapp.util.NavigationUtils;
import com.evberen.yupptvsdk.model.guide.EPGDay;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The TV guide. It loads today's guide through EPGService, pages to the days the guide offers,
 * plays a programme that is on air or past (catch-up) and tells when an upcoming one airs.
 */
public class MainActivity extends FragmentActivity implements EPGDataListener, EPG.EPGClickListener {

    /**
     * Told when a requested guide page has been delivered.
     */
    public interface Loader {
        void loaded();
    }

    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String SCREEN_SOURCE = "TV Guide";

    private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault());
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private EPG epg;
    private EPGService epgService;
    private ProgressBar progressBar;
    private TextView dayView, programView;
    private long dayEpoch;
    private final Loader loader = () -> progressBar.setVisibility(View.GONE);

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.us_activity_tv_guide);
        epg = findViewById(R.id.tv_guide_epg);
        progressBar = findViewById(R.id.tv_guide_progress);
        dayView = findViewById(R.id.tv_guide_day);
        programView = findViewById(R.id.tv_guide_program);
        epg.setEPGClickListener(this);
        epg.requestFocus();
        dayEpoch = EPGService.startOfDay(System.currentTimeMillis(), null);
        dayView.setText(dayFormat.format(dayEpoch));
        epgService = new EPGService(this);
        progressBar.setVisibility(View.VISIBLE);
        epgService.getData(this, 0, epg, loader);
    }

    @Override
    public void processData(EPGData data) {
        epg.setEPGData(data);
        onEventSelected(epg.getSelectedEvent());
    }

    @Override
    public void processDataNewPage(EPGData data) {
        epg.setEPGData(data);
        dayView.setText(dayFormat.format(dayEpoch));
    }

    @Override
    public void onEventSelected(EPGEvent event) {
        if (event == null) return;
        programView.setText(event.getChannel().getName() + "  |  " + event.getTitle() + "  |  "
                + timeFormat.format(event.getStart()) + " - " + timeFormat.format(event.getEnd()));
    }

    /**
     * Programmes on air or past open the player by their id; an upcoming one shows when it airs.
     * Slots without programme information do nothing.
     */
    @Override
    public void onEventClicked(EPGEvent event) {
        if (event == null || event.getId() == -1L) return;
        if (event.getStart() > System.currentTimeMillis()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("dialog_key_heading", event.getTitle());
            params.put("dialog_key_message", getString(R.string.tv_guide_upcoming_program,
                    event.getChannel().getName(), dayFormat.format(event.getStart()), timeFormat.format(event.getStart())));
            params.put("dialog_key_action_label", getString(R.string.action_okay));
            NavigationUtils.showDialog(this, DialogType.DIALOG_TV_GUIDE_UPCOMING_PROGRAM, params, new DialogListener() {
                @Override
                public void onButtonClicked(Button view) {
                }

                @Override
                public void onDismiss() {
                }
            });
        } else {
            NavigationUtils.navigateToExternalPlayer(this, String.valueOf(event.getId()), null, SCREEN_SOURCE,
                    String.valueOf(event.getChannel().getChannelOriginalID()));
        }
    }

    /**
     * Pages to the day before or after, within the days the guide reported.
     */
    @Override
    public void onDayEdge(boolean next) {
        long newDay = dayEpoch + (next ? DAY : -DAY);
        int offset = 0;
        boolean offered = false;
        for (EPGDay day : epgService.mEpgDays) {
            if (EPGService.startOfDay(day.getStartEpoch(), null) == newDay) {
                offset = day.getDayOffset();
                offered = true;
                break;
            }
        }
        if (!offered) return;
        dayEpoch = newDay;
        progressBar.setVisibility(View.VISIBLE);
        epgService.requestEPG(epgService.channelsids, offset, this, newDay, epg, true);
    }
}
