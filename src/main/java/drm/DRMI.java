package drm;

/**
 * What the wrapper's canvas, the triggers and the game call on the wrapping MIDlet.
 */
public interface DRMI
{
	public void pauseTheAppNow();
	public void loadVservAd(DRMCanvas theCanvas);
	public void DRMQuit();
	public void DRMStartGame();
	public void DRMIQuit();
}
