/*
 * A game record held as string values in a HashMap. The constants are both its keys and the XML
 * element and attribute names that GameHandler matches.
 */
package com.symetra.esrb;

import java.util.HashMap;

public class Game extends HashMap<String, String> {
	static final long serialVersionUID = 2L; 
	
	public static final String TITLE = "title";
	public static final String RATING = "rating";
	public static final String SYNOPSIS = "synopsis";
	public static final String PLATFORMS = "platforms";
	public static final String DESCRIPTORS = "descriptors";
	public static final String CERTIFICATE = "certificate";
    public static final String ONLINENOTICE = "online_notice";
    public static final String GAME = "game";
    public static final String ESRB = "esrb";
    public static final String RECORD_COUNT = "recordcount";
    
    public boolean moreButton;
}
