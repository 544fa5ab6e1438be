/*
 * A Retrofit GET that loads the MarketViop list from a per-call URL, sending the caller's
 * Authorization value as a header.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.MarketViop;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface ViopMarketService {

	@GET
	Call<List<MarketViop>> requestViopMarkets(@Header("Authorization") String authorization, @Url String url);
}
