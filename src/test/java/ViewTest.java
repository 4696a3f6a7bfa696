/*
 * Checks where the note route places notes: one test runs level 0 until its first note has moved
 * and looks for the note's colour at the projected point; the other projects points along the
 * lanes and compares them with each other and with the hit marks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ViewTest{
	@BeforeClass
	public static void phone() throws Exception{
		Phone.ready();
	}

	/**
	 * The route as Battle builds it.
	 */
	private static int[][] route(View v){
		// Transform applies these matrices in list order: the move, turns by 0, 340 and 360
		// degrees, the perspective with eye distance setting 12, then an 80% horizontal scale.
		int[][] route=ArrayUtil.merge(v.buildPath(GameMain.setting(13),-10000,GameMain.setting(14)),v.buildStrip(0));
		route=ArrayUtil.merge(route,v.buildFence(340));
		route=ArrayUtil.merge(route,v.buildEdge(360));
		route=ArrayUtil.merge(route,v.buildArea(GameMain.setting(12),100,100,110));
		return ArrayUtil.merge(route,v.buildBlock(80,100,100));
	}

	private static int[] lane(int[][] route,int lane,int distance){
		return ArrayUtil.transform(new int[]{18+36*lane,0,distance},route);
	}

	@Test
	public void aRoundDrawsItsNoteWhereTheRoutePlacesIt() throws Exception{
		GameMain game=new GameMain(gameMIDlet.instance);
		long t=System.currentTimeMillis();
		Phone.sleepUntil(t+2850);
		// Level 0's first note, in lane 0, spawns and moves 20 x 6.
		for(int i=0;i<21;i++){
			game.frame();
		}
		Image screen=Image.createImage(ScreenSize.width,ScreenSize.height);
		game.paint(screen.getGraphics());
		int[] p=lane(route(game.view),0,120);
		// The projected y is shifted by half of setting 11 minus the screen height, plus setting
		// 15; x is shifted by setting 21 plus 10.
		int yOff=((GameMain.setting(11)-ScreenSize.height)>>1)+GameMain.setting(15);
		assertEquals(0xff3030,GameMainTest.pixel(screen,p[0]+GameMain.setting(21)+10,p[1]+yOff));
		// Twenty rows below the projected point the note's colour must be gone.
		assertNotEquals(0xff3030,GameMainTest.pixel(screen,p[0]+GameMain.setting(21)+10,p[1]+yOff+20));
		game.release();
	}

	@Test
	public void furtherAlongItsLaneANoteIsLowerAndTheLanesLieFurtherApart() throws Exception{
		int[][] route=route(new View());
		int[] nearLane0=lane(route,0,190);
		int[] nearLane4=lane(route,4,190);
		int[] farLane0=lane(route,0,20);
		int[] farLane4=lane(route,4,20);
		assertTrue(nearLane0[1]>farLane0[1]);
		assertTrue(nearLane4[0]-nearLane0[0]>farLane4[0]-farLane0[0]);
		// In the hit window a note meets its lane's hit mark.
		int hitY=ScreenSize.height-GameMain.setting(24)-((GameMain.setting(11)-ScreenSize.height)>>1)-GameMain.setting(15);
		for(int i=0;i<5;i++){
			int[] hit=lane(route,i,187);
			assertEquals(GameMain.laneX[i][0]+12,hit[0]+GameMain.setting(21)+10,3);
			assertEquals(hitY+6,hit[1],3);
		}
	}
}
