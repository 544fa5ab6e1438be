/*
 * A Retrofit GET that returns the Sector list from a URL given per call, with the Authorization
 * value passed through as a header.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.Sector;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface SectorService {

	@GET
	Call<List<Sector>> requestSectors(@Header("Authorization") String authorization, @Url String url);
}
