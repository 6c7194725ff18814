/*
 * Serializable Gson model of a user profile: the @Expose fields map to the JSON keys in their
 * @SerializedName, and each constructor fills a different subset. The first builds a
 * registration-style object with credentials and links, the second a display profile with id,
 * counts and links, and the empty one leaves every field at its default. Most fields are read
 * through getters, while only bio, name, profile, the three links and auth can be changed
 * afterwards.
 */
package com.jaltenor.lateststatusvideo.models.video;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    private boolean auth;
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("profile")
    private String profile;
    @Expose
    @SerializedName("bio")
    private String bio;
    @Expose
    @SerializedName("view")
    private Integer view;
    @Expose
    @SerializedName("yt_link")
    private String ytLink;
    @Expose
    @SerializedName("insta_link")
    private String instaLink;
    @Expose
    @SerializedName("sc_link")
    private String scLink;
    /**
     * Primitive, unlike id and view, so an absent JSON key or the first constructor leaves it 0
     * instead of null.
     */
    @Expose
    @SerializedName("post")
    private int post;
    @Expose
    @SerializedName("like")
    private int like;

    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("password")
    private String password;

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public Integer getId() {
        return id;
    }

    public String getInstaLink() {
        return instaLink;
    }

    public void setInstaLink(String instaLink) {
        this.instaLink = instaLink;
    }

    public int getLike() {
        return like;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public int getPost() {
        return post;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getScLink() {
        return scLink;
    }

    public void setScLink(String scLink) {
        this.scLink = scLink;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public Integer getView() {
        return view;
    }

    public String getYtLink() {
        return ytLink;
    }

    public void setYtLink(String ytLink) {
        this.ytLink = ytLink;
    }

    /**
     * Sets name, credentials, type, profile and links only; id, bio and view stay null and post
     * and like stay 0.
     */
    public User(String name, String username, String password, String type, String profile, String ytLink, String instaLink, String scLink) {
        this.name = name;
        this.username = username;
        this.password = password;
        this.type = type;
        this.profile = profile;
        this.ytLink = ytLink;
        this.instaLink = instaLink;
        this.scLink = scLink;
    }

    /**
     * post is an Integer assigned to an int field, so passing null throws NullPointerException on
     * unboxing; view goes the other way, boxed into the Integer field, and username and password
     * stay null.
     */
    public User(Integer id, String name, String type, String profile, String bio, Integer post, int like, int view, String ytLink, String instaLink, String scLink) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.profile = profile;
        this.bio = bio;
        this.view = view;
        this.ytLink = ytLink;
        this.instaLink = instaLink;
        this.scLink = scLink;
        this.post = post;
        this.like = like;
    }

    /**
     * Every reference field starts null and post and like start 0; Gson can build instances
     * through this constructor.
     */
    public User() {
    }
}
