package com.evberen.tvapp.recommendation.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendations last fetched, kept in the app's preferences so that the card service finds
 * them in any run.
 */
public class RecommendedProgramService {

    private static final String PREFERENCES = "recommendations";
    private static final String KEY_PROGRAMS = "programs";

    /**
     * The stored list, empty when nothing has been fetched yet.
     */
    public static List<RecommendedProgram> getFreshList(Context context) {
        String json = preferences(context).getString(KEY_PROGRAMS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        List<RecommendedProgram> programs = new Gson().fromJson(json, new TypeToken<List<RecommendedProgram>>() {
        }.getType());
        return programs == null ? new ArrayList<>() : programs;
    }

    public static void store(Context context, List<RecommendedProgram> programs) {
        preferences(context).edit().putString(KEY_PROGRAMS, new Gson().toJson(programs)).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
