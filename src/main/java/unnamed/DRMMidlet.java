/*
 * Wraps the MIDlet lifecycle so the platform's start, pause and destroy calls go through a
 * DRMCanvas and a Vserv ad before reaching the game's hooks. The constructor registers with
 * FASTTrigger when no MIDlet is registered yet and sets its debug, pause-on-ad and dialog flags
 * from app properties. Before DRMStartGame, startApp shows a new DRMCanvas; afterwards it resumes
 * the game. loadVservAd stores the canvas and picks the ad position from the quit and game-active
 * flags. The ad callbacks startMainApp and resumeMainApp then clear isInDialog and hand control
 * back through that stored canvas.
 */
package unnamed;

import drm.DRMCanvas;
import drm.DRMI;
import drm.DRMMidlet2;
import drm.FASTTrigger;

import java.util.Hashtable;

import javax.microedition.lcdui.Display;

import vAdEngine.VservInterface;
import vAdEngine.VservManager;

//VSERV MIDLET
public class DRMMidlet extends DRMMidlet2 implements DRMI, VservInterface {
	/**
	 * False until DRMStartGame; it selects the branch in startApp and gates pausing, quitting and
	 * the "mid" ad position.
	 */
	private boolean gameIsActive = false;
	public static DRMMidlet midlet;
	
	public DRMCanvas theDRMCanvas = null;
	private boolean unconditional; //  the variable which comes to destroyApp
	public DRMMidlet()
	{
		try
		{
			midlet = this;
			if (FASTTrigger.midlet == null)  //  the first instance 
				new FASTTrigger(this);  //  creating an instance of the fasttrigger
		}
		catch(Exception e)
		{
			
		} // end of try-catch
		
		String isItDebug = getAppProperty("FAST-debug");
		// Only the exact value "perpetuum-debug" turns debug on; any other value turns it off, and
		// a missing property leaves FASTTrigger.isDebug as it was.
		if(isItDebug!=null){
			if(isItDebug.equals("perpetuum-debug"))
				 FASTTrigger.isDebug =  true;
			else  FASTTrigger.isDebug =  false;
		}
		
		String pauseOnAd = getAppProperty("FAST-pauseOnAd");
		if(pauseOnAd != null && pauseOnAd.equals("perpetuum-no"))
			 FASTTrigger.shallPauseAndResumeGameOnAd =  false;
		
		String excludeDialog = getAppProperty("FAST-excludeDialog");
		if(excludeDialog != null && excludeDialog.equals("perpetuum-yes"))
			 FASTTrigger.shallShowDialog =  false;
		
			resumeRequest();
		 	
	}
	
	public void DRMStartGame()
	{
		gameIsActive = true;
		startApp();
	}
	
	public void startApp()
	{
		// Both branches return while a dialog is open, so a platform startApp then neither resumes
		// the game nor builds a second canvas.
		if(gameIsActive)
		{ 	if(FASTTrigger.isInDialog)
				  return; 
			try{
				resumeGame();
			}
			catch(Exception e)
			{
				System.out.println("DRMMidlet, startApp error");
			}
			
		}
		else
		{
			if(FASTTrigger.isInDialog)
				  return; 
		
			DRMCanvas newCanvas = new DRMCanvas(this);
			Display.getDisplay(this).setCurrent(newCanvas);
			newCanvas.start();
		}
	}
	
	public void pauseApp()
	{
		if(gameIsActive)
			pauseGame();
	}
	
	public void destroyApp(boolean _unconditional)
	{
		unconditional = _unconditional;
		// Set before the canvas is shown, so loadVservAd picks "end" and skips the ignore timer,
		// and DRMIQuit cannot call destroyApp again.
		quitting = true;
			
		DRMCanvas drmCanvas = new DRMCanvas(this);
		Display.getDisplay(this).setCurrent(drmCanvas);
		drmCanvas.end();
	}
	
	private boolean quitting = false;
	private boolean immediatequit = false;
	public void DRMIQuit()
	{		 
		if(immediatequit) 
			notifyDestroyed(); 
		else if(!quitting && gameIsActive)
			destroyApp(false);  // THE VARIABLE UNCONDITIONAL IS "FALSE"
	}	
	
	public void DRMQuit()
	{ 	FASTTrigger.FASTGlobalIgnore = true;	
	
		if(gameIsActive)
		{
			immediatequit = true;
			destroyGame();
		}
		notifyDestroyed();
	}
	
	private void resumeGame() // stub
	{
	}
	
	private void pauseGame() // stub
	{
	}
	
	private void destroyGame() // stub
	{
	}
	
	public void DRMRun() {}  // stub
	public void constructorMainApp() {} // stub
	
	public void startMainApp()
	{  
		FASTTrigger.isInDialog  = false;
			// Must follow loadVservAd, which stores theDRMCanvas; clearing it ends this ad round.
			theDRMCanvas.returnFromAdStartOrEnd();
			theDRMCanvas = null;
	}

	public void resumeMainApp()
	{  
		FASTTrigger.isInDialog  = false;
		if(gameIsActive)
		{
				// Restores the game screen the canvas saved, if any, before resuming and closing
				// the canvas.
				if(theDRMCanvas.getTheSavedGameDisplay() != null)
					Display.getDisplay(this).setCurrent(theDRMCanvas.getTheSavedGameDisplay());
				resumeGame();
				theDRMCanvas.closeDRMCanvas();
				theDRMCanvas = null;
		}
		else
		{
			theDRMCanvas.returnFromAdStartOrEnd();
			theDRMCanvas = null;
		}
	}

	public void pauseTheAppNow()
	{  
		if(FASTTrigger.shallPauseAndResumeGameOnAd)
			pauseApp();
	}
		
	public void loadVservAd(DRMCanvas theCanvas)
	{
		if(!quitting)
			FASTTrigger.theFASTTriggerInstance.startGlobalIgnoreTimer();
		theDRMCanvas = theCanvas;
		
		String positionToLoad = "start";
		// Quitting wins over an active game: quitting gives "end", active but not quitting gives
		// "mid", otherwise "start".
		if(quitting)
			positionToLoad = "end";
		else if(gameIsActive)
			positionToLoad = "mid";
		
		//VSERV	
		try
		{
			// Create an instance of Hashtable
	        Hashtable vservConfigTableAd = new Hashtable();
	        // fails with an exception when the game id is missing
	        String theAdId = getAppProperty("FAST-GameID");
	        // getAppProperty returns null for a missing GameID, so this throws; the catch ends the
	        // MIDlet instead of requesting an ad with no zone.
	        theAdId.length();
	        vservConfigTableAd.put("zoneId", theAdId);
	        vservConfigTableAd.put("viewMandatory", "true");
	        vservConfigTableAd.put("showAt", positionToLoad);           
	        // instance of VservManager to show ads
	        new VservManager(this,vservConfigTableAd);
	    
		}
		catch (Exception e)
		{
			System.out.println("LoadVservAd Exception");
			e.printStackTrace();
			notifyDestroyed();
		}
	}

}
