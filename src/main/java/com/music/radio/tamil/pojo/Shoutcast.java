/*
 * Holds one radio station as parsed by Gson, with four fields bound to snake_case JSON keys
 * through SerializedName, plus a state string kept alongside them.
 */
package com.music.radio.tamil.pojo;

import com.google.gson.annotations.SerializedName;

public class Shoutcast {
    @SerializedName("language")
   private String language;
    @SerializedName("fm_name")
   private String fm_name;
    @SerializedName("streaming_url")
   private String streaming_url;
    @SerializedName("icon_name")
   private String icon_name;
    /**
     * Has no SerializedName, so Gson matches it by the field name itself; setStr_state and
     * setState both write it, and getState reads it.
     */
    private String str_state;

    public void setLanguage(String language){
     this.language = language;
    }
    public void setFm_name(String fm_name){
     this.fm_name = fm_name;
    }
    public void setStreaming_url(String streaming_url){
     this.streaming_url = streaming_url;
    }
    public void setIcon_name(String icon_name){
     this.icon_name = icon_name;
    }
    public void setStr_state(String str_state){
     this.str_state = str_state ;
    }
    public String getState(){
     return str_state;
    }

    public void setState(String str_state) {
        this.str_state = str_state;
    }

    public String getLanguage(){
     return language;
    }
    public String getFm_name(){
     return fm_name;
    }
    public String getStreaming_url(){
     return streaming_url;
    }
    public String getIcon_name(){
     return icon_name;
    }

}
