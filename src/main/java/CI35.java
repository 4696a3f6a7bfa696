/**
 * The screen's size: GameMain sets it from its full-screen canvas.
 */
public final class CI35{
	public static int width=176;
	public static int height=220;
}
