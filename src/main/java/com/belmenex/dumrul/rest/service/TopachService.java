/*
 * A Retrofit GET that returns untyped JSON from a caller-given URL, with the Authorization value
 * sent as a header.
 */
package com.belmenex.dumrul.rest.service;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface TopachService {

	@GET
	Call<JsonObject> requestTopach(@Header("Authorization") String authorization, @Url String url);
}
