/*
 * A Retrofit GET that returns a plain list of symbol strings from a per-call URL, with an
 * Authorization header.
 */
package com.belmenex.dumrul.rest.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface MarketSymbolListService {

	@GET
	Call<List<String>> requestMarketSymbolList(@Header("Authorization") String authorization, @Url String url);
}
