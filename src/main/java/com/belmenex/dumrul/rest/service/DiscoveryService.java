/*
 * A single Retrofit GET that fetches raw JSON from any given URL and sends no Authorization
 * header.
 */
package com.belmenex.dumrul.rest.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DiscoveryService {

	@GET
	Call<JsonObject> requestDiscovery(@Url String url);
}
