package drm;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Parses the FAST-Trigger app property into trigger units. When a reported game event matches one,
 * it pauses the game and hands control to the DRM interface. State lives in static fields, so the
 * most recently constructed instance wins.
 */
public class FASTTrigger {
              
    
  /**
   * Null means no trigger checks happen. The constructor fills it from the comma separated
   * FAST-Trigger entries.
   */
  public static FASTTriggerUnit[] theTriggerUnits = null;
  public static boolean isInDialog = false;
  public static FASTTrigger theFASTTriggerInstance = null;
  public static boolean isDebug = false;                   // enables debug output
  /**
   * The public constructor always replaces this with FAST-GlobalIgnoreTime, or with 15 if that
   * property is missing or not a number.
   */
  private long FASTGlobalIgnoreTimerValue = 20;
  public Timer FASTGlobalIgnoreTimer = null;
  public Timer triggerActionTimer = null;
  public FASTGlobalTimerTask myFASTGlobalTimerTask;
  /**
   * While true, triggerCheck returns at once. A trigger hit, the global ignore timer and DRMQuit
   * all set it.
   */
  public static boolean FASTGlobalIgnore = false;
  public static MIDlet midlet;
  public static DRMI drmInterface;
  public static boolean shallPauseAndResumeGameOnAd = true;
  public static boolean shallShowDialog             = true; // controlled via jad property FAST-excludeDialog
  
  /**
   * Copies the string without any occurrence of the char, e.g. "a b c" with ' ' gives "abc". A
   * null source makes length() throw, and the catch returns it unchanged.
   */
  public static String removeTheChar(String theSourceString, char theCharToRemove)
  {
    try
      {
        String theResult = "";
                
                        
        for (int i=0; i < theSourceString.length(); i++) 
          {
            if (theSourceString.charAt(i) != theCharToRemove)
              {
                theResult = theResult + theSourceString.charAt(i);
              }     
          }
             
        return theResult;
      }
    catch (Exception e)
      {
       return theSourceString;
      }
  }
	
  	/**
  	 * Turns the global ignore on and restarts the countdown from zero. The previous timer is
  	 * cancelled first so two tasks never tick on the same flag. While the fields are still null
  	 * the cancel calls throw into the empty catch. If a timer cannot be created the flag is
  	 * cleared so triggers are not blocked.
  	 */
  	public void startGlobalIgnoreTimer()
	{
            FASTGlobalIgnore = true; 
            //check if the timer and timetask are running and if yes - cancel them
            try
            {
              FASTGlobalIgnoreTimer.cancel();
              myFASTGlobalTimerTask.cancel();
            }
            catch(Exception e)
              {
              }
            //make current timer and its task null
            FASTGlobalIgnoreTimer = null;
            myFASTGlobalTimerTask = null;
            //init the timer
            try
            {
              FASTGlobalIgnoreTimer = new Timer();
              myFASTGlobalTimerTask = new FASTGlobalTimerTask(this.FASTGlobalIgnoreTimerValue, this);                        
              // First tick after 1 ms, then every second. With a timeout of 15 the ignore ends on
              // the 15th tick, about 14 seconds in.
              FASTGlobalIgnoreTimer.schedule(myFASTGlobalTimerTask,1,1000);  // tick one second
            }
            catch (Exception e)
              {
                FASTGlobalIgnore = false;
              }
                    
	}
        /**
         * Ends the global ignore at once, whether or not a countdown is running.
         */
        public void stopGlobalTriggerIgnoreTimer()
	{
          try
          {
            if (this.FASTGlobalIgnoreTimer!=null) this.FASTGlobalIgnoreTimer.cancel();
            if (this.myFASTGlobalTimerTask!=null) this.myFASTGlobalTimerTask.cancel();
          }
          catch (Exception e)
          {
          }
          this.FASTGlobalIgnoreTimer = null;
            this.myFASTGlobalTimerTask = null;
            
            FASTGlobalIgnore = false;
        }
	
	/**
	 * Counts one-second ticks and clears the global ignore when the count reaches the timeout,
	 * then stops itself and its timer. Every earlier tick sets the flag again, so clearing it
	 * elsewhere lasts only until the next tick. A timeout of 0 or less ends it on the first tick.
	 */
	public static class FASTGlobalTimerTask extends TimerTask
	{
          private long timeOutValue = 0;
          private long ticker = 0;		
          private FASTTrigger myFASTTrigger;		
          
          public FASTGlobalTimerTask(long theTimeout, FASTTrigger theFASTTrigger)
          {
            timeOutValue = theTimeout;
            myFASTTrigger = theFASTTrigger;
          }
          
          public void run()
          {
            ticker += 1;
            try
             {
               if(ticker>=this.timeOutValue)
                 {
                   this.cancel();
                   myFASTTrigger.FASTGlobalIgnoreTimer.cancel();
                   myFASTTrigger.FASTGlobalIgnore = false;
                   ticker = 0;
                 }
               else
                 {
                   myFASTTrigger.FASTGlobalIgnore = true;
                 }
             }
             catch(Exception e)
               {
                 myFASTTrigger.FASTGlobalIgnore = true;
                 ticker = 0;
               }
          }

	}
	
	
  /**
   * Splits on every occurrence of the separator and drops empty pieces. For example "a,,b," with
   * "," gives [a, b], and "," alone gives an empty vector. Returns null for an empty input, or
   * when a null separator makes the search throw.
   */
  public Vector splitTheString(String aStringToSplit, String theSeparatingString)
  {
        Vector theReturningSplitStrings = null;
        
        if (aStringToSplit.length()<1)
          {
            return null;
          }    
          
              
        try
        {
          theReturningSplitStrings = new Vector();
          
          String remainingString = aStringToSplit;
          
          while (remainingString.length()>0)
          {
            //1. Get indexOf in the string, if "separator" is present, if yes go next, if not - save the remainingString (containing last string) into the vector and return
            int theSeparatorStartingIndex = remainingString.indexOf(theSeparatingString);
            if (theSeparatorStartingIndex==-1)
              {
                //separator not present, string to save is the remaining String
                theReturningSplitStrings.addElement(remainingString);
                return theReturningSplitStrings;
              }
               
            //2. Check if we are at the beginning, if yes, then we must eat out the separator string (and save nothing), if no, save the subString up to the separatorIndex 
            if (remainingString.startsWith(theSeparatingString))
              {
                 remainingString = remainingString.substring(theSeparatingString.length());
              }
            else
              {
                //3. Now we are sure we have a separator index more than 0, now save the Substring up to the index
                theReturningSplitStrings.addElement(remainingString.substring(0,theSeparatorStartingIndex));
                //4. continue with getting smaller substring: from (separatorIndex + separatorLength) till the end
                remainingString = remainingString.substring(theSeparatorStartingIndex + theSeparatingString.length());
              }

          }
          
          return theReturningSplitStrings;
          
        }
        catch (Exception e)
          {
            return null;
          }
                        
  }
  

	private FASTTrigger() {
	}
	
  /**
   * Reads the FAST properties from the MIDlet, which must also implement DRMI. The instance is set
   * first; a missing, "none" or one-character FAST-Trigger then returns early and leaves
   * theTriggerUnits as it was.
   */
  public FASTTrigger(DRMI _interface) 
	{
          midlet = null;
          this.drmInterface = _interface;
          // This cast is outside the try, so an interface object that is not a MIDlet makes
          // construction throw.
          this.midlet = (MIDlet)this.drmInterface;
          this.setTheInstance();
                
		// here according to FAST properties set values on the object
		try {
			try
			{
				this.FASTGlobalIgnoreTimerValue = Long.parseLong(this.midlet.getAppProperty("FAST-GlobalIgnoreTime"));
			}
			catch (Exception e)
			{
				this.FASTGlobalIgnoreTimerValue = 15;
			}
			
			String theTriggerString = this.midlet.getAppProperty("FAST-Trigger");
                        if (theTriggerString==null)
                        {
                          return;
                        }
                        
                        if (theTriggerString.equals("none"))
                        {
                          return;
                        }
                        
			if (theTriggerString.length()<2) return;
												
      // Spaces are removed before splitting, so "level1:30, menu:60" parses the same as
      // "level1:30,menu:60".
      theTriggerString = removeTheChar(theTriggerString,' ');
      theTriggerString = theTriggerString.trim();
      
      // Input made only of commas gives an empty vector and a zero-length unit array, which
      // matches nothing.
      Vector theTriggerStringVector = this.splitTheString(theTriggerString, ",");

      
      //1. create triggerUnits... same amount as triggers
      FASTTrigger.theTriggerUnits = new FASTTriggerUnit[theTriggerStringVector.size()];
      //2. initialize each FASTTriggerUnit from its trigger entry
      for (int i=0; i<theTriggerStringVector.size(); i++)
      {
        // A malformed entry makes the unit constructor destroy the MIDlet.
        theTriggerUnits[i] = new FASTTriggerUnit(this,(String) theTriggerStringVector.elementAt(i));
      }
      
      
			}
		catch (Exception e)
			{
                  this.FASTGlobalIgnoreTimerValue = 15;
		  FASTTrigger.theTriggerUnits = null;       // here if we set DRM triggerUnits verctor to null, there won't be triggerchecks happening
                  e.printStackTrace();            
                  System.out.println("Exception in FASTTrigger constructor");
			}
	}

        
      private void setTheInstance()
      {
        FASTTrigger.theFASTTriggerInstance = this;
      }
        
      /**
       * Called by the game with an event name; only String parameters are acted on. The first
       * available unit that matches blocks further triggers and starts its own ignore period. One
       * second later the MIDlet is paused and DRMStartGame is called. No further units are checked
       * after a hit.
       */
      public static void triggerCheck(Object triggerParam)
      {
        if (FASTTrigger.isDebug)
        {
          if (triggerParam instanceof String)
          {
            System.out.println("Debug. triggerCheck() parameter is: " + triggerParam);
            System.out.println("Debug. FASTTrigger.FASTGlobalIgnore: " + FASTTrigger.FASTGlobalIgnore);
          }
        }
        
        //1. check global ignore flag, if true don't do anything
        if (FASTTrigger.FASTGlobalIgnore) return;
        
        try
        {
          //2. check for triggerParam declaration (must not be null), if it is null, return
          if (triggerParam==null) return;
          //3. check the triggerUnits, if is null, return
          if (FASTTrigger.theTriggerUnits==null) return;
          
          if (triggerParam instanceof String)
          {
            //4. checkTheTriggerParams for their class type and proceed accordingly      
            String theTriggerParamString = (String)triggerParam;   
            
            // Units are compared with a leading slash, so "level2" and "/level2" are the same
            // event.
            if ( ! theTriggerParamString.startsWith("/") )
            {
              theTriggerParamString = "/" + theTriggerParamString;
            }
            
            for (int i=0; i < theTriggerUnits.length; i++)
            {

              
              if ( theTriggerUnits[i].isTriggerAHit(theTriggerParamString) )
              {
                //yes the trigger is a hit, now what we have to do
                //1. ignore further triggers
                FASTTrigger.FASTGlobalIgnore = true;
                //2. after a second, pause the game and hand over to the DRM interface
                        final Timer triggerActionTimer = new Timer();
                        // The delay runs on a timer thread. The action is queued with callSerially
                        // so the MIDlet and display calls run on the event thread.
                        triggerActionTimer.schedule( new TimerTask() 
                            {                    
                                public void run() 
                                {
                                    triggerActionTimer.cancel();
                                    Display.getDisplay(FASTTrigger.midlet).callSerially
                                    ( 
                                      new Runnable()
                                      {
                                        public void run()
                                        {
                                          FASTTrigger.midlet.notifyPaused();  // this game action pauses the game at this point in time
                                          FASTTrigger.drmInterface.DRMStartGame();                                                                                                                                                
                                        }
                                      }
                                    );
                                }
                            }, 1000);                                                          
                //3. start the ignore timer for the caught unit so that their is a proper timer until next game action for this very unit
                theTriggerUnits[i].startTriggerIgnoreTimer();
                return;
              }
            }
            
            
          }
          
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        
      }
      
      
      
    /**
     * One entry of the form name:seconds. A * anywhere turns matching into a substring test. A ?
     * after the first character makes it a positional prefix test where ? matches any character.
     * In that form the value still carries the slash added by triggerCheck, so the entry needs it
     * too, e.g. "/lev?l:30".
     */
    public static class FASTTriggerUnit
    {
      // splits a trigger entry into its string and ignore timeout, then checks values for hits
    private long currentTick;
    private boolean isAvailable;
    private boolean hasWildcard;
    public String triggerString;
    public long triggerIgnoreTime;
    public Timer triggerTimer;
    public TimerTask triggerTimerTask;
    private final FASTTrigger outerTrigger;

    /**
     * Counts one-second ticks for a unit and makes it available again when the count reaches
     * triggerIgnoreTime. Until then each tick keeps it unavailable.
     */
    public static class TriggerTimerTask extends TimerTask
    {
      private long timeOutValue = 0;
      private long ticker = 0;		
      private FASTTriggerUnit myFASTTriggerUnit;		

      public TriggerTimerTask(long theTimeout, FASTTriggerUnit theFASTTriggerUnit)
      {
        timeOutValue = theTimeout;
        myFASTTriggerUnit = theFASTTriggerUnit;
      }

      public void run()
      {
        try
        {
          ticker += 1;
          if(ticker>=this.timeOutValue)
          {
            this.cancel();
            myFASTTriggerUnit.triggerTimer.cancel();
            myFASTTriggerUnit.isAvailable = true;
            ticker = 0;
          }
          else
          {
            myFASTTriggerUnit.isAvailable = false;
          }
        }
        catch(Exception e)
          {
            // When the unit's timer field is null the cancel throws after the task has already
            // stopped. The unit is then released.
            myFASTTriggerUnit.isAvailable = true;
            myFASTTriggerUnit.triggerTimer = null;
            ticker = 0;
          }
      }
    }

    /**
     * Text before the first colon becomes the name, and everything after it must parse as a long.
     * For example "*boss*:45" gives name "boss", substring matching and 45 seconds. A missing
     * colon or a bad number sets placeholder values and destroys the MIDlet.
     */
    public FASTTriggerUnit(FASTTrigger trigger, String triggerText)
      {
        this.outerTrigger = trigger;        
        
        this.isAvailable = true;
        this.hasWildcard = false;

        String originalTrigger = triggerText;

        // initialize elements
        try{
          triggerText = removeTheChar(triggerText,' ');
          triggerText = triggerText.trim();

          this.triggerString = triggerText.substring(0,triggerText.indexOf(":"));  // get only up to : sign, after which comes the timeout
          this.triggerIgnoreTime = Long.parseLong( triggerText.substring( triggerText.indexOf(":") + 1, triggerText.length()) );  // see the +1 here: take the Substring AFTER the :
              
          if (this.triggerString.indexOf("*")==-1)
              {
                this.hasWildcard = false;                
              }
            else
              {
                this.triggerString = removeTheChar(this.triggerString, '*');  // remove the * character
                this.hasWildcard = true;                
              }
          }
          catch (Exception e)
          {
            this.triggerString = "NOSTRINGATALL";
            this.triggerIgnoreTime = 100;
            outerTrigger.midlet.notifyDestroyed();
          }
      } // end of FASTTriggerUnit constructor
        

      
      /**
       * Starts only when the unit is available, so a second hit during the period does not restart
       * the countdown.
       */
      public void startTriggerIgnoreTimer()
      {
        try
          {
            if (this.isAvailable)
            {
              this.triggerTimer = new Timer();
              this.triggerTimerTask = new TriggerTimerTask(this.triggerIgnoreTime, this);                        
              // With triggerIgnoreTime 30 the unit is free again about 29 seconds after this call.
              this.triggerTimer.schedule(this.triggerTimerTask,1,1000);  // tick one second
              
              this.isAvailable = false;
            }
          }
        catch (Exception e)
          {
            this.isAvailable = true;
          }                    
      }
        
      /**
       * With no timer started the cancel calls throw into the empty catch, and the unit is still
       * made available.
       */
      public void stopTriggerIgnoreTimer()
      {
        try
        {
          this.triggerTimer.cancel();
          this.triggerTimerTask.cancel();
        }
        catch (Exception e)
          {
          }        
        this.triggerTimer = null;
        this.triggerTimerTask = null;
        this.isAvailable = true;
      }
    
    /**
     * True when each character of the name equals the value's character at the same position, with
     * ? matching anything. The value may be longer. For example "/lev?l" matches "/level5" but not
     * "/lev".
     */
    private boolean wildcardCheck(String theValueToCheck)
    {
      int i=0;
      while ((i<this.triggerString.length()) && (i<theValueToCheck.length()) &&
              ( (this.triggerString.charAt(i) == '?') || (this.triggerString.charAt(i) == theValueToCheck.charAt(i)) )
            )
      {
        i++;
      }
      
      
      if (i==this.triggerString.length()) return true;
      
      return false;
      
    }
    
    /**
     * The ? form is tested before the * form, and neither is tested during the ignore period.
     * Exact names match with or without the leading slash.
     */
    public boolean isTriggerAHit(String valueToCheck)
    {
      if (this.isAvailable==false) return false;
      
      if (this.triggerString.indexOf("?")>0)
      {
        return wildcardCheck(valueToCheck);
      }
      else
      {
        if (this.hasWildcard)
        {
          if (valueToCheck.indexOf(this.triggerString)>=0)
          {
            return true;
          }
          else
          {
            return false;
          }
        }
        else
        {
          if (valueToCheck.equals(this.triggerString)) return true;
          if (valueToCheck.equals("/" + this.triggerString)) return true;
          return false;
        }        
      }
                      
    }
  }
}
