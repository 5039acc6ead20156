/*
 * Wraps the game MIDlet in a gate. Until gameIsActive is set, startApp shows a DRMCanvas instead
 * of the game. DRMStartGame, which FASTTrigger.triggerCheck calls on a trigger hit, marks the game
 * active and enters it through startGame. loadVservAd stores the canvas and hands an ad request,
 * tagged start, mid or end, to VservManager. startMainApp and resumeMainApp clear
 * FASTTrigger.isInDialog and then hand control back to that canvas or resume the game. Quitting
 * runs through destroyApp, DRMIQuit and DRMQuit, which share the quitting and immediatequit flags.
 */
package sk.minotra;

import drm.DRMCanvas;
import drm.DRMI;
import drm.FASTTrigger;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import vAdEngine.VservInterface;
import vAdEngine.VservManager;

public class DRMMidlet extends GameMidlet implements DRMI, VservInterface {

    /**
     * Stays false until DRMStartGame sets it. It decides whether startApp shows the canvas or the
     * game, whether pauseApp does anything, and whether the ad position is "mid".
     */
    private boolean gameIsActive = false;
    
    public static DRMMidlet midlet;
    
    /**
     * Set by loadVservAd and cleared by startMainApp and resumeMainApp. Both of those dereference
     * it, so they need loadVservAd to have run first.
     */
    public DRMCanvas theDRMCanvas = null;   
    
    
	public DRMMidlet()
	{
              try       // set up the FASTtrigger, if not already
              {
                DRMMidlet.midlet = this;
                // FASTTrigger.midlet is static and set by the FASTTrigger constructor, so only the
                // first DRMMidlet builds the trigger setup. Any exception is swallowed, and
                // construction goes on without triggers.
                if (FASTTrigger.midlet==null)
                {
                    new FASTTrigger(this);
                }
              }
              catch(Exception e)
                {                  
                }
                
              // Only the exact value "perpetuum-debug" turns debug on. Any other value turns it
              // off, and a missing property leaves the current setting.
              String isItDebug = this.getAppProperty("FAST-debug");
              if (isItDebug!=null)
              {
                if (isItDebug.equals("perpetuum-debug"))
                {
                  FASTTrigger.isDebug = true;
                }
                else
                {
                  FASTTrigger.isDebug = false;
                }
              }
              
              // Only "perpetuum-no" stops pausing on ads. Any other value, or none, leaves the
              // default of true.
              String pauseOnAd = this.getAppProperty("FAST-pauseOnAd");
              if (pauseOnAd!=null)
                {
                  if (pauseOnAd.equals("perpetuum-no"))
                  {
                    FASTTrigger.shallPauseAndResumeGameOnAd = false;
                  }                    
                }
                
              String excludeDialog = this.getAppProperty("FAST-excludeDialog");
              if (excludeDialog!=null)
                {
                  if (excludeDialog.equals("perpetuum-yes"))
                  {
                    FASTTrigger.shallShowDialog = false;
                  }                    
                }
                                
              // Asks the application manager to make the MIDlet active, which leads to a startApp
              // call.
              this.resumeRequest();
            
	}	
	

        public void DRMStartGame()
        {
          // The flag is set before startApp so that startApp takes the game branch rather than
          // showing a new DRMCanvas.
          this.gameIsActive = true;
          startApp();
        }
        
	public void startApp()
	{
            // In both branches an open dialog makes startApp return without doing anything.
            if (gameIsActive)
            {
                if (FASTTrigger.isInDialog) return;
                try {
                        startGame();
                } catch (Exception e) {
                        System.out.println("DRMMidlet, startApp error");
                }                
            }
            else
            {
                if (FASTTrigger.isInDialog) return;                
                DRMCanvas newCanvas = new DRMCanvas(this);
                Display.getDisplay(this).setCurrent(newCanvas);
                newCanvas.start();
            }
	}
	
	public void pauseApp()
	{
            if (gameIsActive)
            {
              pauseGame();
            }
	}
	
	public void destroyApp(boolean _unconditional)
	{
		// unconditional is kept for destroyGame. quitting makes loadVservAd request the "end" ad
		// without the ignore timer, and makes DRMIQuit skip a second destroyApp.
		unconditional = _unconditional;
		quitting = true;
                DRMCanvas drmCanvas = new DRMCanvas(this);
                Display.getDisplay(this).setCurrent(drmCanvas);
                drmCanvas.end();
	}
	
	
	
	private boolean quitting = false;
	private boolean unconditional;
	private boolean immediatequit = false;

	/**
	 * When reached from GameMidlet.quitApp, instance.destroyApp has already run this class's
	 * destroyApp, because initializeConstructor made instance this object. quitting is therefore
	 * true, and nothing happens unless DRMQuit has set immediatequit.
	 */
	public void DRMIQuit() {
            if (immediatequit) {
                notifyDestroyed();
            } else if (!quitting && gameIsActive) {
                destroyApp(false);
            }
	}
	
	public void DRMQuit() {
            // Setting the global ignore first keeps a trigger hit from starting the game again
            // during shutdown.
            FASTTrigger.FASTGlobalIgnore = true;                
            if (gameIsActive) {
                    immediatequit = true;
                    destroyGame();
            }
            notifyDestroyed();
	}	
	
	private void startGame() {
                try
                  {
                    // GameMidlet.startApp returns at once while FASTGoAheadAndStartApp is false,
                    // so the flag must be set before super.startApp. isFirstStart is cleared only
                    // after success; after an exception it stays true, and the next call retries
                    // the full setup.
                    if (DRMCanvas.isFirstStart==true)
                      {
                        if (FASTTrigger.isDebug) System.out.println("sa() first start");
                        GameMidlet.FASTClassInitializer();
			super.initializeConstructor();                                       // takes the place of the game's constructor
                        super.FASTGoAheadAndStartApp = true;                                 // when this is true, you can call startApp
                        super.startApp();
                        DRMCanvas.isFirstStart = false;
                      }
                    else
                      {
                        // Later starts re-show the existing screen, and only when FAST-pauseOnAd
                        // has not turned that off.
                        if (FASTTrigger.shallPauseAndResumeGameOnAd)
                          {
                            super.startApp();
                          }                     
                      }
                  }
                catch (Exception e)
                  {
                    System.out.println("APP-error");
                    e.printStackTrace();
                  }                
	}
	
	private void pauseGame() {
                super.pauseApp();
	}
	
	private void destroyGame() {
                // GameMidlet.destroyApp has an empty body.
                super.destroyApp(unconditional);
	}	
        

        /**
         * This does nothing visible unless FASTGoAheadAndStartApp was already set by a first
         * startGame.
         */
        public void DRMRun()
        {
                try
                  {                    
                      super.startApp();                    
                  }
                catch (Exception e)
                  {
                    System.out.println("APP-error");
                    e.printStackTrace();
                  }                
        }
        
        
  public void constructorMainApp(){}
  public void startMainApp()
  {    
    // Clearing isInDialog lets startApp run again.
    FASTTrigger.isInDialog = false;
    this.theDRMCanvas.returnFromAdStartOrEnd();
    this.theDRMCanvas = null;
    
  }
  public void resumeMainApp()
  {
    FASTTrigger.isInDialog = false;
    // The saved game display is made current before startGame sets the game screen, and the canvas
    // is closed only afterwards.
    if (this.gameIsActive)
    {
      if( this.theDRMCanvas.getTheSavedGameDisplay()!=null )
        {
          Display.getDisplay(this).setCurrent( this.theDRMCanvas.getTheSavedGameDisplay() );      // show the saved game display first
        }                      
     this.startGame();
     this.theDRMCanvas.closeDRMCanvas();
     this.theDRMCanvas = null;
    }
    else
    {
      // game is not active yet
      this.theDRMCanvas.returnFromAdStartOrEnd();
      this.theDRMCanvas = null;
    }
  }

  public void pauseTheAppNow()
  {
    if (FASTTrigger.shallPauseAndResumeGameOnAd)
    {
      this.pauseApp();
    }
  }
  
  public void loadVservAd(DRMCanvas theCanvas)
  {    
    // Trigger hits are ignored for FAST-GlobalIgnoreTime seconds after an ad, or for 15 when that
    // property is missing or not a number. No ignore timer starts while quitting.
    if (quitting==false)
    {
      FASTTrigger.theFASTTriggerInstance.startGlobalIgnoreTimer();
    }      
    this.theDRMCanvas = theCanvas;    
    // Example: quitting gives "end"; active but not quitting gives "mid"; neither gives "start".
    String positionToLoad = "start";
    if (this.quitting) positionToLoad = "end";
    else
    {
      if (gameIsActive) 
      {
        positionToLoad = "mid";
      }
    }
    
    try
    {
      Hashtable vservConfigTableAd = new Hashtable();
      String theAdId = this.getAppProperty("FAST-GameID");
      // A missing FAST-GameID throws here, so the catch ends the MIDlet instead of loading an ad.
      theAdId.length();   // throws if the property is missing
      vservConfigTableAd.put("zoneId", theAdId);
      vservConfigTableAd.put("viewMandatory", "true");
      vservConfigTableAd.put("showAt",positionToLoad);
      new VservManager(this, vservConfigTableAd);
    }
    catch (Exception e)
      {
        System.out.println("LoadVservAd Exception");
        e.printStackTrace();
        notifyDestroyed();
      }        
  }

}
