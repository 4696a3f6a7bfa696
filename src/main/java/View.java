import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the round and builds the route that places a note on the screen. Each sheet is the
 * resource /N.png, its frames side by side.
 */
public final class View{
	public int fadeLevel;
	/**
	 * Frames per sheet: 0 and 1 the backgrounds, 12 the board, 13 the notes, 14 the hit flash,
	 * 15 the energy gauge, 16 the tails, 17-20 the captions, 21 the explosion.
	 */
	private static final int[] frames={1,1,0,0,0,0,0,0,0,0,0,0,2,35,4,2,5,6,6,6,6,4};
	private final Image[] sheets=new Image[frames.length];

	public View(){
		for(int i=0;i<frames.length;i++){
			if(frames[i]>0){
				try{
					sheets[i]=Image.createImage("/"+i+".png");
				}catch(IOException e){
					throw new RuntimeException(e.toString());
				}
			}
		}
	}

	private static int[][] matrix(int sx,int sy,int sz,int w){
		return new int[][]{{sx,0,0,0},{0,sy,0,0},{0,0,sz,0},{0,0,0,w}};
	}

	/**
	 * A turn by deg degrees that moves axis i toward axis j.
	 */
	private static int[][] turn(int deg,int i,int j){
		double r=Math.toRadians(deg);
		int c=(int)Math.floor(Math.cos(r)*100+0.5);
		int s=(int)Math.floor(Math.sin(r)*100+0.5);
		int[][] m=matrix(100,100,100,100);
		m[i][i]=c;
		m[j][j]=c;
		m[i][j]=-s;
		m[j][i]=s;
		return m;
	}

	/**
	 * A move by (x, y, z) / 100.
	 */
	public int[][] buildPath(int x,int y,int z){
		int[][] m=matrix(100,100,100,100);
		m[0][3]=x;
		m[1][3]=y;
		m[2][3]=z;
		return m;
	}

	/**
	 * A turn about the depth axis.
	 */
	public int[][] buildStrip(int a){
		return turn(a,0,1);
	}

	/**
	 * A turn about the horizontal axis.
	 */
	public int[][] buildFence(int a){
		return turn(a,1,2);
	}

	/**
	 * A turn about the vertical axis.
	 */
	public int[][] buildEdge(int a){
		return turn(a,2,0);
	}

	/**
	 * The perspective with eye distance d: x and y are scaled by d / (d - z), and by the scales in
	 * percent.
	 */
	public int[][] buildArea(int d,int sx,int sy,int sz){
		int[][] m=matrix(sx*d,sy*d,sz*d,100*d);
		m[3][2]=-100;
		return m;
	}

	/**
	 * Scales in percent.
	 */
	public int[][] buildBlock(int sx,int sy,int sz){
		return matrix(sx,sy,sz,100);
	}

	/**
	 * The background sheet bg, shifted down by yOff.
	 */
	public void draw(Graphics g,int bg,int yOff){
		draw(g,bg,0,0,yOff);
	}

	/**
	 * Draws the frame with its top-left corner at (x, y) and returns the next frame, 0 after the
	 * last.
	 */
	public int draw(Graphics g,int sheet,int frame,int x,int y){
		Image img=sheets[sheet];
		int w=img.getWidth()/frames[sheet];
		g.drawRegion(img,frame*w,0,w,img.getHeight(),0,x,y,Graphics.TOP|Graphics.LEFT);
		return (frame+1)%frames[sheet];
	}

	/**
	 * Draws the frame at (x, y) showing only the screen rows from top to bottom.
	 */
	public void drawLine(Graphics g,int sheet,int frame,int x,int y,int top,int bottom){
		g.setClip(0,top,ScreenSize.width,bottom-top);
		draw(g,sheet,frame,x,y);
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);
	}
}
