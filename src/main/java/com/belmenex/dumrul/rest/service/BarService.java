/*
 * Retrofit GET calls that fetch a Bar list for one symbol and period from a per-call URL, with the
 * Authorization header passed through.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.Bar;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

public interface BarService {

	@GET
	Call<List<Bar>> requestBar(@Header("Authorization") String authorization, @Url String url, @Query("symbol") String symbol,
			@Query("period") String period, @Query("start") String start);

	/**
	 * This is the same request plus an end query parameter. The first overload sends no end
	 * parameter.
	 */
	@GET
	Call<List<Bar>> requestBar(@Header("Authorization") String authorization, @Url String url, @Query("symbol") String symbol,
			@Query("period") String period, @Query("start") String start, @Query("end") String end);
}
