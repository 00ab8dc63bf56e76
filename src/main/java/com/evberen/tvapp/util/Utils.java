package com.evberen.tvapp.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

import com.evberen.util.CommonUtil;
import com.evberen.yupptvsdk.model.Channel;
import com.evberen.yupptvsdk.model.MovieDetail;
import com.evberen.yupptvsdk.model.channeldetails.ProgramEPG;
import com.google.android.exoplayer2.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Utils {

    private Utils() {
    }

    public static boolean checkForInternet(Context context) {
        return CommonUtil.checkForInternet(context);
    }

    public static int convertDpToPixel(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * The UUID of a DRM scheme name ("widevine", "playready", "clearkey") or of a UUID string;
     * a name that is not known throws.
     */
    public static UUID getDrmUuid(String drmScheme) throws ParserException {
        UUID uuid = com.google.android.exoplayer2.util.Util.getDrmUuid(drmScheme);
        if (uuid == null) {
            throw new ParserException("Unsupported drm type: " + drmScheme);
        }
        return uuid;
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    /**
     * A MovieDetailResponse only reaches the player to play the movie's trailer; the movie itself
     * plays from its premier stream.
     */
    public static boolean isTrailer() {
        return true;
    }

    /**
     * Index of the programme with the given id. When it is not in the list and the list is today's,
     * the programme on air now is taken instead; otherwise the first.
     */
    public static int getEPGIndex(List<ProgramEPG> epgList, int programId, boolean isToday) {
        for (int i = 0; i < epgList.size(); i++) {
            Integer id = epgList.get(i).getId();
            if (id != null && id == programId) {
                return i;
            }
        }
        if (isToday) {
            long now = System.currentTimeMillis();
            for (int i = 0; i < epgList.size(); i++) {
                ProgramEPG epg = epgList.get(i);
                if (epg.isLive() || (epg.getStartTime() <= now && now < epg.getEndTime())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * The programmes of a channel's guide carry no channel of their own; this fills in the
     * channel's name, code and icon that the player and the cards read from each programme.
     */
    public static List<ProgramEPG> getUpdatedEPGList(List<ProgramEPG> epgList, Channel channel) {
        if (epgList == null || channel == null) {
            return epgList;
        }
        for (ProgramEPG epg : epgList) {
            if (epg.getChannelName() == null || epg.getChannelName().isEmpty()) {
                epg.setChannelName(channel.getChannelName());
            }
            if (epg.getChannelCode() == null || epg.getChannelCode().isEmpty()) {
                epg.setChannelCode(channel.getChannelCode());
            }
            if (epg.getBlackIconUrl() == null || epg.getBlackIconUrl().isEmpty()) {
                epg.setBlackIconUrl(channel.getBlackIconUrl());
            }
        }
        return epgList;
    }

    /**
     * One card for each name of the movie's cast list, with no description.
     */
    public static List<CastCrewDetails> parseCastCrewDetails(MovieDetail.CastCrew castCrew) {
        List<CastCrewDetails> details = new ArrayList<>();
        if (castCrew == null || castCrew.getCast() == null) {
            return details;
        }
        for (String name : castCrew.getCast()) {
            if (name != null && !name.trim().isEmpty()) {
                details.add(new CastCrewDetails(name.trim(), ""));
            }
        }
        return details;
    }

    /**
     * Shows a coach screen (the given layout) on the given side of the anchor. OK, back or a click
     * closes it and then runs onClickListener. The screen is marked as seen for its content type
     * ("live", "tvshow", "movie"; null for the docked player), so callers show it once.
     */
    public static void displayCoachScreen(Context context, View anchor, int gravity, @LayoutRes int layout, String contentType, View.OnClickListener onClickListener) {
        if (context == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        View content = LayoutInflater.from(context).inflate(layout, null);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        content.setFocusable(true);
        content.setOnClickListener(v -> popupWindow.dismiss());
        content.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK)) {
                popupWindow.dismiss();
                return true;
            }
            return false;
        });
        popupWindow.setOnDismissListener(() -> {
            if (onClickListener != null) {
                onClickListener.onClick(content);
            }
        });
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        switch (Gravity.getAbsoluteGravity(gravity, anchor.getLayoutDirection()) & (Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK)) {
            case Gravity.TOP:
                y -= content.getMeasuredHeight();
                break;
            case Gravity.BOTTOM:
                y += anchor.getHeight();
                break;
            case Gravity.LEFT:
                x -= content.getMeasuredWidth();
                break;
            case Gravity.RIGHT:
                x += anchor.getWidth();
                break;
            default:
                break;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
        content.requestFocus();

        String key = Constants.PREF_KEY_SKIP_COACH_SCREEN;
        if ("live".equalsIgnoreCase(contentType)) {
            key = Constants.PREF_KEY_COACHSCREEN_LIVE;
        } else if ("tvshow".equalsIgnoreCase(contentType)) {
            key = Constants.PREF_KEY_COACHSCREEN_TVSHOW;
        } else if ("movie".equalsIgnoreCase(contentType)) {
            key = Constants.PREF_KEY_COACHSCREEN_MOVIE;
        }
        PreferenceUtils.instance(context).setBooleanPreference(key, true);
    }
}
