import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMainTest{
	@BeforeClass
	public static void phone() throws Exception{
		Phone.ready();
	}

	@Test
	public void theHostStartsTheGameAndItsRoundRuns() throws Exception{
		GameMain shown=Phone.start();
		long t=System.currentTimeMillis();
		while(Battle.background!=0&&System.currentTimeMillis()-t<6000){
			Thread.sleep(50);
		}
		gameMIDlet.instance.pauseApp();
		// Level 0 turns its stage on after 2 s: only frames going by get there.
		assertEquals(0,Battle.background);
		assertEquals(0,shown.level);
	}

	/**
	 * Level 0 opens with a note in lane 0 at 3.0 s, lane 2 at 4.0 s and lane 4 at 5.0 s. A note
	 * spawns on the first update within 200 ms of its time and moves 6 a frame, so the 30th update
	 * after that brings it to 180, inside the hit window.
	 */
	@Test
	public void aNoteHitWithItsKeyScoresAndOneLeftAloneIsMissed() throws Exception{
		GameMain game=new GameMain(gameMIDlet.instance);
		long t=System.currentTimeMillis();
		Image screen=Image.createImage(ScreenSize.width,ScreenSize.height);
		Graphics g=screen.getGraphics();
		for(int i=0;i<40;i++){
			game.paint(g);
			game.frame();
		}
		Phone.sleepUntil(t+2850);
		play(game,Canvas.KEY_NUM1);
		assertEquals(1,game.battle.stats[1]);
		// The best streak counts before any miss.
		assertEquals(1,game.battle.stats[3]);
		Phone.sleepUntil(t+3850);
		play(game,0);
		play(game,0);
		assertEquals(1,game.battle.stats[2]);
		// Lane 0's 20 points at multiplier 1 have drained into the score.
		assertEquals(20,game.battle.stats[0]);
		Phone.sleepUntil(t+4850);
		play(game,Canvas.KEY_NUM3);
		assertEquals(2,game.battle.stats[1]);
		// Both hits keep their flash, each in a slot of its own.
		game.paint(g);
		assertEquals(0xffffff,pixel(screen,GameMain.laneX[0][0]+12,ScreenSize.height-GameMain.setting(24)+6));
		assertEquals(0xffffff,pixel(screen,GameMain.laneX[4][0]+12,ScreenSize.height-GameMain.setting(24)+6));
		game.release();
	}

	@Test
	public void aClearedRoundGoesOnToTheNextLevelAndAFailedOneRepeats(){
		GameMain game=new GameMain(gameMIDlet.instance);
		Battle first=game.battle;
		end(game,1);
		assertEquals(0,game.level);
		assertNotSame(first,game.battle);
		end(game,0);
		assertEquals(1,game.level);
		end(game,0);
		assertEquals(0,game.level);
		game.release();
	}

	/**
	 * Twelve notes 100 ms apart: a note lives about 1.7 s, so the eleventh comes while ten are on
	 * the lanes.
	 */
	@Test
	public void aNoteDueWhileTenAreOnTheLanesDoesNotStopTheRound() throws Exception{
		GameMain game=new GameMain(gameMIDlet.instance);
		byte[] data=new byte[2+12*4+2];
		data[1]=12;
		for(int i=0;i<12;i++){
			data[2+i*4]=(byte)(i%5);
			data[4+i*4]=(byte)(10+i);
		}
		game.battle=new Battle(game,new int[]{0,20,0,18000,0},data);
		long t=System.currentTimeMillis();
		while(System.currentTimeMillis()-t<2300){
			game.frame();
			Thread.sleep(50);
		}
		assertEquals(-1,game.battle.state);
		game.release();
	}

	@Test
	public void theGuardEndsARoundAtAQuarterOfItsTimeWhenStampIsRaised() throws Exception{
		StringTable.stamp=1;
		try{
			GameMain game=new GameMain(gameMIDlet.instance);
			long t=System.currentTimeMillis();
			game.frame();
			assertEquals(-1,game.battle.state);
			Phone.sleepUntil(t+5100);
			game.frame();
			assertEquals(666,game.resultCode);
			assertEquals(5,game.battle.state);
			game.release();
		}finally{
			StringTable.stamp=-57685L;
			GameMain.guardValue=0;
		}
	}

	/**
	 * Thirty-one updates, the key pressed before the last.
	 */
	private static void play(GameMain game,int key){
		for(int i=0;i<31;i++){
			if(i==30&&key!=0){
				game.keyPressed(key);
			}
			game.frame();
		}
	}

	private static void end(GameMain game,int state){
		game.battle.state=state;
		game.keyPressed(Canvas.KEY_NUM5);
		game.frame();
	}

	static int pixel(Image image,int x,int y){
		int[] rgb=new int[1];
		image.getRGB(rgb,0,1,x,y,1,1);
		return rgb[0]&0xffffff;
	}
}
