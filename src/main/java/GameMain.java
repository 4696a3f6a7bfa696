import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: loads the texts, settings and levels, runs the frame loop and starts each
 * round with its song.
 */
public final class GameMain extends Canvas implements Runnable{
	/**
	 * Entry i is the text with key i: 46 the cleared caption, 47 the failed one, 51 the one shown
	 * when the guard ends a round.
	 */
	public static String[] texts=new String[52];
	public static GameFont[] fonts;
	/**
	 * Per lane: the x of its hit mark.
	 */
	public static int[][] laneX={{8},{42},{76},{110},{144}};
	public static boolean bonusEnabled=false;
	public static int guardValue=0;
	private static StringTable text;

	public View view=new View();
	public int resultCode;
	Battle battle;
	int level;
	private SoundPlayer sound;
	private Thread loop;
	private boolean running;
	private boolean paused;
	private int key;

	public GameMain(gameMIDlet midlet){
		setFullScreenMode(true);
		ScreenSize.width=getWidth();
		ScreenSize.height=getHeight();
		text=new StringTable("/game.txt",false);
		for(int i=0;i<texts.length;i++){
			texts[i]=text.getString(String.valueOf(i));
		}
		fonts=new GameFont[]{new GameFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE),0xffff00),
				new GameFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),0xffffff),
				new GameFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL),0xffffff),
				new GameFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL),0xffffff)};
		SoundPlayer.soundEnabled=true;
		SoundPlayer.vibrateEnabled=true;
		sound=new SoundPlayer(midlet,this,new String[]{"/song0","/song1"},0,false);
		startRound(0);
	}

	/**
	 * Layout value i, 0 where absent.
	 */
	public static int setting(int i){
		return text.getInt("s"+i,0);
	}

	/**
	 * (seed << 16) plus a 16-bit sum of s's characters.
	 */
	public static int checksum(String s,int seed){
		int sum=0;
		for(int i=0;i<s.length();i++){
			sum+=s.charAt(i);
		}
		return (seed<<16)+(sum&0xffff);
	}

	/**
	 * n with leading zeros to the given digits: 123 and 5 give "00123".
	 */
	public static String convert(int n,int digits){
		String s=String.valueOf(n);
		while(s.length()<digits){
			s="0"+s;
		}
		return s;
	}

	/**
	 * Header "levelN" is song, play time in s, ms until the stage turns on, ms after which the
	 * round may end, and 3 for the mirrored board; /levelN.bin holds the notes.
	 */
	private void startRound(int n){
		level=n;
		String[] h=StringTable.split(text.getString("level"+n),',');
		int[] header=new int[h.length];
		for(int i=0;i<h.length;i++){
			header[i]=Integer.parseInt(h[i]);
		}
		try{
			InputStream in=getClass().getResourceAsStream("/level"+n+".bin");
			ByteArrayOutputStream data=new ByteArrayOutputStream();
			for(int b;(b=in.read())!=-1;){
				data.write(b);
			}
			in.close();
			battle=new Battle(this,header,data.toByteArray());
		}catch(IOException e){
			throw new RuntimeException(e.toString());
		}
		sound.startPlayback(1,header[0]);
	}

	public void endRound(){
		sound.stopPlayback();
	}

	/**
	 * True while the round's song plays.
	 */
	public boolean isBusy(){
		return sound.isPlaying();
	}

	/**
	 * Starts the frame loop, once.
	 */
	public void startLoop(){
		if(loop==null){
			running=true;
			loop=new Thread(this);
			loop.start();
		}
	}

	/**
	 * Ends the frame loop and releases the sound.
	 */
	public void release(){
		running=false;
		sound.release();
	}

	public void showNotify(){
		paused=false;
	}

	public void hideNotify(){
		paused=true;
		endRound();
	}

	public void run(){
		while(running){
			long t=System.currentTimeMillis();
			if(!paused){
				frame();
				repaint();
				serviceRepaints();
			}
			try{
				Thread.sleep(Math.max(1,50-(System.currentTimeMillis()-t)));
			}catch(InterruptedException e){
			}
		}
	}

	/**
	 * One update: a key pressed since the last one comes as event 4. A cleared round goes on to the
	 * next level, after the last the first; a failed one starts again.
	 */
	void frame(){
		int k=key;
		key=0;
		int r=battle.update(k==0?0:4,k);
		if(battle.getResult()==200){
			SoundPlayer.vibrate(100);
		}
		if(r==1){
			startRound(text.table.get("level"+(level+1))==null?0:level+1);
		}else if(r==-1){
			startRound(level);
		}
	}

	protected void keyPressed(int keyCode){
		key=keyCode;
	}

	protected void paint(Graphics g){
		battle.render(g,0);
	}
}
