/*
 * Downloads XML lists of buddy-search results, chat history, schedules and friends from one remote
 * chat service and turns each into Java objects. Every public entry point follows the same path:
 * build a query URL from fixed base strings and UTF-8 encoded arguments, open a connection, feed
 * the stream to a non-namespace-aware pull parser, step onto the root tag, then hand off to a list
 * parser. The list parser reads one record per child element, and a record parser copies text-only
 * children into setters. Some entry points also store their result in a field that the next call
 * of the same kind overwrites.
 */
package com.zaltetix.plachat.childChatHistoryWithFriends;

import com.zaltetix.plachat.parentnavigation.BuddyReturnedInSearch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the XML
 */
public class XMLParser {
	
	/**
	 * Base query strings: each ends with a parameter name followed by "=", so the first encoded
	 * argument is appended directly as that parameter's value.
	 */
	private String xmlURL = "https://www.chatservice.example/projects/playchat/index2.php?action=loadRequestedFriendList&user=";
	private String xmlBuddyURL = "https://www.chatservice.example/projects/playchat/index2.php?action=loadFriendList&user=";
	private String xmlChatUrl = "https://www.chatservice.example/projects/playchat/index2.php?action=loadChatHistory&user=";
	private String xmlScheduleUrl = "https://www.chatservice.example/projects/playchat/index2.php?action=FetchSchedule&User_Name=";
	private String xmlBuddySearchUrl = "https://www.chatservice.example/projects/playchat/index2.php?action=buddyLookUp&lookUpType=like&username=";
	private String xmlBuddySearchForKidUrl = "https://www.chatservice.example/projects/playchat/index2.php?action=buddyLookUp&lookUpType=like&usertype=";
	/**
	 * Last results kept by the generate methods and by generateListOfFriends; each call replaces
	 * the previous list, and parseFriendsFromUrl, parseChatsFromUrl and parseScheduleFromUrl
	 * called directly leave them untouched.
	 */
	List<Buddy> listOfBuddies;
	List<Chat> listOfChats;
	List<BuddyReturnedInSearch> listOfBuddiesReturnedInSearch;

	/**
	 * String.valueOf turns a null argument into the text "null", so it is sent as a literal value
	 * rather than failing; for example "a b&c" encodes to "a+b%26c", which keeps a user's "&" from
	 * starting a new query parameter.
	 */
	private static String encodeParam(String value) throws IOException {
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
		
	/**
	 * Runs the plain buddy search and caches the list in listOfBuddiesReturnedInSearch before
	 * returning it.
	 */
	public List<BuddyReturnedInSearch> generateListOfBuddiesReturnedInSearch(String nameOfBuddyToSearch ) throws XmlPullParserException, IOException{
		listOfBuddiesReturnedInSearch = parseSearchedBuddiesFromUrl(nameOfBuddyToSearch );
		return listOfBuddiesReturnedInSearch;		
	}
	/**
	 * Same as the plain search but scoped by user type and ID; it shares the cache field with the
	 * plain search, so whichever ran last wins.
	 */
	public List<BuddyReturnedInSearch> generateListOfBuddiesForKidReturnedInSearch(String userType,String userID ,String nameOfBuddyToSearch ) throws XmlPullParserException, IOException{
		listOfBuddiesReturnedInSearch = parseSearchedBuddiesForKidFromUrl(userType,userID, nameOfBuddyToSearch );
		return listOfBuddiesReturnedInSearch;		
	}

	/**
	 * Network and parse errors propagate as IOException or XmlPullParserException; nothing is
	 * caught here.
	 */
	private List<BuddyReturnedInSearch> parseSearchedBuddiesFromUrl( String nameOfBuddyToSearch) throws XmlPullParserException, IOException{
		// new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url		

	    String completeURL = ((new StringBuilder(xmlBuddySearchUrl).append(encodeParam(nameOfBuddyToSearch))).toString());		
		URL url = new URL(completeURL);
        // If getInputStream fails, the exception escapes before the try block, so there is no
        // stream to close.
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    // The finally block closes the stream whether parsing returns normally or throws midway
	    // through the document.
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        return parseSearchedBuddiesDetails(parser);
	    } finally {
	    	is.close();
	    }
	}
	
	/**
	 * The query sends usertype first, then username, then userID, each encoded separately so any
	 * of them may contain reserved characters.
	 */
	private List<BuddyReturnedInSearch> parseSearchedBuddiesForKidFromUrl(String userType, String userID,  String nameOfBuddyToSearch) throws XmlPullParserException, IOException{
		// new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url		
	  		    
	    String completeURL = ((new StringBuilder(xmlBuddySearchForKidUrl).append(encodeParam(userType)).append("&username=").append(encodeParam(nameOfBuddyToSearch)).append("&userID=").append(encodeParam(userID))).toString());		
		URL url = new URL(completeURL);
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        return parseSearchedBuddiesDetails(parser);
	    } finally {
	    	is.close();
	    }
	}

	/**
	 * Each loop pass expects the parser to sit just after a record's start tag; nextTag returning
	 * the root's END_TAG stops the loop, so a root with no children yields an empty list, and
	 * stray non-whitespace text between records makes nextTag throw.
	 */
	private List<BuddyReturnedInSearch> parseSearchedBuddiesDetails(XmlPullParser parser) throws XmlPullParserException, IOException{
        List<BuddyReturnedInSearch> buddiesReturnedInSearchList = new LinkedList<BuddyReturnedInSearch>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
           	BuddyReturnedInSearch buddySearched = parseSearchedBuddy(parser);
           	buddiesReturnedInSearchList.add(buddySearched);
        }
        return buddiesReturnedInSearchList;
	}

	/**
	 * Reads child elements until the record's closing tag; a tag missing from the record leaves
	 * that field as the BuddyReturnedInSearch constructor set it, and a repeated tag overwrites
	 * the earlier value.
	 */
	private BuddyReturnedInSearch parseSearchedBuddy(XmlPullParser parser) throws XmlPullParserException, IOException {
        BuddyReturnedInSearch buddyReturnedInSearch = new BuddyReturnedInSearch();
        // get tag content
        while ((parser.nextTag() == XmlPullParser.START_TAG)) {           
               // Names are compared case-insensitively, so "ID", "id" and "Id" all map to setId.
               if (parser.getName().equalsIgnoreCase("Id")) {
                  buddyReturnedInSearch.setId(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("parent_id")) {
            	  buddyReturnedInSearch.setParentId(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("name")) {
                  buddyReturnedInSearch.setName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("username")) {
                  buddyReturnedInSearch.setUserName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("image")) {
            	   buddyReturnedInSearch.setImage(parser.nextText());
               } else {
                 //skip as it is not required to be read             
               	 parser.nextText();                     	
               }		           
        }
        return buddyReturnedInSearch;		
	}
	
	/**
	 * Caches the chat list in listOfChats; the arguments pass straight through as the user and
	 * buddy parameters.
	 */
	public List<Chat> generateListOfChatHistoryOfTheBuddy(String user1, String user2) throws XmlPullParserException, IOException {
		listOfChats = parseChatsFromUrl(user1, user2);
		return listOfChats;		
	}
	/**
	 * Only page 0 is ever requested; for example user1 "amy" and user2 "bo" append
	 * "amy&buddy=bo&page=0" to the chat base string.
	 */
	public List<Chat> parseChatsFromUrl( String user1,String user2) throws XmlPullParserException, IOException{
		// new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url
	    String completeURL = ((new StringBuilder(xmlChatUrl).append(encodeParam(user1)).append("&buddy=").append(encodeParam(user2)).append("&page=0")).toString());		
		URL url = new URL(completeURL);
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        return parseChatDetails(parser);
	    } finally {
	    	is.close();
	    }
	}


	/**
	 * Same record loop as the other list parsers: one Chat per child of the root, stopping at the
	 * root's closing tag.
	 */
	private List<Chat> parseChatDetails(XmlPullParser parser) throws XmlPullParserException, IOException{
        List<Chat> chatList = new LinkedList<Chat>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
           	Chat chat = parseChat(parser);
           	chatList.add(chat);
        }
        return chatList;
	}

	/**
	 * The "senttime" element feeds setSentdate; all values stay as raw strings with no parsing of
	 * times or read flags.
	 */
	private Chat parseChat(XmlPullParser parser) throws XmlPullParserException, IOException {
        Chat chat = new Chat();
        // get tag content
        while ((parser.nextTag() == XmlPullParser.START_TAG)) {           
               if (parser.getName().equalsIgnoreCase("sender")) {
            	  chat.setSender(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("receiver")) {
            	   chat.setReceiver(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("message")) {
                  chat.setMessage(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("read")) {
            	   chat.setRead(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("senttime")) {
            	   chat.setSentdate(parser.nextText());
               } else {
                 //skip as it is not required to be read             
               	 parser.nextText();                     	
               }		           
        }
        return chat;
		
	}
	/**
	 * Returns the list directly without caching it in any field; user1 fills User_Name and
	 * user_type fills usertype.
	 */
	public List<Schedule> parseScheduleFromUrl(String user1, String user_type) throws XmlPullParserException, IOException{
		// new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url
	    String completeURL = ((new StringBuilder(xmlScheduleUrl).append(encodeParam(user1)).append("&usertype=").append(encodeParam(user_type))).toString());		
		URL url = new URL(completeURL);
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        return parseScheduleDetails(parser);
	    } finally {
	    	is.close();
	    }
	}


	/**
	 * One Schedule per child element of the root; an empty root gives an empty list.
	 */
	private List<Schedule> parseScheduleDetails(XmlPullParser parser) throws XmlPullParserException, IOException{
        List<Schedule> scheduleList = new LinkedList<Schedule>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
           	Schedule schedule = parseSchedule(parser);
           	scheduleList.add(schedule);
        }
        return scheduleList;
	}

	/**
	 * Matches eight schedule_-prefixed tags case-insensitively; days, start and end stay unparsed
	 * strings, and any other text-only child is skipped.
	 */
	private Schedule parseSchedule(XmlPullParser parser) throws XmlPullParserException, IOException {
        Schedule schedule = new Schedule();
        // get tag content
        while ((parser.nextTag() == XmlPullParser.START_TAG)) {           
               if (parser.getName().equalsIgnoreCase("schedule_id")) {
                  schedule.setId(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("schedule_username")) {
            	  schedule.setScheduleUserName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("schedule_parent_username")) {
                  schedule.setParentUserName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("schedule_name")) {
            	   schedule.setScheduleName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("schedule_start")) {
            	   schedule.setStart(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("schedule_end")){
                   schedule.setEnd(parser.nextText());
              }else if (parser.getName().equalsIgnoreCase("schedule_status")){
                  schedule.setStatus(parser.nextText());
              }else if (parser.getName().equalsIgnoreCase("schedule_days")){
                  schedule.setDays(parser.nextText());
             }else {
                 //skip as it is not required to be read             
            	 parser.nextText();                     	
               }		           
        }
        return schedule;		
	}

	
	/**
	 * Uses the friend-list base string, unlike parseFriendsFromUrl, which uses the
	 * requested-friend-list one; both parse with parseBuddyDetails and so produce the same Buddy
	 * shape.
	 */
	public List<Buddy> generateListOfFriends(String user) throws XmlPullParserException, IOException {
        // new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url
	    String completeURL = ((new StringBuilder(xmlBuddyURL).append(encodeParam(user))).toString());		
		URL url = new URL(completeURL);
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        listOfBuddies = parseBuddyDetails(parser);
        // Stored in listOfBuddies before returning, so this and generateListOfBuddies overwrite
        // each other's cached result.
        return listOfBuddies;
	    } finally {
	    	is.close();
	    }
	}
   /**
    * Despite sharing listOfBuddies with generateListOfFriends, this goes through
    * parseFriendsFromUrl and therefore fetches the requested-friend list.
    */
   public List<Buddy> generateListOfBuddies(String user) throws XmlPullParserException, IOException {
		listOfBuddies = parseFriendsFromUrl( user);
		return listOfBuddies;		
	}
	public List<Buddy> parseFriendsFromUrl( String user) throws XmlPullParserException, IOException{
		// new instance of Pull parser
    	XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    factory.setNamespaceAware(false);
	    XmlPullParser parser = factory.newPullParser();
	    // Format url
	    String completeURL = ((new StringBuilder(xmlURL).append(encodeParam(user))).toString());		
		URL url = new URL(completeURL);
        URLConnection ucon = url.openConnection();
	    InputStream is = ucon.getInputStream();
	    try {
	    // set parser input
	    parser.setInput(is, null);
	    // move to the root element
	    parser.nextTag();

        // parse the body of the response
        return parseBuddyDetails(parser);
	    } finally {
	    	is.close();
	    }
	}

 
	
	/**
	 * Record loop identical to the search and chat versions, collecting Buddy objects into a
	 * LinkedList.
	 */
	private List<Buddy> parseBuddyDetails(XmlPullParser parser) throws XmlPullParserException, IOException{
        List<Buddy> buddyList = new LinkedList<Buddy>();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
           	Buddy buddy = parseBuddy(parser);
           	buddyList.add(buddy);
        }
        return buddyList;
	}

	/**
	 * Copies six known tags into the Buddy; approved and status are kept as the server's text
	 * rather than converted to booleans or enums.
	 */
	private Buddy parseBuddy(XmlPullParser parser) throws XmlPullParserException, IOException {
        Buddy buddy = new Buddy();
        // get tag content
        while ((parser.nextTag() == XmlPullParser.START_TAG)) {           
               // The case-insensitive comparison means "ID", "Id" or "id" all set the identifier.
               if (parser.getName().equalsIgnoreCase("ID")) {
                  buddy.setId(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("name")) {
            	   buddy.setName(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("username")) {
                  buddy.setUsername(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("approved")) {
            	   buddy.setApproved(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("image")) {
            	   buddy.setImage(parser.nextText());
               } else if (parser.getName().equalsIgnoreCase("status")) {
            	   buddy.setStatus(parser.nextText());
               } else {
                 //skip as it is not required to be read             
               	 parser.nextText();                     	
               }		           
        }
        return buddy;		
	}
}
