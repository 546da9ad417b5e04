/*
 * Builds and runs the game's menu interface on a scene2d Stage. Eight screen Groups are built once
 * in the constructor, and setState slides the chosen one down into view while the previous one
 * slides out below. All button clicks go through one shared ClickListener into click, which uses
 * the actor's name to change the menu state, toggle settings, start a game, or start background
 * threads that fetch or submit global scores. render draws the stage, then draws extra text that
 * moves with the current screen. keyUp maps the MENU and BACK keys onto both the menu state and
 * game.state, and settings and the five local high scores are loaded from Preferences at
 * construction and saved only in dispose.
 */
package com.talvanor.falling;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Menu implements InputProcessor {
	/**
	 * State constants double as indexes into screens, so MAIN through CREDITS must stay 0 to 7 to
	 * match the array's eight slots. NONE selects no screen, and setState(NONE) moves the current
	 * screen out of view.
	 */
	public static final int NONE = -1;
	public static final int MAIN = 0;
	public static final int PAUSED = 1;
	public static final int OPTIONS = 2;
	public static final int INSTRUCTIONS = 3;
	public static final int SCORES = 4;
	public static final int GLOBAL_SCORES = 5;
	public static final int GAMEOVER = 6;
	public static final int CREDITS = 7;
	
	public static final String creditsText =
			"v1.0\n" +
			"Developed by Sam Rivers\n\n" +
			"Powered by LibGDX\n" +
			"Inspired by NS-Shaft\n" +
			"Music (8-Bit Cave) by ChipComposer\n";
	
	float mDrawTimer=0;
	
	/**
	 * The two score-loading flags are written by the background fetch thread and read by render.
	 * isScoreSubmitted is cleared each time GAMEOVER is entered and set by the submit thread once
	 * it finishes.
	 */
	boolean isScoreSubmitted;
	boolean isScoresLoaded;
	boolean isScoresFailed;
	
    Group[] screens = new Group[8];
    int state = NONE;
	
	/**
	 * Set by setScore when the new score beats the previous best; it decides whether the submit
	 * button and record animation appear on the game-over screen.
	 */
	boolean isRecord = false;
	
    boolean isSoundsOn = true;
    boolean isMusicOn = true;
    /**
     * Kept in descending order by setScore, so index 0 is the best score and the value that gets
     * submitted online.
     */
    int[] highScores = new int[5];
    /**
     * Filled in parallel by the fetch thread, one score and one name per row. render draws only
     * rows whose name is non-null. A response with more than ten pairs runs the index past the
     * arrays, which lands in the catch and marks the load as failed.
     */
    int[] globalScores = new int[10];
    String[] globalScoreNames = new String[10];
    /**
     * -1 means no rank was received; the submit thread replaces it only when the first response
     * line parses as an integer.
     */
    int globalRank = -1;
    
    /**
     * Field initializers run before the constructor body, so prefs is available to controlType
     * here and to the other settings read in the constructor.
     */
    Preferences prefs = Gdx.app.getPreferences("falling.prefs");
	int controlType = prefs.getInteger("controls", Game.BOTH);
	
	String name;

    Game game;
    BitmapFont font;
    BitmapFont smallFont;
    TextureAtlas atlas;
    Stage stage;
    Group currentScreen;
    TextureRegion logoRegion;
    TextureRegion buttonRegion;
    TextureRegion buttonDownRegion;
    TextureRegion checkboxRegion;
	TextureRegion checkRegion;
    Button.ButtonStyle buttonStyle;
    Button submitButton;
    Image recordImage;
    Image arrowImage;
    Actor submittingAnim;
    
    Sound recordSound;
    Sound buttonSound;
    Sound clickSound;
    
    /**
     * Half of the height beyond 480 on tall screens, used to centre the 480-high layout
     * vertically; it stays 0 when the viewport is stretched.
     */
    float offsetY;
    /**
     * One listener serves every button. getListenerActor returns the button the listener was added
     * to, so click always sees the named button and never its label.
     */
    ClickListener clickListener = new ClickListener() {
    	@Override
    	public void clicked(InputEvent event, float x, float y) {
    		click(event.getListenerActor(), x, y);
    	}
    };
	
	public Menu(Game game) {
		isSoundsOn = prefs.getBoolean("sounds", true);
		isMusicOn = prefs.getBoolean("music", true);
		name = prefs.getString("name", "anonymous");

		for (int i=0; i<highScores.length; i++) {
			highScores[i] = prefs.getInteger("highScores"+i, 0);
		}
		
		this.game = game;
		font = game.font;
		smallFont = game.smallFont;
    	atlas = game.atlas;
    	
		// Width is fixed at 320 and height follows the screen's aspect ratio. A 1080x1920 screen
		// gives 320*1920/1080 = 568, so offsetY = 44 and the viewport is 320x568. An 800x480
		// screen gives 192, which is below 480, so the view is stretched to 320x480 and offsetY
		// stays 0.
		boolean stretch = false;
		int width = 320;
		int height = (int)(width*(float)Gdx.graphics.getHeight()/(float)Gdx.graphics.getWidth());
		if (height < 480) {
			stretch = true;
		} else {
			offsetY = (height-480)*.5f;
		}
		
		stage = new Stage(new StretchViewport(width, stretch ? 480 : height));
		// Menu becomes the input processor and passes only touchDown and touchUp on to the stage.
		Gdx.input.setInputProcessor(this);
		
		for (int i=0; i<screens.length; i++) {
			screens[i] = new Group();
			// 480+2*offsetY is the top edge of the viewport, for example 568 when offsetY is 44,
			// so every screen starts just out of view above the top.
			screens[i].setY(480+offsetY*2);
			stage.addActor(screens[i]);
		}
		currentScreen = null;
		
		logoRegion = atlas.findRegion("logo");
		buttonRegion = atlas.findRegion("button");
		buttonDownRegion = atlas.findRegion("button-down");
		checkboxRegion = atlas.findRegion("checkbox");
		checkRegion = atlas.findRegion("check");
		
		// Up and down nine-patches give pressed feedback; the checked state is left null.
		buttonStyle =
	        	new Button.ButtonStyle(
	        	new NinePatchDrawable(new NinePatch(buttonRegion)),
	        	new NinePatchDrawable(new NinePatch(buttonDownRegion)),
	        	null);
		
		// Positions are in the 320x480 layout; each button name doubles as the key that click
		// dispatches on.
		addImage(screens[MAIN], "", logoRegion, 25, 380);
		addButton(screens[MAIN], this, "play", 280);
		addButton(screens[MAIN], this, "options", 200);
		addButton(screens[MAIN], this, "instructions", 120);
		addButton(screens[MAIN], this, "high scores", 40);
		
		addButton(screens[PAUSED], this, "resume", 280);
		addButton(screens[PAUSED], this, "new game", 200);
		addButton(screens[PAUSED], this, "main menu", 40);
		addLabel(screens[PAUSED], "", "< PAUSED >", 160, 420, Align.center);
		
		addButton(screens[OPTIONS], this, "main menu", 40);
		addButton(screens[OPTIONS], this, "credits", 120);
		addLabel(screens[OPTIONS], "", "< OPTIONS >", 160, 420, Align.center);
		addLabel(screens[OPTIONS], "", "controls", 150, 350, Align.right);
		addLabel(screens[OPTIONS], "", "sounds", 150, 290, Align.right);
		addLabel(screens[OPTIONS], "", "music", 150, 230, Align.right);

		Button.ButtonStyle smallButtonStyle =
	        	new Button.ButtonStyle(
	        	new NinePatchDrawable(new NinePatch(atlas.findRegion("controlsbox"))),
	        	null, null);
		Button controlsButton = new Button(smallButtonStyle);
		controlsButton.setName("controls");
		controlsButton.setPosition(170, 327);
		controlsButton.addListener(clickListener);
		screens[OPTIONS].addActor(controlsButton);

		// The same value-to-text mapping appears again in click. Any value other than TILT or BOTH
		// shows "touch".
		String text = "touch";
		if (controlType == Game.TILT) {
			text = "tilt";
		} else if (controlType == Game.BOTH) {
			text = "both";
		}
		addLabel(screens[OPTIONS], "controlsLabel", text, 220, 350, Align.center);
		
		smallButtonStyle =
        	new Button.ButtonStyle(
        	new NinePatchDrawable(new NinePatch(checkboxRegion)),
        	null, null);
		Button soundsButton = new Button(smallButtonStyle);
		soundsButton.setName("sounds");
		soundsButton.setPosition(170, 267);
		soundsButton.addListener(clickListener);
		screens[OPTIONS].addActor(soundsButton);

		// The check images stay in the tree, and on or off is shown through alpha. A saved off
		// state is applied as an instant fade-out so that later toggles can fade back in.
		Image checkImage = addImage(screens[OPTIONS], "soundsCheck", checkRegion, 175, 277);
		if (!isSoundsOn) {
			checkImage.addAction(Actions.fadeOut(0));
		}

		Button musicButton = new Button(smallButtonStyle);
		musicButton.setName("music");
		musicButton.setPosition(170, 207);
		musicButton.addListener(clickListener);
		screens[OPTIONS].addActor(musicButton);

		checkImage = addImage(screens[OPTIONS], "musicCheck", checkRegion, 175, 217);
		if (!isMusicOn) {
			checkImage.addAction(Actions.fadeOut(0));
		}
		
		addButton(screens[INSTRUCTIONS], this, "main menu", 40);
		addLabel(screens[INSTRUCTIONS], "", "< INSTRUCTIONS >", 160, 440, Align.center);
		addImage(screens[INSTRUCTIONS], "", atlas.findRegion("instructions-player"), 160, 370);
		addImage(screens[INSTRUCTIONS], "", atlas.findRegion("instructions-phone"), 10, 280);
		addImage(screens[INSTRUCTIONS], "", atlas.findRegion("instructions-boxes"), 20, 180);
		
		addLabel(screens[SCORES], "", "< HIGH SCORES >", 160, 420, Align.center);
		addButton(screens[SCORES], this, "global scores", 120);
		addButton(screens[SCORES], this, "main menu", 40);
		
		addLabel(screens[GLOBAL_SCORES], "", "< GLOBAL SCORES >", 160, 420, Align.center);
		addButton(screens[GLOBAL_SCORES], this, "main menu", 40);

		addLabel(screens[GAMEOVER], "", "< GAME OVER! >", 160, 440, Align.center);
		addLabel(screens[GAMEOVER], "", "You fell past", 160, 390, Align.center);
		addLabel(screens[GAMEOVER], "scoreLabel", "0", 160, 350, Align.center);
		addLabel(screens[GAMEOVER], "platformsLabel", "platforms!", 160, 310, Align.center);

		submitButton = addButton(screens[GAMEOVER], this, "submit score", 200);
		addButton(screens[GAMEOVER], this, "new game", 120);
		addButton(screens[GAMEOVER], this, "main menu", 40);

		TextureRegion recordRegion = atlas.findRegion("record");
		recordImage = addImage(screens[GAMEOVER], "", recordRegion, 205, 305);
		recordImage.setRotation(-25);
		// Origin at the centre makes the tilt and the scale-down animation pivot around the middle
		// of the image.
		recordImage.setOriginX(recordRegion.getRegionWidth()/2);
		recordImage.setOriginY(recordRegion.getRegionHeight()/2);
		
		// Starts off-screen at x -100; setState slides it 110 to the right, to x 10, when a record
		// is shown.
		arrowImage = addImage(screens[GAMEOVER], "", atlas.findRegion("record-arrow"), -100, 210);
		submittingAnim = addLabel(screens[GAMEOVER], "", "Submitting...", 160, 241, Align.center);
		
		addImage(screens[CREDITS], "", logoRegion, 25, 380);
		addLabel(screens[CREDITS], "", "< CREDITS >", 160, 380, Align.center);
		addButton(screens[CREDITS], this, "main menu", 40);
		
		// state starts as NONE and currentScreen as null, so this only slides the main screen in,
		// with nothing to slide out.
		setState(MAIN);
		recordSound = Gdx.audio.newSound(Gdx.files.internal("data/record.wav"));
		buttonSound = Gdx.audio.newSound(Gdx.files.internal("data/button.wav"));
		clickSound = Gdx.audio.newSound(Gdx.files.internal("data/click.wav"));
	}
	
	/**
	 * Buttons are centred horizontally at x 49. The label is centred at (111, 41) relative to the
	 * button, and its text is also the button's name, so changing the text changes what click
	 * matches.
	 */
	private Button addButton(Group screen, Menu listener, String text, float y) {
		Button button = new Button(buttonStyle);
		button.setName(text);
		button.setX(49);
		button.setY(y);
		button.addListener(clickListener);
		screen.addActor(button);
		addLabel(button, "", text, 111, 41, Align.center);
		return button;
	}
	
	/**
	 * x is an anchor, not the left edge: Align.center subtracts half the text width and
	 * Align.right subtracts the full width. For example, a 100-wide text centred at 160 starts at
	 * x 110. y is treated as the top of the text.
	 */
	private Label addLabel(Group screen, String name, String text, float x, float y, int align) {
		Label label = new Label(text, new Label.LabelStyle(font, Color.WHITE));
		label.setName(name);
		GlyphLayout textBounds = new GlyphLayout(font, text);
		float offsetX = 0;
		if (align == Align.center) {
			offsetX = textBounds.width/2;
		} else if (align == Align.right) {
			offsetX = textBounds.width;
		}
		label.setX(x - offsetX);
		label.setY(y - textBounds.height);
		label.setOriginX(100);
		// Labels let touches through to the buttons under them.
		label.setTouchable(Touchable.disabled);
		screen.addActor(label);
		return label;
	}
	
	private Image addImage(Group screen, String name, TextureRegion region, float x, float y) {
		Image image = new Image(new TextureRegionDrawable(region), Scaling.none, 0);
		image.setName(name);
		image.setX(x);
		image.setY(y);
		image.setTouchable(Touchable.disabled);
		screen.addActor(image);
		return image;
	}
	
	public void setScore(int score) {
		// Compared against the old best before inserting, so a tie with the best is not a record.
		isRecord = (score > highScores[0]);
		// Inserts into the first slot holding a smaller score, shifts the lower entries down and
		// drops the last one. For example, [50,40,30,20,10] with 35 becomes [50,40,35,30,20]. A
		// score that is not greater than the lowest entry is not stored.
		for (int i=0; i<highScores.length; i++) {
			if (score > highScores[i]) {
				for (int j=highScores.length-1; j>i; j--) {
					highScores[j] = highScores[j-1];
				}
				highScores[i] = score;
				break;
			}
		}
		String scoreText = Integer.toString(score);
		GlyphLayout textBounds = new GlyphLayout(font, scoreText);
		Label scoreLabel = stage.getRoot().findActor("scoreLabel");
		// Re-centres the label at x 160 for the new text width, because addLabel's centring
		// applied only to the initial "0".
		scoreLabel.setX(160-textBounds.width/2);
		scoreLabel.setText(scoreText);
	}
	
    public void setState(int state) {
    	// Setting the same state again does nothing, so an animation already running is not
    	// restarted.
    	if (this.state != state) {
    		this.state = state;
    		
    		if (this.state == NONE) {
    	    	// Leaving for gameplay moves the screen back above the top at once, with no
    	    	// animation.
    	    	currentScreen.clearActions();
    			currentScreen.setY(480+offsetY*2);
    			currentScreen = null;
    		} else {
    			if (currentScreen != null) {
    		    	currentScreen.clearActions();
        			// The old screen slides below the bottom over one second and is then hidden;
        			// the new one is reset above the top and slides down to offsetY.
        			currentScreen.addAction(Actions.sequence(Actions.moveTo(0, -480-offsetY*2, 1, new Interpolation.SwingOut(0.75f)), Actions.hide()));
    			}
    	    	currentScreen = screens[state];
    			currentScreen.clearActions();
    	    	currentScreen.setVisible(true);
    	    	currentScreen.setY(480+offsetY*2);
    	    	currentScreen.addAction(Actions.moveTo(0, offsetY, 1, new Interpolation.SwingOut(0.75f)));
    	    	
    	    	if (state == GAMEOVER) {
    	    		isScoreSubmitted = false;
    	    		globalRank = -1;
    	    		// Game-over visuals are reset each time they are entered: record image
    	    		// transparent, arrow off-screen, and submit button shown only for a record.
    	    		recordImage.getColor().a = 0;
    	    		arrowImage.setX(-100);
    	    		submitButton.setVisible(isRecord);
    	    		submittingAnim.setVisible(false);
    	    		
        			if (isRecord) {
        				submitButton.setTouchable(Touchable.enabled);
        	    		recordImage.setScale(20);
        	            recordImage.clearActions();
        	            // After a one-second delay, the record image fades in while shrinking from
        	            // scale 20 to 1, then plays the record sound. The arrow starts at 1.75
        	            // seconds, so it arrives after the stamp.
        	            recordImage.addAction(Actions.sequence(Actions.delay(1f, Actions.parallel(Actions.fadeIn(0.2f), Actions.scaleTo(1, 1, 0.5f, new Interpolation.SwingOut(0.5f)))),
        	            		Actions.run(new Runnable() {
            	            	@Override
            	            	public void run() {
            	            		if (isSoundsOn)
            	            			recordSound.play();
            	                }
            	            })));
        	            arrowImage.addAction(Actions.delay(1.75f, Actions.moveBy(110, 0, .3f, new Interpolation.SwingOut(0.75f))));
        			}
    	    	}
    		}
    	}
    }
    
    public void dispose() {
    	// Settings, the player name and the high scores reach storage only here; flush commits
    	// them before the stage and sounds are released.
    	prefs.putBoolean("sounds", isSoundsOn);
    	prefs.putBoolean("music", isMusicOn);
    	prefs.putInteger("controls", controlType);
    	prefs.putString("name", name);
    	for (int i=0; i<highScores.length; i++) {
    		prefs.putInteger("highScores"+i, highScores[i]);
    	}
    	
    	prefs.flush();
    	
    	stage.dispose();
    	recordSound.dispose();
    	buttonSound.dispose();
    	clickSound.dispose();
    }
	
    public void update(float dt) {

		stage.act(dt);
	}
	
    public void render() {
		
		// stage.draw begins and ends the batch itself, so the batch is reopened afterwards for the
		// text.
		stage.draw();
		
		Batch batch = stage.getBatch();
		
		batch.begin();
		// y follows the current screen's slide, so the text moves with it; offsetY is used when no
		// screen is set.
		float y = offsetY;
		if (currentScreen != null)
			y = currentScreen.getY();

		if (state == MAIN) {
			// Font scale is shared state on the font data, so every branch sets it before drawing.
			smallFont.getData().setScale(0.5f);
			smallFont.draw(batch,
					"Sam Rivers 2014",
					0, 15, 315, Align.right, true);
		} else if (state == INSTRUCTIONS) {
			smallFont.getData().setScale(1);
			smallFont.draw(batch,
					"touch and/or tilt your phone to move",
					145, 360+y, 170, Align.center, true);
			smallFont.draw(batch,
					"avoid falling offscreen or into spikes",
					20, 170+y, 280, Align.center, true);
		} else if (state == CREDITS) {
			smallFont.getData().setScale(1);
			smallFont.draw(batch, creditsText,
					20, 340+y, 280, Align.center, true);
		} else if (state == SCORES) {
			font.setColor(Color.WHITE);
			font.getData().setScale(1);

			for (int i=0; i<highScores.length; i++) {
				// Scale drops by 0.1 per row and is clamped at 0.75, giving 1, 0.9, 0.8, 0.75 and
				// 0.75 for the five rows, which are spaced 35 apart.
				float scale = 1-i*0.1f;
				if (scale < 0.75f) scale = 0.75f;
				font.getData().setScale(scale);
				font.draw(
						batch,
						highScores[i] + " platforms",
						20, 380-i*35+y, 280, Align.center, true);
			}
			font.getData().setScale(1);
		} else if (state == GLOBAL_SCORES) {
			if (isScoresLoaded) {
				for (int i=0; i<globalScores.length; i++) {
					if (globalScoreNames[i] != null) {
						smallFont.getData().setScale(1);
						smallFont.draw(
								batch,
								Integer.toString(i+1)+".",
								40, 380-i*25+y, 240, Align.left, true);
						smallFont.draw(
								batch,
								globalScores[i]+"",
								40, 380-i*25+y, 240, Align.right, true);

						// Width is measured at scale 1, which was set just above. Names wider than
						// 150 shrink to fit, so a 300-wide name gets scale 0.5 and drops by
						// (1-0.5)*10 = 5 to line up with its row. A zero width keeps scale 1.
						int width = (int)new GlyphLayout(smallFont, globalScoreNames[i]).width;
						float scale = 1;
						if (width != 0) {
							scale = 150f/width;
						}
						if (scale > 1) {
							scale = 1;
						}
						smallFont.getData().setScale(scale);
						smallFont.draw(
								batch,
								globalScoreNames[i],
								80, 380-i*25-(1-scale)*10+y, 200, Align.left, true);
					}
				}
			} else {
				smallFont.getData().setScale(1);
				// No score request is made on WebGL, so the unavailable text stays there, as it
				// does after a failed request.
				if (Gdx.app.getType() != Application.ApplicationType.WebGL && !isScoresFailed) {
					smallFont.draw(
							batch,
							"Loading online scores...",
							20, 380+y, 280, Align.center, true);
				} else {
					smallFont.draw(
							batch,
							"Scores unavailable",
							20, 380+y, 280, Align.center, true);
				}
			}

		} else if (state == GAMEOVER) { 
			// Nothing is shown until the submit thread sets isScoreSubmitted. A rank still at -1
			// after that means the response gave no number.
			if (isRecord && isScoreSubmitted) {
				smallFont.getData().setScale(1);
				if (globalRank != -1) {
					smallFont.draw(
							batch,
							"You rank #"+globalRank+" globally!",
							20, 241+y, 280, Align.center, true);
				} else {
					smallFont.draw(
							batch,
							"Sorry, error submitting score ):",
							20, 261+y, 280, Align.center, true);
				}
			}
		}
		batch.end();
	}
    
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	
	@Override
	public boolean keyUp(int keycode) {
		// game.state: 0 = running, 1 = paused
		if (keycode == Input.Keys.MENU) {
			// MENU toggles between play and pause without leaving the game.
			if (game.state == Game.PLAY) {
				game.state = Game.PAUSED;
				setState(PAUSED);
			} else if (game.state == Game.PAUSED) {
				game.state = Game.PLAY;
				setState(NONE);
			}
		} else if (keycode == Input.Keys.BACK) {
			// BACK pauses during play, abandons a paused game to the main menu, returns any other
			// menu screen to MAIN, and exits from MAIN.
			if (game.state == Game.PLAY) {
				game.state = Game.PAUSED;
				setState(PAUSED);
			} else if (game.state == Game.PAUSED) {
				game.state = Game.IDLE;
				setState(Menu.MAIN);
			} else {
				if (state == MAIN) {
					Gdx.app.exit();
				} else if (state != NONE) {
					setState(Menu.MAIN);
				}
			}
		}
		// Key events are always reported as unhandled.
		return false;
	}
	
	@Override
	public boolean keyTyped(char character) {
		return false;
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only touch down and up reach the stage, which is enough for ClickListener clicks; drags
		// are not forwarded.
		return stage.touchDown(x, y, pointer, button);
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return stage.touchUp(x, y, pointer, button);
	}
	
	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}
	
	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
	
	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
	
	public void click(Actor button, float x, float y) {
		// Clicks are ignored while no menu is shown, during play.
		if (state != NONE) {

			if (button.getName() == "main menu") {
				setState(Menu.MAIN);
				// Leaving a paused game through the menu drops it to IDLE, so MENU and BACK no
				// longer treat it as paused.
				if (game.state == Game.PAUSED) {
					game.state = Game.IDLE;
				}
			} else if (button.getName() == "play" || button.getName() == "new game") {
				// The menu is hidden before game.newGame is called.
				setState(NONE);
				game.newGame();
			} else if (button.getName() == "options") {
				setState(Menu.OPTIONS);
			} else if (button.getName() == "instructions") {
				setState(Menu.INSTRUCTIONS);
			} else if (button.getName() == "high scores") {
				setState(Menu.SCORES);
			} else if (button.getName() == "resume") {
				game.state = Game.PLAY;
				setState(NONE);
			} else if (button.getName() == "credits") {
				setState(Menu.CREDITS);
			} else if (button.getName() == "global scores") {
				setState(Menu.GLOBAL_SCORES);
				// Reset before the thread starts so render shows the loading text until the
				// response arrives or the request fails.
				isScoresLoaded = false;
				isScoresFailed = false;
				if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							BufferedReader rd = null;
							try {
								Gdx.app.log("test", "Asdf");
								String urlString = "http://scores.example/falling/listscores.html";
								URL url = new URL(urlString);
								URLConnection conn = url.openConnection();

								rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
								String scoreString;
								String line;
								int i=0;
								int score;
								// response lines alternate: score, then name
								while ((scoreString = rd.readLine()) != null) {
									score = Integer.parseInt(scoreString);
									if ((line = rd.readLine()) == null) {
										break;
									}
							        globalScores[i] = score;
							        globalScoreNames[i] = line;
							        i++;
								}
								rd.close();
								isScoresLoaded = true;
							} catch (Exception e) {
								isScoresLoaded = false;
								isScoresFailed = true;
							} finally {
								StreamUtils.closeQuietly(rd);
							}
						}
					}).start();
				}
			} else if (button.getName() == "submit score") {
				if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
					// Disabled while the text dialog is open to block a second dialog; canceled
					// turns it back on.
					submitButton.setTouchable(Touchable.disabled);
					Gdx.input.getTextInput(new Input.TextInputListener() {
						@Override
						public void input(String text) {
							// The entered name is also saved to preferences in dispose and becomes
							// the dialog default next time.
							name = text;
							submitButton.setVisible(false);
				    		arrowImage.setX(-100);
							submittingAnim.setVisible(true);
							new Thread(new Runnable() {
								@Override
								public void run() {
									BufferedReader rd = null;
									try {
										String urlString = "http://scores.example/falling/submitscore.html?";
										urlString += "name=" + URLEncoder.encode(name, "UTF-8");
										// The submit button appears only for a record, so
										// highScores[0] here is the score just achieved.
										urlString += "&score=" + URLEncoder.encode(Integer.toString(highScores[0]), "UTF-8");
										urlString += "&id=" + URLEncoder.encode(GameApplication.platformResolver.getUniqueID(), "UTF-8");
										urlString += "&phone=" + URLEncoder.encode(GameApplication.platformResolver.getDeviceName(), "UTF-8");
										URL url = new URL(urlString);
										URLConnection conn = url.openConnection();
										// Opening and closing the output stream with output
										// enabled sends the request as an HTTP POST with an empty
										// body before the response is read.
										conn.setDoOutput(true);

										OutputStream os = conn.getOutputStream();
										os.close();

										String line = null;
										rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
										if ((line = rd.readLine()) != null) {
											try {
												globalRank = Integer.parseInt(line);
											} catch (NumberFormatException e) { }
										}
										rd.close();
									} catch (Exception e) {
									} finally {
										StreamUtils.closeQuietly(rd);
									}
									// These run after any failure too, so render always switches
									// from the submitting text to either a rank or the error
									// message.
									submittingAnim.setVisible(false);
									isScoreSubmitted = true;
								}
							}).start();
						}

						@Override
						public void canceled() {
							submitButton.setTouchable(Touchable.enabled);
						}
					}, "Submit your name!", name, "");
				}
			} else if (button.getName() == "sounds") {
				isSoundsOn = !isSoundsOn;
				Actor check = stage.getRoot().findActor("soundsCheck");
				if (isSoundsOn) {
					check.addAction(Actions.fadeIn(0.1f));
				} else {
					check.addAction(Actions.fadeOut(0.1f));
				}
			} else if (button.getName() == "music") {
				isMusicOn = !isMusicOn;
				Actor check = stage.getRoot().findActor("musicCheck");
				if (isMusicOn) {
					check.addAction(Actions.fadeIn(0.1f));
					// Music starts and stops at once; the sounds flag is checked only when a sound
					// is about to play.
					game.bgMusic.play();
				} else {
					check.addAction(Actions.fadeOut(0.1f));
					game.bgMusic.stop();
				}
			} else if (button.getName() == "controls") {
				// Cycles through 0, 1 and 2, then re-centres the label at x 220 for the new text
				// width.
				controlType = (controlType + 1) % 3;
				String text = "touch";
				if (controlType == Game.TILT) {
					text = "tilt";
				} else if (controlType == Game.BOTH) {
					text = "both";
				}
				Label label = stage.getRoot().findActor("controlsLabel");
				label.setText(text);
				label.setX(220-new GlyphLayout(font, label.getText()).width/2);
			}
			// Option toggles play the click sound and all other buttons play the button sound, at
			// half volume, after the action has run.
			if (isSoundsOn) {
				if (button.getName() == "sounds" || button.getName() == "music" || button.getName() == "controls") {
					clickSound.play(0.5f);
				} else {
					buttonSound.play(0.5f);
				}
			}
		}
	}
}
