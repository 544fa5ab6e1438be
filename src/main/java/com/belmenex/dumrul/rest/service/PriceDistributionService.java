/*
 * Retrofit GET calls that fetch a PriceDistribution list for one symbol from a per-call URL with
 * an Authorization header.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.PriceDistribution;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

public interface PriceDistributionService {

	@GET
	Call<List<PriceDistribution>> requestPriceDistribution(@Header("Authorization") String authorization, @Url String url,
			@Query("symbol") String symbol);

	/**
	 * This adds start and end query parameters. The other overload sends only symbol.
	 */
	@GET
	Call<List<PriceDistribution>> requestPriceDistribution(@Header("Authorization") String authorization, @Url String url,
			@Query("symbol") String symbol, @Query("start") String start, @Query("end") String end);
}
