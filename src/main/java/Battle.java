/*
 * Plays one round of a five-lane rhythm game. The constructor decodes the level bytes into beat
 * and speed tables and builds the projection route; update advances the notes once per frame and
 * settles hits, misses and energy; render draws from the same state. Notes live in a fixed pool of
 * ten rows. The selected field carries a pressed lane into update, is rewritten to 5000 plus the
 * lane on a hit or to 3000 on a miss, and is consumed at the end of update. Energy rises on misses
 * and stray presses and falls on hits: reaching 100 ends the round with state 1, while running out
 * of notes after endTime ends it with state 0.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * One rhythm round. Notes travel along five lanes, and a matching key near the end of the lane
 * scores a hit. stats holds score, hits, misses, best streak and highest multiplier.
 */
public final class Battle{
	private GameMain game;
	public int state=-1;
	private static Random rand=new Random(System.currentTimeMillis());
	public static boolean disableDraw=false;

	private int[][] route;
	private int flash=0;
	private int flashCaption=-1;
	/**
	 * Each row is a hit-effect animation as {lane, frame}; frame -1 marks the row idle.
	 */
	private int[][] hitSlots=new int[][]{{0,-1},{0,-1},{0,-1},{0,-1},{0,-1}};
	public static int background=1;
	private boolean loaded;
	private long start;
	private int playTime;
	private int levelTime;
	private int endTime;
	private int flip;
	private int dataPos;
	private int bonus=0;
	private int[][] beats;
	private int beatCount;
	private int[][] speed;
	private int speeds;
	private int mult=1;
	private int oy=-20000;
	private int oy2=-9000;

	private static int[]keyMap=new int[]{Canvas.KEY_NUM1,Canvas.KEY_NUM4,Canvas.KEY_NUM5,Canvas.KEY_NUM6,Canvas.KEY_NUM3};
	private int selected=-1;
	private int flashedMult=1;
	/**
	 * Distance bands for picking a note sprite: a note in band j, between bounds j and j+1, uses
	 * sprite lane+(6-j)*5, so notes nearer the lane end use lower sprite numbers.
	 */
	private static final int[]distanceBounds=new int[]{0,20,44,74,110,150,170,200};
	/**
	 * Base hit points per lane, multiplied by mult: the outer lanes pay 20 and the center lane 10.
	 */
	private static final int[]points=new int[]{20,15,10,15,20};
	/**
	 * Miss marker read once through getResult; set to 200 on the first missed note.
	 */
	private int result=-1;
	/**
	 * Note pool rows are {lane, distance travelled, active flag, tail length}; a zero flag marks a
	 * free row.
	 */
	private int[][] notes=new int[10][4];

	private int tick=15;
	private int score=0;
	private int energy=50;
	private int lastBeatTime=0;
	private int lastSpawnTime=0;
	private int introY=0;
	private boolean introDone=false;
	private boolean hintDelay=true;
	private int[][] explosion=new int[5][4];

	public int[] stats=new int[5];
	private int streak=0;
	private int laneEnd=340;
	private int speedMark=0;
	private int energyY=360;

	/**
	 * Hands out the result once: the field is reset to -1, so a later call returns -1 until
	 * another miss.
	 */
	public final int getResult(){
		int r=result;
		result=-1;
		return r;
	}

	private int u1(byte[] data){
		return data[dataPos++]&0xff;
	}

	/**
	 * Reads a big-endian 16-bit value; Java evaluates the left operand first, so bytes 0x01,0x2C
	 * give 300.
	 */
	private int u2(byte[] data){
		return (u1(data)<<8)+u1(data);
	}

	public Battle(GameMain mainClass,int[] levelHeader,byte[] levelData){
		this.state=-1;
		this.game=mainClass;
		// levelHeader[1] is in seconds, while [2] and [3] are compared with elapsed milliseconds.
		playTime=levelHeader[1]*1000;
		levelTime=levelHeader[2];
		endTime=levelHeader[3];
		flip=levelHeader[4]==3?1:0;
		background=1;
		introDone=false;
		// Level data holds a 16-bit beat count, then per beat a lane byte, a 16-bit time in tenths
		// of a second and a length byte, then a 16-bit speed count and per entry a 16-bit time and
		// a speed byte.
		dataPos=0;
		beatCount=u2(levelData);
		beats=new int[beatCount][3];
		for(int i=0;i<beatCount;i++){
			beats[i][0]=u1(levelData);
			beats[i][1]=u2(levelData);
			beats[i][2]=u1(levelData);
		}
		speeds=u2(levelData);
		speed=new int[speeds][2];
		for(int i=0;i<speeds;i++){
			speed[i][0]=u2(levelData);
			speed[i][1]=u1(levelData);
		}
		oy=GameMain.setting(14);
		oy2=GameMain.setting(13);
		game.view.fadeLevel=100;
		introY=GameMain.setting(4);
		int[][] roadPath=game.view.buildPath(oy2,-10000,oy);
		int[][] roadBack=game.view.buildStrip(0);
		int[][] roadLine1=game.view.buildFence(laneEnd);
		int[][] roadLine2=game.view.buildEdge(energyY);
		int[][] pillar1=game.view.buildArea(GameMain.setting(12),100,100,110);
		int[][] pillar2=game.view.buildBlock(80,100,100);
		// The six pieces are merged into one route that ArrayUtil.transform uses in render to
		// project lane points onto the screen.
		route=ArrayUtil.merge(roadPath,roadBack);
		route=ArrayUtil.merge(route,roadLine1);
		route=ArrayUtil.merge(route,roadLine2);
		route=ArrayUtil.merge(route,pillar1);
		route=ArrayUtil.merge(route,pillar2);
		start=System.currentTimeMillis();
		loaded=true;
	}

	/**
	 * Runs one frame: reads the pressed lane, drains the bonus, switches background phases, ends
	 * the round when due, then moves, settles and spawns notes and applies the pressed or missed
	 * lane. Once a finished round has no active notes and lastEvent is 4, it returns 1 for state 0
	 * and -1 for other states; during play it returns 0.
	 */
	public final int update(int lastEvent,int keyCode){
		// The score is copied before this frame's bonus step is added, so stats[0] trails by one
		// frame.
		stats[0]=score;
		if(StringTable.stamp>GameMain.guardValue&&System.currentTimeMillis()-start>playTime>>2){
			background=1;
			state=5;
			game.endRound();
			game.resultCode=666;
			GameMain.guardValue=(int)StringTable.stamp;
			return -666;
		}
		// Requests a random hint caption (0 to 2) when the streak reaches 1, 11, 21 and so on;
		// hintDelay, re-armed by each hit or miss, keeps this to one request per streak change.
		if(streak%10==1&&hintDelay){
			setFlash(rand(3));
			hintDelay=false;
		}
		if(state!=-1&&countActiveNotes()==0&&lastEvent==4){
			if(state==0){
				return 1;
			}
			return -1;
		}
		// Keys are read only after the intro slide has finished and while the round runs; an
		// unmapped key leaves selected at -1.
		if(introDone&&state==-1){
			selected=-1;
			for(int i=0;i<keyMap.length;i++){
				if(keyMap[i]==keyCode){
					selected=i;
					break;
				}
			}
		}
		// The bonus drains into the score at half per frame, at least 1: a bonus of 20 adds 10, 5,
		// 2, 1, 1 and 1.
		if(bonus>0){
			int bonusStep=bonus>>1;
			if(bonusStep==0){
				bonusStep=1;
			}
			score+=bonusStep;
			bonus-=bonusStep;
		}
		if(state==-1&&loaded&&background==1&&System.currentTimeMillis()-start>levelTime){
			background=0;
			loaded=true;
		}
		if(background==0&&System.currentTimeMillis()-start>endTime){
			background=1;
		}
		// The round ends as a clear (state 0) only once endTime has passed, the pool is empty and
		// the game reports not busy.
		if(System.currentTimeMillis()-start>endTime&&countActiveNotes()==0&&state==-1&&!game.isBusy()){
			background=1;
			state=0;
			game.endRound();
		}
		// integrity check on the guard value before the round may go on
		if((GameMain.checksum(new StringBuffer().append("").append(GameMain.guardValue).toString(),41335)&0x80000000)!=GameMain.guardValue&&GameMain.guardValue<=0&&GameMain.guardValue>=0||System.currentTimeMillis()-start<=playTime>>1){
			int emptyIndex=-1;
			int elapsed=(int)(System.currentTimeMillis()-start);
			tick=speedFor(elapsed);
			for(int i=0;i<notes.length;i++){
				if(notes[i][2]!=0){
					notes[i][1]+=tick;
					// A hit needs the note's own lane pressed in a frame where its distance is 175
					// or more; with bonusEnabled, any note reaching 180 counts as hit. Each hit
					// costs 3 energy, counts in stats[1] and raises the streak, whose best is kept
					// in stats[3].
					if((notes[i][2]==1&&selected==notes[i][0]&&notes[i][1]>=175)||(GameMain.bonusEnabled&&notes[i][1]>=180)){
						selected=5000+notes[i][0];
						notes[i][2]=0;
						occupySlot(notes[i][0]);
						changeEnergy(-3);
						stats[1]++;
						streak++;
						if(streak>stats[3]){
							stats[3]=streak;
						}
						hintDelay=true;
					}else if(notes[i][1]>=200){
						notes[i][2]=0;
						selected=3000;
						stats[2]++;
						if(streak>stats[3]){
							stats[3]=streak;
						}
						streak=0;
						hintDelay=true;
						if(result<200){
							result=200;
						}
					}
				}else if(emptyIndex==-1){
					emptyIndex=i;
				}
			}
			// Spawning runs at most once per 100 ms, in the tenth-second units of the beat times.
			int patternTick=elapsed/100;
			if(patternTick!=lastBeatTime){
				lastBeatTime=patternTick;
				for(int i=0;i<beatCount;i++){
					int delta=beats[i][1]-patternTick;
					if(delta<0){
						delta=-delta;
					}
					// A note spawns within two ticks (200 ms) of its time, and only if its time is
					// later than the last spawned one. Notes must therefore be in ascending time
					// order, and equal times spawn once. At most ten notes may be active: while
					// none is free, a note waits, and is dropped once its window has passed.
					if(delta<=2&&lastSpawnTime<beats[i][1]&&state==-1&&emptyIndex!=-1){
						notes[emptyIndex][0]=beats[i][0];
						notes[emptyIndex][1]=0;
						notes[emptyIndex][2]=1;
						notes[emptyIndex][3]=beats[i][2];
						lastSpawnTime=beats[i][1];
						emptyIndex=-1;
						// Rescans from the end down, so emptyIndex ends at the lowest free row, or
						// at -1 when the pool is full.
						for(int j=notes.length-1;j>=0;j--){
							if(notes[j][2]==0){
								emptyIndex=j;
							}
						}
					}
				}
			}
			// A hit adds its lane points times mult to the draining bonus; any other value, a
			// press without a hittable note or the miss marker, adds 4 energy.
			if(selected!=-1){
				if(selected>=5000){
					bonus+=points[selected-5000]*mult;
				}else{
					changeEnergy(4);
				}
				selected=-1;
			}
		}else{
			new StringBuffer().append("DEFENCE 22222222222222222 game.iDEFENCE_VAR=").append(GameMain.guardValue).toString();
			background=1;
			state=5;
			game.endRound();
			game.resultCode=666;
			GameMain.guardValue=(int)StringTable.stamp;
		}
		return 0;
	}

	/**
	 * Any int modulo 1 is 0, so rand(1) always returns 0; render relies on this to stop the
	 * jitter.
	 */
	private static int rand(int n){
		int r;
		if((r=rand.nextInt())>0){
			return r%n;
		}
		return(-r)%n;
	}

	/**
	 * A new caption is ignored while the current caption's animation is still running.
	 */
	private void setFlash(int img){
		if(flash!=0){
			return;
		}
		flashCaption=img;
	}

	/**
	 * Each call also advances the intro slide by 3 pixels until it reaches setting(5), which lets
	 * update start reading keys.
	 */
	public final void render(Graphics g,int bgOff){
		game.view.draw(g,background,bgOff);
		if(introY<GameMain.setting(5)){
			introY+=3;
		}else{
			introDone=true;
		}
		game.view.draw(g,12,flip,1,ScreenSize.height-introY);
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);
		int[] point3d=new int[3];
		for(int i=0;i<notes.length;i++){
			if(notes[i][2]!=0){
				// Lane x is 18+36*lane, so lane 2 sits at 90; the head and the tail (distance
				// minus length, clamped to 0) are both projected to draw the note's line.
				point3d[0]=18+36*notes[i][0];
				point3d[2]=notes[i][1];
				int[] point2d=ArrayUtil.transform(point3d,route);
				point3d[2]-=notes[i][3];
				if(point3d[2]<0){
					point3d[2]=0;
				}
				int[] tailPoint2d=ArrayUtil.transform(point3d,route);
				int spriteId=notes[i][0];
				// A note at distance 100 falls in the band 74 to 110 (j=3) and gets sprite
				// lane+15.
				for(int j=0;j<distanceBounds.length-1;j++){
					if(notes[i][1]>=distanceBounds[j]&&notes[i][1]<distanceBounds[j+1]){
						spriteId+=(6-j)*5;
					}
				}
				int yOff=((GameMain.setting(11)-ScreenSize.height)>>1)+GameMain.setting(15);
				if(!disableDraw)
				{
					game.view.drawLine(g, 16, notes[i][0], 2, ScreenSize.height - GameMain.setting(20), tailPoint2d[1] + yOff - bgOff, point2d[1] + yOff - bgOff);
				}
				game.view.draw(g,13,spriteId,point2d[0]+GameMain.setting(21),point2d[1]+yOff-bgOff-5);
			}
		}
		for(int i=0;i<hitSlots.length;i++){
			if(hitSlots[i][1]!=-1){
				// draw returns the next frame; when it comes back as 0 the effect has finished and
				// the slot goes idle.
				hitSlots[i][1]=game.view.draw(g,14,hitSlots[i][1],GameMain.laneX[hitSlots[i][0]][0]+2,ScreenSize.height-GameMain.setting(24));
				if(hitSlots[i][1]==0){
					hitSlots[i][1]=-1;
				}
			}
		}
		g.setClip(0,0,ScreenSize.width,ScreenSize.height);
		GameMain.fonts[3].paint(g,GameMain.convert(score,5),ScreenSize.width-3,3,24);
		// The multiplier label jitters by up to mult-1 pixels during play and stays still once the
		// round has ended.
		int shift=mult;
		if(state!=-1){
			shift=1;
		}
		GameMain.fonts[3].paint(g,"* "+mult,3+rand(shift),3+rand(shift),20);
		if(state!=-1){
			GameMain.fonts[0].paint(g,GameMain.texts[46+state],ScreenSize.width>>1,(ScreenSize.height>>1)+rand(1),33);
			if(state==0){
				// Starts at most one new explosion per frame, in the first idle slot, at a random
				// spot kept setting(6) away from the right and bottom edges.
				int i=0;
				while(i<explosion.length){
					if(explosion[i][0]==0){
						explosion[i][0]=1;
						explosion[i][1]=rand(ScreenSize.width-GameMain.setting(6));
						explosion[i][2]=rand(ScreenSize.height-GameMain.setting(6));
						explosion[i][3]=0;
						break;
					}
					i++;
				}
				for(int j=0;j<explosion.length;j++){
					if(explosion[j][0]!=0){
						explosion[j][3]=game.view.draw(g,21,explosion[j][3],explosion[j][1],explosion[j][2]);
						if(explosion[j][3]==0){
							explosion[j][0]=0;
						}
					}
				}
			}
		}
		game.view.draw(g,15,0,1,ScreenSize.height-GameMain.setting(23));
		// The energy marker moves down by setting(22)*energy/100 plus 5 pixels: with energy 50 and
		// setting 80 it sits 45 pixels below the bar top.
		game.view.draw(g,15,1,1,ScreenSize.height-GameMain.setting(23)+GameMain.setting(22)*energy/100+5);
		if(!disableDraw&&flashCaption!=-1){
			// flash holds the caption's current frame; at 0 the caption is cleared so that
			// setFlash accepts the next one.
			flash=game.view.draw(g,17+flashCaption,flash,0,ScreenSize.height-GameMain.setting(flashCaption));
			if(flash==0){
				flashCaption=-1;
			}
		}
		if(StringTable.stamp>0L&&System.currentTimeMillis()-start>playTime>>1){
			endTime>>=1;
		}
	}

	private void occupySlot(int n){
		// Takes the first idle slot, or slot 0 when none is.
		int slot=0;
		for(int i=0;i<hitSlots.length;i++){
			if(hitSlots[i][1]==-1){
				slot=i;
				break;
			}
		}
		// The effect starts at frame 0 and render advances it.
		hitSlots[slot][0]=n;
		hitSlots[slot][1]=0;
	}

	/**
	 * Returns the speed of the last table entry whose time in tenths of a second lies before the
	 * elapsed milliseconds, or 6 before any does: with entries (50,8) and (120,10), 6000 ms gives
	 * 8. The last match in table order wins, so ascending times give the latest entry.
	 */
	private int speedFor(int time){
		int res=6;
		for(int i=0;i<speeds;i++){
			if(speed[i][0]*100<time){
				res=speed[i][1];
			}
		}
		return res;
	}

	/**
	 * Clamps energy to 0..100 and recomputes mult: below 40 it is (40-energy)/10+2, so 39 gives 2
	 * and 0 gives 6; otherwise it is 1. stats[4] keeps the highest mult, and flashedMult makes
	 * each new high show caption 3 once.
	 */
	private void changeEnergy(int c){
		energy+=c;
		if(energy>100){
			energy=100;
		}
		if(energy<0){
			energy=0;
		}
		if(energy==100){
			state=1;
			background=1;
			game.endRound();
		}
		mult=1;
		if(energy<40){
			mult=(40-energy)/10+2;
			if(stats[4]<mult){
				stats[4]=mult;
			}
		}
		if(flashedMult<stats[4]){
			flashedMult=stats[4];
			setFlash(3);
		}
	}

	/**
	 * update relies on this count to decide when a round can finish.
	 */
	private int countActiveNotes(){
		int c=0;
		for(int i=0;i<notes.length;i++){
			if(notes[i][2]!=0){
				c++;
			}
		}
		return c;
	}
}
