/*
 * Retrofit endpoint declaration whose getJson call fetches a fixed JSON resource and parses it
 * into a list of Shoutcast stations.
 */
package com.music.radio.tamil.interfaces;

import com.music.radio.tamil.pojo.Shoutcast;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestInterface {
    @GET("/v0/b/sample-bucket.appspot.com/o/OnlineFmRadio%2FTamil%2Ftamil_fm.json?alt=media")
    Call<List<Shoutcast>> getJson();

}
