/*
 * Tests SoundPlayer on the emulated phone that Phone.ready starts once: one test plays the second
 * of two songs, then stops and releases it; the other swaps the device for a proxy that records
 * the vibration length.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundPlayerTest{
	@BeforeClass
	public static void phone() throws Exception{
		Phone.ready();
	}

	@Test
	public void theChosenSongStartsPlaysStopsAndIsReleased() throws Exception{
		SoundPlayer.soundEnabled=true;
		SoundPlayer player=new SoundPlayer(gameMIDlet.instance,null,new String[]{"/missing","/song1"},0,false);
		assertEquals(0,player.startPlayback(-1,1));
		long t=System.currentTimeMillis();
		// Playing is polled every 20 ms, giving up after 3 s, before it is asserted.
		while(!player.isPlaying()&&System.currentTimeMillis()-t<3000){
			Thread.sleep(20);
		}
		assertTrue(player.isPlaying());
		player.stopPlayback();
		assertFalse(player.isPlaying());
		player.release();
	}

	@Test
	public void vibrationLastsTheTimeAskedFor(){
		final Device phone=DeviceFactory.getDevice();
		final int[] asked={0};
		// The proxy forwards every call to the real device and keeps only vibrate's argument; the
		// finally block restores the real device for later tests.
		DeviceFactory.setDevice((Device)Proxy.newProxyInstance(Device.class.getClassLoader(),new Class[]{Device.class},(proxy,method,args)->{
			if(method.getName().equals("vibrate")){
				asked[0]=(Integer)args[0];
			}
			return method.invoke(phone,args);
		}));
		try{
			SoundPlayer.vibrateEnabled=true;
			SoundPlayer.vibrate(350);
			assertEquals(350,asked[0]);
		}finally{
			DeviceFactory.setDevice(phone);
		}
	}
}
