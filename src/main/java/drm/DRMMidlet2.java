/*
 * Declares a MIDlet whose lifecycle methods, resumeMainApp included, all have empty bodies and do
 * nothing.
 */
package drm;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DRMMidlet2 extends MIDlet 
{
	public void startApp() throws MIDletStateChangeException
	{
		
	}
	public void pauseApp()
	{
		
	}
	public void destroyApp(boolean unconditional)
	{
		
	}
	public void resumeMainApp()
	{		
	}
}
