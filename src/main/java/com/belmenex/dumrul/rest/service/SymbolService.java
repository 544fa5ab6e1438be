/*
 * Retrofit GET calls that return Symbol lists from a per-call URL with an Authorization header.
 * One is filtered by the status query parameter, the other by modifiedAt.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.Symbol;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

public interface SymbolService {

	/**
	 * The Java parameter spelled stauts is the value sent as status.
	 */
	@GET
	Call<List<Symbol>> requestAllSymbols(@Header("Authorization") String authorization, @Url String url,
			@Query("status") String stauts);

	@GET
	Call<List<Symbol>> requestSymbolsByModifyDate(@Header("Authorization") String authorization, @Url String url,
			@Query("modifiedAt") String modifiedAt);
}
