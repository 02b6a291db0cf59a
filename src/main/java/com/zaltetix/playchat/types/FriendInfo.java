/*
 * Holds one friend's details in public mutable fields with no logic; every field but expire has a
 * matching string key constant.
 */
package com.zaltetix.playchat.types;

public class FriendInfo {


    /**
     * Unlike most constants here, this key and MESSAGE match no field.
     */
    public static final String FRIEND_LIST = "friendList";

    public static final String USERNAME = "username";
    public static final String ALLOW_AUDIO = "allow_audio";
    public static final String ALLOW_VIDEO = "allow_video";
    public static final String ALLOW_MSG = "allow_msg";
    public static final String IMAGE = "image";
    public static final String STATUS = "status";
    public static final String IP = "IP";
    public static final String PORT = "port";
    public static final String MESSAGE = "message";
    public static final String USER_KEY = "userKey";


    public String userKey;
    public String userName;
    public String allow_audio;
    public String allow_video;
    public String allow_msg;
    public String image;
    /**
     * The only field typed by the STATUS enum instead of a String.
     */
    public STATUS status;
    public String ip;
    public String port;
    public String expire;
}
