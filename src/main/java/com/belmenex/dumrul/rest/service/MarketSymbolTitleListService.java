/*
 * A Retrofit GET that returns untyped JSON from a per-call URL. The boolean is sent as the inline
 * query parameter, written as true or false.
 */
package com.belmenex.dumrul.rest.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface MarketSymbolTitleListService {

	@GET
	Call<JsonObject> requestMarketSymbolTitleList(@Header("Authorization") String authorization, @Url String url,
			@Query("inline") boolean inline);
}
