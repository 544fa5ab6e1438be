/*
 * Retrofit GET calls for news. Metadata is fetched without an Authorization header, and two
 * searches are sent with one to a caller-given URL.
 */
package com.belmenex.dumrul.rest.service;

import com.google.gson.JsonObject;
import com.belmenex.dumrul.rest.model.News;
import com.belmenex.dumrul.rest.model.NewsMeta;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

public interface NewsService {

	@GET
	Call<NewsMeta> requestNewsMeta(@Url String url);

	/**
	 * This paged search maps results to News objects. The Java parameter named query is sent as
	 * content, and page and pageSize are sent as numbers.
	 */
	@GET
	Call<List<News>> requestNews(@Header("Authorization") String authorization, @Url String url, @Query("content") String query,
			@Query("page") int page, @Query("pageSize") int size, @Query("qid") String qid);

	/**
	 * This search by language and query returns raw JSON instead of typed News.
	 */
	@GET
	Call<JsonObject> requestNews(@Header("Authorization") String authorization, @Url String url, @Query("language") String language,
			@Query("query") String query);
}
