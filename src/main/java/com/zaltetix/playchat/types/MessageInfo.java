/*
 * Plain holder for a message: three public strings, each paired with a key constant, USERID's
 * being "from".
 */
package com.zaltetix.playchat.types;

public class MessageInfo {

    public static final String MESSAGETEXT = "text";
    public static final String SENDT = "sendt";
    public static final String USERID = "from";
    public static final String MESSAGE_LIST = "messageList";

    public String messagetext;
    public String sendt;
    public String userid;
}
