/**
 * The screen's size: GameMain sets it from its full-screen canvas.
 */
public final class ScreenSize{
	public static int width=176;
	public static int height=220;
}
