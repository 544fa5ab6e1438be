/*
 * A Retrofit GET that requests a Token, sending an Authorization header and the platform value as
 * the X-Client-Type header.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.Token;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface TokenService {

	@GET
	Call<Token> getToken(@Header("Authorization") String authorization, @Header("X-Client-Type") String platform,
			@Url String url);
}
