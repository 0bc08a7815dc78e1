/*
 * Holds one media Player per track of the current set, intro or in-game, plays one at a time, and
 * remembers a stopped track so resume can restart it. load builds a set's players only the first
 * time that set is asked for since the last unload, closing the earlier players; play stops the
 * current sound, sets loops and starts the new one. playerUpdate, called by the players, records
 * whether the last stop can be resumed. currentSoundId, loopCount and the saved values are shared
 * by game calls and that callback.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer extends Thread implements PlayerListener 
{
  private Player[] players;
  /**
   * Track and loop count for resume; -1 means nothing to resume.
   */
  private int savedSoundId = -1,savedLoops=0;
  int currentSoundId = -1;
  /**
   * Value given to setLoopCount; -1 means endless play.
   */
  private int loopCount = 0;
  private boolean introLoaded = false;  
  private boolean ingameLoaded = false;
  private  String lastEvent = "";
  private String[] introTracks = { "intro.mid"};
  private String[]  ingameTracks = {"ingame.mid" };
  private boolean ingame;
  private String[]  tracks; 
  

    public SoundPlayer()
    {
    	System.out.println("Came in SS Cunstructor");
    }
    public final void run()
    {
    	
    }
    
    public final void playerUpdate(Player player, String event, Object data)
    {
        // Handles STOPPED, and END_OF_MEDIA unless loops is -1 (endless play) or the player loops on
        // (END_OF_MEDIA comes after every pass; only after the last one has the player stopped).
        if ( (event == PlayerListener.END_OF_MEDIA && loopCount != -1 && player.getState() != Player.STARTED) ||   event==PlayerListener.STOPPED)      
        {
        	System.out.println("event:"+event);
        	lastEvent = event;
            // A stop keeps the track and loops for resume: track 0 with loops -1 saves 0 and -1. A
            // natural end clears them, since the track is finished.
            if(event==PlayerListener.STOPPED)
            {
            	lastEvent=lastEvent+" 1";
            	savedSoundId = currentSoundId;
            	savedLoops	 = loopCount;
            }
            else
            {
            	lastEvent=lastEvent+" 3";
            	savedSoundId = -1;
            	savedLoops	 = 0;
            }
            lastEvent=lastEvent+" "+savedSoundId;
        	System.out.println("111 player update currentSoundId:"+currentSoundId);
        	// Afterwards no track counts as playing, so playing the same id is no longer refused.
        	currentSoundId = -1;

        	loopCount = 0;
          
        }
        else
        	lastEvent="Not Going";
    }
    // unloads a music file
    public final void unload()
    {
        try
        {
          tracks=null;

          closePlayers();
          players = null;
          // nothing is left to resume
          savedSoundId = -1;
        	System.out.println("222 unload currentSoundId:"+currentSoundId);
          currentSoundId = -1;
          loopCount = 0;
          introLoaded=false;ingameLoaded=false;
        }
        catch(Exception e)
        {
          this.stopSound();
          e.printStackTrace();
        }
    }
    
    // loads music in memory
    public final void load(boolean in)
    {
    	ingame = in;
      	System.out.println("################################################## Loading Sound");
      
      // Each set loads once until unload resets the flags; asking for an already loaded set
      // returns without changing tracks.
      if (ingame && !ingameLoaded)
      {
    	  tracks=ingameTracks;
        ingameLoaded=true;
      }
      else if (!ingame && !introLoaded)
      {   
    	  tracks=introTracks;
    	  introLoaded =true;
      }
      else 
        return;
         
      // the other set's players are released before they are replaced
      closePlayers();
      players = new Player[tracks.length];

      // Player initialization
      for(int i=0; i< players.length; i++)
      {
        try
                {
          // A missing resource leaves its slot null.
          InputStream is = "".getClass().getResourceAsStream( "/" + tracks[i]);
          if (is != null)
          {
            players[i] = Manager.createPlayer(is, getContentType(tracks[i]));
            
            if (players[i] != null) 
            {
              players[i].addPlayerListener(this);
            }
          }
        }
        catch(Exception e)
        {
          stopSound();
          e.printStackTrace();
        }        
      }
      System.out.println("333 loading currentSoundId:"+currentSoundId);
      // Cleared so the next play of any id is not refused.
      currentSoundId = -1;
    }
    
    // if needed, stops playing then plays a sound 
    public final void play(int soundId, int loops)
    {
    	if(!GameCanvas.soundOn)
    		return;
    	
      	// load must have run, since tracks is read here; the -1 that resume passes fails the range
      	// test.
      	if (soundId<0 || soundId>= (tracks.length) || this.currentSoundId == soundId) 
      	{
      		return ;
    	  
      	}
          System.out.println("################################################## Playing Sound");
          this.stopSound();
          
          this.currentSoundId = soundId;
          this.loopCount = loops;
          try
          {
            // Start the Player
            try 
            {
            	// The loop count is set before start, as a started Player cannot take a new one.
            	players[currentSoundId].setLoopCount(loopCount);
            	players[currentSoundId].start(); 
            } 
            catch(Exception e)
            {
              stopSound();
              e.printStackTrace();
            } 
          }
          catch(Exception e)
          {
            stopSound();
            e.printStackTrace();
          }
      
    }
    
    public final void stopSound()
    {

      // -1 means no track is playing.
      if(currentSoundId ==-1)
    	  return;
		  	
		  System.out.println("Stoping Sound ********************** "+currentSoundId );

		  // Skips null and closed players.
		  if (players[currentSoundId] == null || players[currentSoundId].getState()==Player.CLOSED) 
		  {
			  
			  return;
		  }
		  try 
		  {
			  // Stopping posts a STOPPED event, which playerUpdate saves for resume.
			  players[currentSoundId].stop();
		  }
		  catch(Exception e){}
  }
    
    // stops and releases every loaded player
    private void closePlayers()
    {
      // The null test allows calls before any load and after unload.
      for (int i = 0; players != null && i < players.length; i++)
        if (players[i] != null)
          players[i].close();
    }

    public final void resume()
    {
    	// savedSoundId is -1 after natural end, after unload or before any stop, so play() returns
    	// and nothing resumes.
    	play(savedSoundId,savedLoops);
    }
    // Returns the content type 
    private String getContentType(final String url) 
    {
        String type = null;
        // Chosen by file suffix, so "intro.mid" gives "audio/midi"; unknown suffixes give null.
        if (url.endsWith("wav")) { type = "audio/x-wav"; }
        else if (url.endsWith("jts")) { type = "audio/x-tone-seq"; }
        else if (url.endsWith("mid")) { type = "audio/midi"; }
        else if (url.endsWith("amr")) { type = "audio/amr"; }
        else if (url.endsWith("qcp")) { type = "audio/vnd.qcelp"; }
        else 
        {
            System.out.println("Cannot guess content type from URL: " + url);
            return null;
        }
        return type;
    }
}
