/*
 * Creates the canvas and starts its frame thread on the first startApp only, shows the canvas on
 * every start, and stops its loop on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    public GameCanvas canvas;

    protected void startApp()
    {
        if (canvas == null) {
            canvas = new GameCanvas(this);
            new Thread(canvas).start();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        canvas.running = false;
    }
}
