package com.evberen.tvapp.ui.interfaces

import com.evberen.tvapp.viewmodels.PreviousAndNextChannel

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Retrofit service on RestAdapter.EVBEREN_BASE_URL (IndianMediaCatalogAPIImpl.APIAdapter.evberenClient).
 */
interface IndianAPIRequirements {

    /**
     * The channel before or after the one playing programId; action says which.
     */
    @GET("getChannelNavigationInfo")
    suspend fun getChannelNavigationInfo(@Query("programId") programId: Int, @Query("action") action: String): Response<PreviousAndNextChannel>
}
