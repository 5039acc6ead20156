/*
 * Declares a thread that ignores its constructor argument and whose run does nothing.
 */
package drm;

public class DRMThread extends Thread
{
	public DRMThread(String theEmail)
	{
		
	}
	public void run()
	{

	}	
}
