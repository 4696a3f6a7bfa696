import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the outside registration (licence) service, which can't be had here. As a licence
 * stand-in it always refuses: it registers nothing.
 */
public final class GlomoRegStarter{
	public static void start(MIDlet midlet){
	}
}
