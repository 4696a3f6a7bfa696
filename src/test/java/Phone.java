import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way MicroEmulator's Headless does and hands back the canvas it shows.
 */
final class Phone{
	static GameMain start() throws InterruptedException{
		gameMIDlet.instance=null;
		Headless.main(new String[]{"--appclassloader","system","gameMIDlet"});
		for(int i=0;i<200;i++){
			if(gameMIDlet.instance!=null&&Display.getDisplay(gameMIDlet.instance).getCurrent() instanceof GameMain){
				return (GameMain)Display.getDisplay(gameMIDlet.instance).getCurrent();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the game's canvas is not on the display");
	}

	/**
	 * Starts it once for tests that only need the phone, and pauses it so its round stays still.
	 */
	static void ready() throws InterruptedException{
		if(gameMIDlet.instance==null){
			start();
			gameMIDlet.instance.pauseApp();
		}
	}

	static void sleepUntil(long time) throws InterruptedException{
		Thread.sleep(Math.max(0,time-System.currentTimeMillis()));
	}
}
