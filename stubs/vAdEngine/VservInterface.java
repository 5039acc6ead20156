// Stand-in for the ad SDK's callback interface (the ad service is not rebuilt here):
// only the callbacks that the stand-in VservManager calls.
package vAdEngine;

public interface VservInterface
{
	public void startMainApp();
	public void resumeMainApp();
}
