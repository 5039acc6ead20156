// Stand-in for the ad SDK's manager (the ad service is not rebuilt here): it shows no ad and,
// on a thread of its own as after an ad, calls the MIDlet back: resumeMainApp() for showAt "mid",
// startMainApp() for "start" and "end".
package vAdEngine;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager implements Runnable
{
	private VservInterface app;
	private String showAt;

	public VservManager(MIDlet midlet, Hashtable config)
	{
		app = (VservInterface) midlet;
		showAt = (String) config.get("showAt");
		new Thread(this).start();
	}

	public void run()
	{
		if ("mid".equals(showAt))
			app.resumeMainApp();
		else
			app.startMainApp();
	}
}
