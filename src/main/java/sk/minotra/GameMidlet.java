/*
 * Runs the game side of the MIDlet: one static GameScreen, shown by startApp and hidden by
 * pauseApp, and a static instance. startApp does nothing until FASTGoAheadAndStartApp is set,
 * which DRMMidlet.startGame does after FASTClassInitializer and initializeConstructor. quitApp
 * shuts the controller down, runs destroyApp on the instance, then asks the DRM side to quit.
 */
package sk.minotra;

import drm.DRMI;
import drm.FASTTrigger;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameMidlet instance;

	private static GameScreen screen;

	boolean FASTGoAheadAndStartApp;
        
	public void startApp() {
            
            if (!FASTGoAheadAndStartApp) return;
            
                // The first start builds the screen. Later starts reuse it and call showNotify.
                if (screen == null) {
                	screen = new GameScreen();
                } else {
                	screen.showNotify();
                }
                Display.getDisplay(this).setCurrent(screen);
	}
	
	public void pauseApp() {
            screen.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quitApp() {
            GameScreen.controller.shutdown();
            GameMidlet.instance.destroyApp(true);
            
            try
            {
              ((DRMI)FASTTrigger.midlet).DRMIQuit();
            }  
            catch(Exception e)
              {                
              }
            GameMidlet.instance.resumeRequest();
	}

        public static void FASTClassInitializer()
        {
            GameMidlet.instance = null;
            screen = null;
        }
        
        public void initializeConstructor()
        {
            GameMidlet.instance = this;
        }
        
        public void DRMIQuit(){}
}
