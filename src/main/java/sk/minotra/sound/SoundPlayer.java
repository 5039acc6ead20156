/*
 * Plays sounds from resource files through a single MMAPI player, which is reused when the same
 * sound repeats and rebuilt when a different sound is requested. load only stores the source
 * paths, MIME indexes and flags; play creates players lazily and stopPlayer closes them. play
 * returns false only when a player cannot be made or started, and returns true when playback is
 * skipped because sound is disabled, nothing is loaded, the sound's lowest flag bit is set or the
 * volume is zero.
 */
package sk.minotra.sound;

import drm.FASTTrigger;

import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer{

	private boolean loaded;
	private String [] sources;
	private byte[]flags;
	private byte[]mimeIndexes;
	private boolean enabled = true;

	/**
	 * Indexed by each sound's MIME index: 0 for MIDI, 1 for WAV.
	 */
	private static final String[] mimeTypes = {"audio/midi","audio/x-wav"};

	private int[]volumes=new int[1];
	
	private javax.microedition.media.Player[]players=new javax.microedition.media.Player[1];
	private int[]playingIndex=new int[1];

	// only a single channel is used, whatever count is requested
	public SoundPlayer(int numChannels){
		// The loop runs once, for channel 0, setting volume 70 and marking no sound as playing.
		for(int i=1;i-- !=0;){
			volumes[i]=70;
			playingIndex[i]=-1;
		}
	}

	private javax.microedition.media.Player createPlayer(javax.microedition.media.Player p, String source,int mimeIndex) {
		try{FASTTrigger.triggerCheck(source);p = javax.microedition.media.Manager.createPlayer(getClass().getResourceAsStream(source), SoundPlayer.mimeTypes[mimeIndex]);p.realize();return p;} catch (Throwable e) {
			if(p!=null){p.close();}
			return null;
		}
	}

	public final boolean load(String[]_sources, byte[]_mimeIndexes, byte[]_flags){
		if(loaded){
			// Stops the player if it holds any sound from the previous set.
			for(int i=0;i<flags.length;i++){
				if(playingIndex[0]==i){
					playingIndex[0]=-1;
					stopPlayer(0);
				}
			}
			flags=null;
			loaded=false;
		}
		flags=_flags;
		sources=_sources;
		mimeIndexes=_mimeIndexes;
		loaded=true; return true;

	}

	public final boolean play(int soundIndex,int loopCount){
		if(enabled&&loaded){
			if((flags[soundIndex]&1)!=0){
				return true;
			}
			if(volumes[0]==0)
				return true;

			// For the same sound, the existing player is stopped and rewound instead of being
			// rebuilt.
			if(playingIndex[0]!=soundIndex){
				stopPlayer(0);
				players[0]=createPlayer(players[0],sources[soundIndex],mimeIndexes[soundIndex]);
			}
			else {
				try{
					players[0].stop();
					players[0].setMediaTime(-1);
				}
				catch(Throwable e){
				}
			}
			if(players[0]==null){
				return false;
			}
			players[0].setLoopCount(loopCount);
			try{
				players[0].prefetch();
				VolumeControl control=(VolumeControl)players[0].getControl("VolumeControl");
				if(control!=null)
					control.setLevel(volumes[0]);
				players[0].start();
			}
			catch(Throwable e){
				// On a start failure the channel is marked idle, so the next play call closes this
				// player and builds a new one.
				playingIndex[0]=-1;
				return false;
			}
			playingIndex[0]=soundIndex;
			return true;
		}
		else {
			return true;
		}
	}

	public final void stopAll(){
		for(int i=0;i<players.length;++i)
			stopPlayer(i);
	}

	private void stopPlayer(int index){
		if(players[index]==null)
			return;
		try{
			int pstate=players[index].getState ();
			// Only prefetched or started players are stopped; every player is then closed and its
			// slot cleared.
			if(pstate == javax.microedition.media.Player.PREFETCHED || pstate == javax.microedition.media.Player.STARTED)
				players[index].stop();
		}
		catch(Throwable e){
		}
		players[index].close();
		players[index]=null;
		playingIndex[index]=-1;
	}

	public final void setEnabled(boolean enabled){
		this.enabled=enabled;
		if(!enabled)
			stopAll();
	}
	public final boolean isEnabled(){
		return enabled;
	}
}
