import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A MIDP font and the colour it is drawn in.
 */
public final class GameFont{
	private final Font font;
	private final int colour;

	public GameFont(Font font,int colour){
		this.font=font;
		this.colour=colour;
	}

	public final void paint(Graphics g,String text,int x,int y,int anchor){
		g.setFont(font);
		g.setColor(colour);
		g.drawString(text,x,y,anchor);
	}
}
