/*
 * Plays sounds from a fixed list of resources through MMAPI players, trying file extensions in an
 * order that depends on which audio types the device reports. The run mode decides how a start
 * happens: modes 0 to 2 only queue the player in pending, and a low-priority poller thread starts
 * it within about 10 ms, while modes 3 and 4 start it in the caller. Repeats come from
 * setLoopCount in modes 0, 3 and 4, and from playerUpdate re-queuing the player at each end in
 * modes 1 and 2; a loop count of -1 means endless. release stops the poller and frees every
 * player.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer implements Runnable,PlayerListener{
	private static int MODE_SINGLE=0;
	private static int MODE_LOOP=1;
	private static int MODE_CACHED=2;
	private static int MODE_STREAM=3;
	private static int MODE_PRELOAD=4;

	/**
	 * mode and forceRestart are static, so the most recently constructed instance sets them for
	 * all instances.
	 */
	private static int mode=MODE_SINGLE;
	private static boolean forceRestart=false;
	private Thread poller;
	private boolean pendingNext=false;
	/**
	 * One player per file, in file order; the playback index refers to this order, and a null
	 * entry is a file with no playable format.
	 */
	private Player[] players;
	private Player current;
	private Player pending;
	/**
	 * Remaining plays of the current sound; -1 plays forever.
	 */
	private int loops=1;

	private boolean running;

	public static MIDlet midlet;

	private static boolean hasMp3=false;
	private static boolean hasAmr=false;

	public static boolean compressedFormat=false;

	public static boolean soundEnabled=false;
	public static boolean vibrateEnabled=false;

	static{
        // Asks for every supported type; any failure leaves both flags false, so the MIDI-first
        // order is used.
        hasMp3=false;
        hasAmr=false;
		try{
			String[] contentTypes;
			if((contentTypes=Manager.getSupportedContentTypes(null))!=null){
				for(int i=0;i<contentTypes.length;i++){
					if(contentTypes[i]!=null){
						if(contentTypes[i].equals("audio/mpeg"))
							hasMp3=true;
						else if(contentTypes[i].equals("audio/amr"))
							hasAmr=true;
					}
				}
			}
		}catch(Throwable t){
			hasMp3=false;
			hasAmr=false;
		}
	}

	/**
	 * An out-of-range mode falls back to 0. The players are created after mode is set, so its
	 * value decides whether they are prefetched at load.
	 */
	public SoundPlayer(MIDlet parent,Canvas display,String[] files,int runmode,boolean restart){
		midlet=parent;
		mode=runmode;
		if(mode<0 || mode>MODE_PRELOAD){
			mode=MODE_SINGLE;
		}
		forceRestart=restart;
		players=new Player[files.length];
		for(int i=0;i<files.length;i++){
			players[i]=createPlayer(files[i]);
		}
		if(mode<MODE_STREAM){
			running=true;
			poller=new Thread(this);
			poller.setPriority(Thread.MIN_PRIORITY);
			poller.start();
		}
	}

	/**
	 * Retries the queued player every 10 ms until startPlayer accepts it, so a start that was
	 * refused because another sound is running waits until that sound stops.
	 */
	public final void run(){
		while(running){
			synchronized(this){
				if(pendingNext){
					if(startPlayer(pending)){
						pendingNext = false;
						pending=null;
					}
				}
			}
			Thread.yield();
			try{
				Thread.sleep(10);
			}catch(InterruptedException ee){
			}
		}
	}

	/**
	 * At each end or stop, counts down loops and queues the same player again while plays remain;
	 * the poller then restarts it.
	 */
	public final void playerUpdate(Player player,String event,Object eventData){
		if(event.equals(PlayerListener.END_OF_MEDIA)||event.equals(PlayerListener.STOPPED)){
			if(loops==-1||--loops>0){
				try{
					pending=player;
					pendingNext=true;
					if(mode>MODE_CACHED)
						startPlayer(pending);
				}catch(Exception e){
				}
			}
		}
	}

	/**
	 * Tries each type and extension in turn and keeps the first player that Manager.createPlayer
	 * returns. With MP3 support, "a" is tried as a.mp3, then a.mid, a.amr, a.wav and a.mmf.
	 * Returns null when every attempt fails. compressedFormat tells whether the last extension
	 * tried was MP3 or AMR.
	 */
	private Player createPlayer(String filename){
		Player newP=null;
		int idx=0;
		String[] amrTypes=new String[]{"audio/amr","audio/midi","audio/x-wav","audio/mmf","audio/mpeg"};
		String[] amrExtensions=new String[]{".amr",".mid",".wav",".mmf",".mp3"};
		String[] mp3Types=new String[]{"audio/mpeg","audio/midi","audio/amr","audio/x-wav","audio/mmf"};
		String[] mp3Extensions=new String[]{".mp3",".mid",".amr",".wav",".mmf"};
		String[] mmfTypes=new String[]{"audio/midi","audio/mmf","audio/mpeg","audio/amr","audio/x-wav"};
		String[] mmfExtensions=new String[]{".mid",".mmf",".mp3",".amr",".wav"};

		String[] mediaTypes = mmfTypes;
		String[] mediaExtensions = mmfExtensions;
		if(hasMp3){
			mediaTypes = mp3Types;
			mediaExtensions = mp3Extensions;
		}else if(hasAmr){
			mediaTypes = amrTypes;
			mediaExtensions = amrExtensions;
		}
		while(newP==null&&idx<mediaTypes.length){
			try{
				compressedFormat = (mediaExtensions[idx]==".mp3"||mediaExtensions[idx]==".amr");
				newP=Manager.createPlayer(this.getClass().getResourceAsStream(filename+mediaExtensions[idx]),mediaTypes[idx]);
				if(mode==MODE_SINGLE||mode==MODE_PRELOAD)
					newP.prefetch();
				newP.realize();
			}catch(Exception ee){
			}
			idx++;
		}
		return newP;
	}

	/**
	 * An endless loop counts as playing even between its restarts.
	 */
	public final boolean isPlaying(){
		if(current!=null){
			if(loops==-1){
				return true;
			}
			if(current.getState()==Player.STARTED){
				return true;
			}
		}
		return false;
	}

	public final synchronized int startPlayback(int loopCount,int playerIndex){
		// Returns -1 when sound is off or that player failed to load, or in direct modes when the
		// start fails.
		if(!soundEnabled||players[playerIndex]==null){
			return -1;
		}
		// In mode 1 the current sound is stopped first, so the new sound replaces it.
		if(mode==MODE_LOOP)
			stopPlayback();
		this.loops=loopCount;
		pending=players[playerIndex];
		pendingNext=true;
		if(mode>MODE_CACHED)
			if(!startPlayer(pending))
				return -1;
		return 0;
	}

	/**
	 * Starts the player as its mode requires and makes it current. Returns false without any
	 * change while another player is running and forceRestart is off; on failure the player is
	 * released through stopPlayback.
	 */
	private boolean startPlayer(Player player){
		if(!forceRestart && current!=null && current.getState()==Player.STARTED){
			return false;
		}
		if(mode==MODE_LOOP){
			try{
				player.prefetch();
			}catch(Exception e){
				// current is pointed at the failed player so stopPlayback releases it.
				current=player;
				stopPlayback();
				return false;
			}
		}else if(mode==MODE_CACHED||mode==MODE_STREAM){
			// Switching to a different player releases the previous one first; the same running
			// player is rewound to the start instead.
			if(player!=current){
				stopPlayback();
				try{
					player.prefetch();
				}catch(Exception e){
					current=player;
					stopPlayback();
					return false;
				}
			}else if(player.getState()==Player.STARTED)
				try{
					player.stop();
					player.setMediaTime(0);
				}catch(Exception e){
					current=player;
					stopPlayback();
					return false;
				}
		}
		try{
			if(mode==MODE_LOOP||mode==MODE_CACHED)
				try{
					// Only a repeating play needs the listener that re-queues it.
					if(loops==-1||loops>1)
						player.addPlayerListener(this);
				}catch(Exception e){
				}
			else{
				// A forced restart of the running player stops and rewinds it first: a started
				// player takes no new loop count.
				if(player.getState()==Player.STARTED){
					player.stop();
					player.setMediaTime(0);
				}
				player.setLoopCount(loops);
			}
			player.start();
			current=player;
			return true;
		}catch(Exception ee){
			current=player;
			stopPlayback();
			return false;
		}
	}

	/**
	 * The listener is removed before stopping, so the STOPPED event does not queue the player
	 * again, and loops goes back to 1. Modes 1 to 3 also deallocate the player, while modes 0 and
	 * 4 keep it prefetched.
	 */
	public final void stopPlayback(){
		pendingNext=false;
		if(current!=null){
			loops=1;
			if(mode==MODE_LOOP||mode==MODE_CACHED)
				current.removePlayerListener(this);
			if(current.getState()==Player.STARTED){
				try{
					current.stop();
				}catch(MediaException e){
				}
			}
			if(mode==MODE_LOOP||mode==MODE_CACHED||mode==MODE_STREAM){
				if(current.getState()==Player.PREFETCHED)
					current.deallocate();
			}
			current=null;
		}
	}

	public final void release(){
		stopPlayback();
		// Clearing running lets the poller's loop end, and join waits for that before release
		// returns.
		running=false;
		for(int i=0;i<players.length;i++){
			if(players[i]!=null){
				try{
					if(players[i].getState()==Player.STARTED)
						players[i].stop();
					if(players[i].getState()==Player.PREFETCHED)
						players[i].deallocate();
					if(players[i].getState()==Player.REALIZED||players[i].getState()==Player.UNREALIZED)
						players[i].close();
				}catch(Exception e){
				}
			}
			players[i]=null;
		}
		current=null;
		pending=null;
		players=null;
		if(poller!=null){
			try{
				poller.join();
			}catch(Exception e){
			}
			poller=null;
		}
		System.gc();
	}

	/**
	 * Names other than the three Thread constants are ignored, and with no poller (modes 3 and 4)
	 * nothing changes.
	 */
	public final void setThreadPriority(String priority){
		int threadPriority;
		if(priority.equals("NORM_PRIORITY")){
			threadPriority=Thread.NORM_PRIORITY;
		}else if(priority.equals("MIN_PRIORITY")){
			threadPriority=Thread.MIN_PRIORITY;
		}else if(priority.equals("MAX_PRIORITY")){
			threadPriority=Thread.MAX_PRIORITY;
		}else{
			return;
		}
		if(poller!=null){
			poller.setPriority(threadPriority);
		}
	}

	public static void vibrate(int timeout)
	{
		// Vibrates for timeout ms, and only when vibration is enabled and a MIDlet is set.
		if (vibrateEnabled)
		{
			if (midlet == null) return;
			try
			{
				Display.getDisplay(midlet).vibrate(timeout);
			}
			catch (Exception e)
			{
			}
		}
	}

}
