/*
 * Fixed set of six states, one of which is held in FriendInfo.status.
 */
package com.zaltetix.playchat.types;

public enum STATUS {
    ONLINE,
    OFFLINE,
    BUSY,
    INVISIBLE,
    AWAY,
    UNAPPROVED
}
