// Stand-in for the ad SDK's manager (the ad service is not rebuilt here): it shows no ad. On a
// thread of its own it waits for AD_TIME, in place of an ad, so that the wrapper's steps after
// loadVservAd come first as they do while a real ad shows; then it calls the MIDlet back:
// resumeMainApp() for showAt "mid", startMainApp() for "start" and "end".
package vAdEngine;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager implements Runnable
{
	private static final int AD_TIME = 300;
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
		try
		{
			Thread.sleep(AD_TIME);
		}
		catch (InterruptedException e)
		{
		}
		if ("mid".equals(showAt))
			app.resumeMainApp();
		else
			app.startMainApp();
	}
}
