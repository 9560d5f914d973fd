import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point that does all setup in its constructor. It reads the phone model, using a
 * fixed name when the property is absent, creates GameMain, makes it the current display and
 * starts it. startApp, pauseApp and destroyApp are empty, so lifecycle calls do no work here.
 */
public class chicks extends MIDlet {
	// ==================================================================
	// FIELD DECLARATIONS
	// ==================================================================

	Display display;
	GameMain game;
	String model;
	boolean started = false;
	boolean destroyed = false;

	// ==================================================================
	// CONSTRUCTORS
	// ==================================================================
	public chicks() {
		model = System.getProperty("microedition.phone.model");
		if (model == null) {
			model = "NoModel";
		}
		display = Display.getDisplay(this);
		game = new GameMain(this);
		display.setCurrent(game);
		game.startGame();
	}

	// ==================================================================
	// OVERRIDDEN MIDLET METHODS
	// ==================================================================
	protected void startApp() {

	}

	protected void pauseApp() {
		
	}

	protected void destroyApp(boolean unconditional) {
		
	}
}
