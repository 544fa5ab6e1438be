/*
 * A Retrofit GET that fetches the Member list from a per-call URL, sending the caller's
 * Authorization value as a header.
 */
package com.belmenex.dumrul.rest.service;

import com.belmenex.dumrul.rest.model.Member;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

import java.util.List;

public interface MemberService {

	@GET
	Call<List<Member>> requestMembers(@Header("Authorization") String authorization, @Url String url);
}
