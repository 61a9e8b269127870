/*
 * Turns a game list XML stream, parsed with SAX, into Game maps and keeps only games that have a
 * certificate. startDocument resets the list, the text buffer and the count. Character data
 * collects in builder, each start tag clears it, and each end tag of a known field copies it into
 * the current Game. An esrb element's recordcount attribute supplies a total, and getRecordCount
 * falls back to the list size when that total is missing.
 */
package com.symetra.esrb;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GameHandler extends DefaultHandler {
	private ArrayList<Game> games;	
	private StringBuilder builder;
    private Game currentGame;

    private int recordCount;
	
    public ArrayList<Game> getGames(){
    	return this.games;
    }

    /**
     * A recordcount of 25 gives 25. A missing, zero or unparsable count gives games.size(), and
     * before any parse it gives 0.
     */
    public int getRecordCount() {
      return recordCount > 0 ? recordCount : (games != null ? games.size() : 0);
    }
    
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        games = new ArrayList<Game>();
        builder = new StringBuilder();
        recordCount = 0;
    }
	
	@Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        builder.append(ch, start, length);
    }
 
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, name, attributes);
        // Each element keeps only its own text, not the text between the elements before it.
        builder.setLength(0);

        if(localName.equalsIgnoreCase(Game.GAME)) {       	
        	currentGame = new Game();     	
        } else if (localName.equalsIgnoreCase(Game.ESRB)) {
          // The attribute is looked up with an empty namespace URI. Absent or non-numeric values
          // leave recordCount at 0.
          String recordCountString = attributes.getValue("", Game.RECORD_COUNT);
          if (recordCountString != null) {
            try {
              recordCount = Integer.parseInt(recordCountString);
            } catch (NumberFormatException nfex) {
              recordCount = 0;
            }
          } else {
            recordCount = 0;
          }
        }
    }
 
    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        super.endElement(uri, localName, name);
        
        // Field elements met before the first game element are ignored.
        if(currentGame != null){
 
            if (localName.equalsIgnoreCase(Game.TITLE)){
            	currentGame.put(Game.TITLE, builder.toString());
            }
 
            else if(localName.equalsIgnoreCase(Game.RATING)){
            	currentGame.put(Game.RATING, builder.toString());
            }
 
            else if (localName.equalsIgnoreCase(Game.SYNOPSIS)){
            	currentGame.put(Game.SYNOPSIS, builder.toString());
            }
            
            else if(localName.equalsIgnoreCase(Game.PLATFORMS)){
            	currentGame.put(Game.PLATFORMS, builder.toString());
            }
            
            else if (localName.equalsIgnoreCase(Game.DESCRIPTORS)){
            	currentGame.put(Game.DESCRIPTORS, builder.toString());
            }
            
            else if (localName.equalsIgnoreCase(Game.CERTIFICATE)){
            	currentGame.put(Game.CERTIFICATE, builder.toString());
            }

            else if (localName.equalsIgnoreCase(Game.ONLINENOTICE)){
              currentGame.put(Game.ONLINENOTICE, builder.toString());
            }

            else if (localName.equalsIgnoreCase(Game.GAME)) {
            	// A game without a certificate element is dropped even if it has a title and
            	// rating.
            	if (currentGame.get(Game.CERTIFICATE) != null) {
       			games.add(currentGame);
            	}
            }
            
            // Clears the buffer after every end tag, so stray text cannot run into the next field.
            builder.setLength(0);
        }
    }

	/**
	 * Removes opening p tags and turns closing ones into the replacement, matching either case.
	 * For example "<p>A</p><p>B</p>" with "\n" gives "A\nB\n", which is trimmed to "A\nB".
	 */
	private String replaceParagraphTagsWith(String string, String replacement) {
		return string.replaceAll("<[pP]>", "")
				.replaceAll("</[pP]>", replacement)
				.trim();
	}
}
