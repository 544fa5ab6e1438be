/*
 * Retrofit GET calls that return an Akd for a symbol from a per-call URL with an Authorization
 * header. The second overload also sends start and end alongside top.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.akd.Akd;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface AkdService {

	@GET
	Call<Akd> requestAkd(@Header("Authorization") String authorization, @Url String url, @Query("symbol") String symbol,
			@Query("top") String top);

	@GET
	Call<Akd> requestAkd(@Header("Authorization") String authorization, @Url String url, @Query("symbol") String symbol,
			@Query("start") String start, @Query("end") String end, @Query("top") String top);
}
