/*
 * Runs a libGDX live wallpaper that shows a cloth flag, simulated by the native JNICloth solver,
 * in front of a flat or half-cylinder background, with optional particle effects and a text
 * overlay. render() is the frame loop. For the first second after create or resume it only draws a
 * version label. It then builds the scene once through initScene and on every frame calls
 * updateWind, which turns input and ambient gusts into solver forces, steps the solver and copies
 * the cloth into a mesh. Draw passes follow, each skipped when its power-save slot is active.
 * Gesture, accelerometer and wallpaper-offset callbacks only write shared fields such as swayX,
 * panTarget and the pending switch counters, and the render thread acts on them on the next frame.
 * resize and resume dispose the GL objects so they are rebuilt at the new size or with new
 * settings.
 */
package app.braveto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelrolix.iran_free.BGService;
import com.pelrolix.iran_free.BOService;
import com.pelrolix.iran_free.LWPService2;
import com.pelrolix.iran_free.Settings;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.ndk.cloth.JNICloth;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LiveBraveTo implements ApplicationListener, AndroidWallpaperListener {

    /**
     * Portrait z wind factor. It is multiplied by windScale (0.01 in portrait), so forceIn 10
     * gives -10 here and a z force of -0.1. render() sets it to -150 when clothState 1 releases
     * the cloth.
     */
    public static float windDirection = -0.1f;
    /**
     * Cloth size last passed to JNICloth.init; resize compares it with the current
     * clothWidth/clothHeight to decide whether to rebuild.
     */
    public static float lastClothWidth = 0;
    public static float lastClothHeight = 0;
    /**
     * User-driven wind from flings and shakes. updateWind turns it into solver force and, once 1 s
     * has passed since the last fling or shake, moves each component 0.01 toward zero per frame.
     */
    public static float swayX = 0f;
    public static float swayY = 0f;
    /**
     * Toggled by double tap or a second finger. While true, updateWind starts no ambient gusts.
     * Showing the wallpaper clears it.
     */
    public static boolean mirrored = false;
    /**
     * Polled by render(), which calls captureScreen after the frame is drawn; captureScreen clears
     * it whether or not saving succeeds, so a failure is not retried every frame.
     */
    public static boolean captureRequested = false;
    /**
     * Any value above 0 is handled once at the end of render() and then reset to 0.
     */
    public static int clothState = 0; // 1: release the cloth, other: re-init the cloth

    /**
     * Set by previewStateChange. In preview a horizontal fling pans even while launcher offsets
     * are active, and resume leaves LWPService2.prefsChanged set.
     */
    private boolean previewMode;
    private Context context;
    /**
     * Optional receiver for the document-save intent built by captureScreen; initScene calls its
     * release() once the scene is ready.
     */
    private IntentHandler flagSaver;

    private SpriteBatch batch;
    /**
     * Copy of the sprite batch's initial screen projection. drawParticles rewrites the batch
     * projection in place with setToOrtho2D, so the label and quote overlay reload this copy
     * before drawing.
     */
    private Matrix4 orthoMatrix;

    /**
     * 90 degree perspective camera placed at z=10 by updateViewport; its combined matrix is loaded
     * into the fixed-function pipeline by drawBackground and drawCloth.
     */
    PerspectiveCamera camera;

    private Mesh backgroundMesh;
    private float[] backgroundPositions;      // populated by buildPanoramaMesh
    private float[] backgroundNormals;
    private float[] backgroundTexCoords;
    private float[] backgroundVertices;
    private short[] backgroundIndices;

    /**
     * Cloth buffers sized in setupCloth for a flagWidth x flagHeight grid. Positions and normals
     * (3 floats per vertex) are refilled by the native solver each frame, texture coordinates (2
     * per vertex) stay fixed, and clothVertices interleaves them as 8 floats per vertex.
     */
    private Mesh clothMesh;
    private Texture clothTexture;
    private float[] clothPositions;
    private float[] clothNormals;
    private float[] texCoords;
    private float[] clothVertices;
    private short[] clothIndices;

    /**
     * Current ambient wind, kept across frames so that a gust can decay by 0.01 per frame instead
     * of stopping at once.
     */
    private float windX = 0;
    private float windY = 0;
    private float windZ = 0;

    /**
     * nearWidth/nearHeight are the visible extent at distance 10 from the camera, which is the
     * plane z=0 where the cloth is placed; clothWidth/clothHeight are the cloth size in the same
     * world units.
     */
    private float nearWidth;
    public float clothWidth = 15;
    private float nearHeight;
    public float clothHeight = 10;

    /**
     * One loaded effect per entry of Settings.effectNames, in the same order. selectedEffect is
     * the index whose name matched Settings.effectName when the effects were loaded.
     */
    private ParticleEffect[] effects;
    private int selectedEffect;

    private BitmapFont font;
    /**
     * True while the launcher reports paged offsets (xOffsetStep > 0); panning then follows the
     * offsets and horizontal flings only pan in preview mode.
     */
    boolean offsetActive;
    /**
     * Visible extent at distance 20, the plane z=-10 where the flat background sits. farHeight >
     * farWidth is used throughout as the portrait test. quadWidth/quadHeight size the background
     * mesh.
     */
    private float farWidth;
    private float farHeight;
    public float quadWidth = 41;
    public float quadHeight = 41;

    private Texture backgroundTexture;
    private float panPosition = .5f; // panning ratio, 0=left, 1=right

    private int screenWidth;
    private int screenHeight;
    private Matrix4 projectionMatrix = new Matrix4();
    private Matrix4 tempMatrix = new Matrix4();

    /**
     * Reset by create and resume; render() shows only the version label until 1000 ms after this
     * time.
     */
    private long startTime;
    /**
     * While false, the next render() after the label period calls initScene.
     */
    boolean initialized = false;
    /**
     * Gates the background and cloth texture loads.
     */
    private boolean keyValid;
    /**
     * Pan position the user asked for, kept in [0,1]; stepPan moves panPosition toward it at a
     * fixed rate.
     */
    float panTarget = .5f;
    /**
     * Set by setActive. When false, resume disposes all scene assets so the scene is rebuilt.
     */
    public boolean engineVisible;
    /**
     * Loaded in create from three sound files: indices 0 and 1 are picked at random for fireworks,
     * index 2 is played by captureScreen.
     */
    Sound[] sounds = new Sound[3];

    /**
     * Texture of the current quote line. quoteReady is volatile because a worker thread sets it
     * and the render thread reads it. quoteThread stays non-null while a render is running or
     * done, so only one worker starts per line.
     */
    private Texture quoteTexture;
    volatile boolean quoteReady = false;
    Thread quoteThread = null;
    /**
     * Static because the static renderQuote reads and advances them from the worker thread:
     * currentLine is the next layout line to draw and totalLines the line count of the last
     * layout.
     */
    static int currentLine, totalLines;
    private int frameStep;
    private int frameOffset;
    private int[] sequenceTargets = new int[16]; // sequence counts for quote lines
    /**
     * Counts finished display periods. When it reaches sequenceTargets[sequenceIndex],
     * drawQuoteOverlay forces the texture to reload and moves to the next target.
     */
    private int sequenceCounter;
    private int sequenceIndex, sequenceLength;
    /**
     * Time the current quote display period began; 0 means a newly rendered image waits to be
     * loaded.
     */
    private long quoteStartTime;

    /**
     * Switch direction, +1 or -1, set by flings on the input thread. updateWind applies it at the
     * start of the next frame on the render thread, where textures may be created, and the switch
     * methods reset it to 0.
     */
    int pendingBgSwitch, pendingEffectSwitch;
    /**
     * gustPending is rolled by rollGust and starts ambient gusts. While gustActive is true, the
     * interactive branch of updateWind applies a fixed small wind; setupCloth clears it.
     */
    private boolean gustPending, gustActive;
    private long lastGustTime;
    /**
     * Time of the last accepted fling or shake. Sway decay and new shakes both wait 1000 ms after
     * it.
     */
    private long lastFlingTime;
    /**
     * Set by double tap; updateWind zeroes the sway on the next frame and clears it.
     */
    private boolean swayReset;

    private GestureDetector gestureDetector;
    private SensorManager sensorManager;
    /**
     * Magnitudes of the acceleration vector in the latest and previous sample, and a smoothed sum
     * of their differences. They start at standard gravity, so a device at rest gives a first
     * delta near zero instead of a false shake.
     */
    private float accelCurrent;
    private float accelPrevious;
    private float accelSmoothed;

    /**
     * Gesture callbacks fed by onTouch. They only update fields and start services; all GL work is
     * left to the render thread.
     */
    private class TouchHandler extends GestureDetector.SimpleOnGestureListener {
        /**
         * Double tap starts BGService when music is on; otherwise, if wind control is enabled, it
         * toggles mirrored. With finger control it also asks updateWind to zero the sway.
         */
        @Override
        public boolean onDoubleTap(
                MotionEvent e
        ) {
            Settings.logDebug("TAP finger=" + e.getPointerCount());
            if (Settings.musicOn) {
                context.startService(new Intent(context, BGService.class));
            } else if (Settings.windCtrlEnabled) {
                mirrored = !mirrored;
            }
            if (Settings.fingerEnabled) {
                swayReset = true;
            }
            return true;
        }


        @Override
        public boolean onFling(
                MotionEvent e1,
                MotionEvent e2,
                float velocityX,
                float velocityY
        ) {
            // A fling is treated as horizontal when its x speed is larger. For example, velocityX
            // -1200 and velocityY 300 lowers panTarget by scrollFactor and sets
            // pendingEffectSwitch to -1; a mainly vertical fling only requests a background
            // switch.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (!offsetActive || previewMode)
                    adjustPanTarget(velocityX);
                if (Settings.changeEffectEnabled)
                    pendingEffectSwitch = velocityX > 0 ? 1 : -1;
            } else {
                if (Settings.changeBackgroundEnabled)
                    pendingBgSwitch = velocityY > 0 ? 1 : -1;
            }
            if (Settings.fingerEnabled) {
                // Fling speed becomes sway at 3000 px/s per unit, so 1500 px/s gives 0.5. swayX is
                // replaced only by a value further in the flag's direction (larger when flagFlip
                // is 0, smaller when 1), so a weak fling does not cut a stronger sway; swayY is
                // always replaced.
                float swayFromFlingX = velocityX / 3000f;
                float swayFromFlingY = velocityY / 3000f;
                if ((swayFromFlingX > swayX && Settings.flagFlip == 0)
                || (swayFromFlingX < swayX && Settings.flagFlip == 1)
                ) {
                    swayX = swayFromFlingX;
                }
                swayY = swayFromFlingY;
                // Delays sway decay and blocks shake input for the next second.
                lastFlingTime = System.currentTimeMillis();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(
                MotionEvent e
        ) {
            Settings.logDebug("Singer TAP finger=" + e.getPointerCount());
            // Returning false leaves single taps unconsumed.
            return false;
        }

        @Override
        public boolean onScroll(
                MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY
        ) {
            // Only vertical scrolls move the flag. distanceY is scaled so that a full screen
            // height moves heightOffset by 12.5, e.g. 64 px on a 1600 px screen adds 0.5. Bounds
            // are checked before adding, so heightOffset stays near [-5, 20] but one step can end
            // slightly past either bound. Returning true consumes the scroll.
            if (Settings.raiseEnabled) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    return false;
                } else {
                    // vertical scroll -> flag rise/down
                    float dist = (distanceY / (float) screenHeight * 25) / 2;
                    if (dist < 0 && Settings.heightOffset > -5) {
                        Settings.heightOffset += dist;
                        return true;
                    } else if (dist > 0 && Settings.heightOffset < 20) {
                        Settings.heightOffset += dist;
                        return true;
                    } else {
                        return false;
                    }
                }
            }
            return false;
        }
    }

    /**************  初始化设置 *****************/
    public LiveBraveTo(Context context) {
        // Registers for accelerometer updates only when shake control is on; onVisibilityChanged
        // re-registers and unregisters as the wallpaper is shown and hidden.
        Settings.logDebug("-------- LiveWallpaperApp() -----------");
        this.context = context;
        gestureDetector = new GestureDetector(context, new TouchHandler());
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (Settings.shakeEnabled && sensorManager != null) {
            sensorManager.registerListener(
                    accelListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        accelSmoothed = 0f;
        accelCurrent = SensorManager.GRAVITY_EARTH;
        accelPrevious = SensorManager.GRAVITY_EARTH;
    }

    public LiveBraveTo(Context context, IntentHandler flagSaver) {
        this(context);
        // Keeps the receiver used for capture saving and for release once the scene is ready.
        this.flagSaver = flagSaver;
    }

    private void initScene() {
        updateViewport();
        setupLighting();
        if (Settings.effectNames != null && Settings.effectNames.length > 0) {
            loadParticleEffects();
        }
        loadBackgroundTexture();
        setupCloth(true);
        quoteReady = false;
        quoteThread = null;
        totalLines = 0;
        currentLine = 0;
        initialized = true;
        if (flagSaver != null) flagSaver.release();

        // Portrait uses the configured inward force as the z wind factor, landscape a fixed -0.1.
        if (screenHeight > screenWidth)
            windDirection = -Settings.forceIn;
        else
            windDirection = -0.1f;
    }

    /**************************** END 初始化设置 ********************************/

    // Returns false when the key is one of the protected keys
    public static boolean isFreeKey(String key) {
        // Linear scan of protectedKeys(). A null key matches none of them, so it counts as free.
        for (String protectedKey : protectedKeys()) {
            if (protectedKey.equals(key)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isPremium(Context context) {
        return false;
    }

    /**************************** Shake listener ********************************/

    private final SensorEventListener accelListener = new SensorEventListener() {
        // Accuracy changes are ignored.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            accelPrevious = accelCurrent;
            // accelSmoothed decays by 10% per sample and adds the change in magnitude, so a jolt
            // from 9.8 to 14.8 adds 5 and its effect fades over later samples. Its absolute value
            // is passed on as the shake strength.
            accelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = accelCurrent - accelPrevious;
            accelSmoothed = accelSmoothed * 0.9f + delta;
            onAcceleration(Math.abs(accelSmoothed));
        }
    };

    /** 摇晃力赋予旗子晃动效果 */
    public void onAcceleration(float accel) {
        // Shakes weaker than 2 are ignored. A shake only takes effect once 1 s has passed since
        // the last fling or shake; it sets swayX to accel/4, so a strength of 6 gives 1.5, and
        // clears swayY.
        if (accel < 2) return;
        if (!Settings.shakeEnabled) return;
        if (System.currentTimeMillis() - lastFlingTime > 1000) {
            swayX = Math.abs(accel / 4f);
            swayY = 0;
            lastFlingTime = System.currentTimeMillis();
        }
    }
    /**************************** END Shake listener ********************************/

    /**************************** Touch listener ********************************/
    public void onTouch(
            MotionEvent event
    ) {
        // A secondary pointer going down: this reacts to a second finger
        // touching while the first is held. The event still goes on to the gesture detector.
        if (event.getPointerCount() > 1 && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (Settings.musicOn) {
                context.startService(new Intent(context, BGService.class));
            } else if (Settings.windCtrlEnabled2) {
                mirrored = !mirrored;
            }
        }

        // Every event, including the multi-finger ones handled above, still reaches the gesture
        // detector, which recognises taps, flings and scrolls.
        gestureDetector.onTouchEvent(event);
    }

    /**************************** END Touch listener ********************************/

    public void onVisibilityChanged(boolean visible) {
        // Hiding stops both services and the accelerometer updates. Showing restarts BOService
        // when blowing is enabled, re-registers the shake listener and clears mirrored, so the
        // wallpaper always reappears unmirrored.
        if (!visible) {
            context.stopService(new Intent(context, BGService.class));
            context.stopService(new Intent(context, BOService.class));
            if (sensorManager != null) {
                sensorManager.unregisterListener(accelListener);
            }
        } else {
            if (Settings.blowEnabled) {
                context.startService(new Intent(context, BOService.class));
            }
            if (sensorManager != null && Settings.shakeEnabled) {
                sensorManager.registerListener(accelListener,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
            mirrored = false;
        }
    }
	
	/**
	 * Each load disposes the previous effects first. Portrait screens load effect.txt and
	 * landscape screens effectland.txt from bgeffect/<name>, with images taken from the same
	 * folder. Every effect is centred on the screen and set to complete instead of looping. If no
	 * name matches Settings.effectName, scaledEffect stays 0 and selectedEffect keeps its old
	 * value.
	 */
	private void loadParticleEffects() {
		if (Settings.effectNames != null && Settings.effectNames.length > 0) {
			if (effects != null) {
				for (int ix = 0; ix < effects.length; ix++)
					effects[ix].dispose();
			}
			effects = new ParticleEffect[Settings.effectNames.length];
			int scaledEffect = 0;
			for (int ix = 0; ix < effects.length; ix++) {
				effects[ix] = new ParticleEffect();
				if (farHeight > farWidth) {
					effects[ix].load(Gdx.files.internal("bgeffect/" + Settings.effectNames[ix]
									+ "/effect.txt"),
									 Gdx.files.internal("bgeffect/" + Settings.effectNames[ix]));
						} else {
					effects[ix].load(Gdx.files.internal("bgeffect/" + Settings.effectNames[ix]
									+ "/effectland.txt"),
									 Gdx.files.internal("bgeffect/" + Settings.effectNames[ix]));
						}
				effects[ix].setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
				effects[ix].allowCompletion();
				if (Settings.effectNames[ix].equals(Settings.effectName)) {
					selectedEffect = ix;
					Settings.logDebug("Selected PE=" + Settings.effectName + "/" + selectedEffect);
					scaledEffect = ix;
				}
			}

			// Scale particle emitter values by effectCount multiplier
			if (Settings.effectName.indexOf("Firework") < 0) {
				// Non-firework effects get particle counts and emission multiplied by effectCount
				// (for example max 50 with count 3 becomes 150) and are started here; fireworks
				// are started later by drawParticles.
				for (ParticleEmitter emitter : effects[scaledEffect].getEmitters()) {
					int maxParticles = emitter.getMaxParticleCount();
					int minParticles = emitter.getMinParticleCount();
					emitter.setMaxParticleCount(maxParticles * Settings.effectCount);
					emitter.setMinParticleCount(minParticles * Settings.effectCount);
					
					ParticleEmitter.ScaledNumericValue emissionValue = emitter.getEmission();
					float maxEmission = emissionValue.getHighMax();
					float minEmission = emissionValue.getHighMin();
					emissionValue.setHighMax(maxEmission * Settings.effectCount);
					emissionValue.setHighMin(minEmission * Settings.effectCount);
				}
				effects[scaledEffect].start();
			}
		}
	}

	/**
	 * Pins or frees the pole column of the cloth grid: column 0, or the last column when the flag
	 * is flipped. Vertices are numbered row * flagWidth + column, matching setupCloth. With
	 * pin4Corner and at least 12 rows only the top 5 and bottom 5 rows are pinned (rows 0-4 and
	 * 7-11 for 12 rows), exactly filling the 10-slot array; otherwise every row of the column is
	 * pinned.
	 */
	private void lockClothVertices(boolean lock) {
		int[] indices;
		int col = Settings.flagFlip == 1 ? Settings.flagWidth - 1 : 0;
		
		if (Settings.pin4Corner && Settings.flagHeight >= 12) {
			indices = new int[10];
			int idx = 0;
			for (int row = 0; row < Settings.flagHeight; row++) {
				if (row < 5 || row >= Settings.flagHeight - 5) {
					indices[idx++] = row * Settings.flagWidth + col;
				}
			}
		} else {
			indices = new int[Settings.flagHeight];
			for (int row = 0; row < Settings.flagHeight; row++)
				indices[row] = row * Settings.flagWidth + col;
		}
		
		if (lock) {
			JNICloth.lock(indices.length, indices);
		} else {
			JNICloth.unlock(indices.length, indices);
		}
	}
	
	/**
	 * Hex MD5 of the string's bytes in the default charset. OR-ing 0x100 keeps a leading zero,
	 * e.g. byte 0x0A gives "10a" and substring(1,3) gives "0a". The whole string is then reversed
	 * character by character. Returns null if MD5 is unavailable.
	 */
	public static String hashOf(String input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hashBytes = digest.digest(input.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < hashBytes.length; ++i) {
				sb.append(Integer.toHexString((hashBytes[i] & 0xFF) | 0x100).substring(1, 3));
			}
			return sb.reverse().toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return null;
	}
	
	private float[] buildClothVertices() {
		// The native solver fills positions and normals for every vertex; the loop interleaves
		// them with the fixed texture coordinates in Position, Normal, TexCoord order, which must
		// match the attribute order of clothMesh. The same array is reused every frame.
		JNICloth.fillpos(clothPositions);
		JNICloth.fillnor(clothNormals);
		
		int posIdx = 0, norIdx = 0, texIdx = 0;
		for (int i = 0; i < clothVertices.length; i += 8) {
			clothVertices[i] = clothPositions[posIdx++];
			clothVertices[i + 1] = clothPositions[posIdx++];
			clothVertices[i + 2] = clothPositions[posIdx++];
			
			clothVertices[i + 3] = clothNormals[norIdx++];
			clothVertices[i + 4] = clothNormals[norIdx++];
			clothVertices[i + 5] = clothNormals[norIdx++];
			
			clothVertices[i + 6] = texCoords[texIdx++];
			clothVertices[i + 7] = texCoords[texIdx++];
		}
		return clothVertices;
	}
	
	// Display version label overlay
	private void drawVersionLabel() {
		// The font is created on first use. The version name falls back to empty if the package
		// lookup fails. The header is centred horizontally at two thirds of the free height, e.g.
		// (1600 - 40) / 3 * 2 = 1040 on a 1600 px screen, and the second line is drawn two text
		// heights below it.
		if (font == null) {
			font = new BitmapFont(
				Gdx.files.internal("font/myfont.fnt"), 
				Gdx.files.internal("font/myfont_0.png"),
				false
			);
		}
		
		String versionInfo = "";
		try {
			versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		
		String headerText = "3D Flag ".concat(versionInfo);
		batch.setProjectionMatrix(orthoMatrix);
		batch.begin();
		font.setColor(1f, 1f, 1f, 1f);
		BitmapFont.TextBounds bounds = font.getBounds(headerText);
		int headerY = (int) ((Gdx.graphics.getHeight() - bounds.height) / 3f * 2f);
		font.draw(
			batch,
			headerText,
			(int) ((Gdx.graphics.getWidth() - bounds.width) / 2f),
			headerY
		);
		
		bounds = font.getBounds("Presented by Example Studio");
		font.draw(
			batch,
			"Presented by Example Studio",
			(int) ((Gdx.graphics.getWidth() - bounds.width) / 2f),
			(int) (headerY - bounds.height * 2f)
		);
		batch.end();
	}
	
	/**
	 * Lighting is disabled so the sprites are not shaded by the flag's light. Each colour row
	 * holds two RGB triples used as an emitter tint gradient; fireworks pick one of the first 9
	 * rows.
	 */
	private void drawParticles(GL10 gl) {
		// particle effect rendering
        gl.glDisable(GL10.GL_LIGHTING);
        float[][] colorMatrix = new float[][] { 
			{ 1, 0, 0, 0, 1, 0 }, { 1, 0, 0, 0, 0, 1 }, 
			{ 0, 1, 0, 1, 0, 0 }, { 0, 1, 0, 0, 0, 1 },
			{ 0, 0, 1, 1, 0, 0 }, { 0, 0, 1, 0, 1, 0 }, 
			{ 1, 1, 1, 1, 0, 0 }, { 1, 1, 1, 0, 1, 0 },
			{ 1, 1, 1, 0, 0, 1 }, { 1, 0, 0, 1, 1, 1 }, 
			{ 0, 1, 0, 1, 1, 1 }, { 0, 0, 1, 1, 1, 1 },
			{ 1, 1, 0, 1, 1, 1 }, { 1, 1, 1, 1, 1, 0 } 
		};
		
		// Firework: a finished burst restarts with probability effectCount/5 per frame, since
		// nextInt(5) returns 0 to 4 (count 2 gives 2 in 5). The batch uses a half-size projection,
		// so x in [0, w/2) covers the whole width and y in [h/4, h/2) the upper half of the
		// screen. A random sound from the first two plays only while BGService reports music
		// playing.
		if (Settings.effectName.indexOf("Firework") > 0) {
			// Firework - random colors, scattered positions
			if (effects[selectedEffect].isComplete() && Settings.effectCount > Settings.random.nextInt(5)) {
				for (ParticleEmitter emitter : effects[selectedEffect].getEmitters()) {
					emitter.getTint().setColors(colorMatrix[Settings.random.nextInt(9)]);
				}
				effects[selectedEffect].setPosition(
					Settings.random.nextInt(screenWidth / 2), 
					Settings.random.nextInt(screenHeight / 4) + (screenHeight / 4)
				);
				effects[selectedEffect].start();
				if (BGService.isPlaying()) {
					sounds[Settings.random.nextInt(2)].play();
				}
			}
			batch.getProjectionMatrix().setToOrtho2D(0, 0,
					screenWidth / 2, screenHeight / 2);
			float deltaTime = Gdx.graphics.getDeltaTime();
			batch.begin();
			batch.enableBlending();
			effects[selectedEffect].draw(batch, deltaTime);
		} else {
			if (farHeight > farWidth) {
				// Portrait - 480x800 area centered on screen
					int margin = (screenWidth - 480) / 2;
					// The projection maps a fixed 480x800 window centred on the screen. On
					// 1080x1920 the window spans x 300..780 and y 560..1360, whose centre (540,
					// 960) is where loadParticleEffects placed the effects, so they stay centred
					// while scaled to the screen. Every unfinished effect is drawn, so one that
					// was switched away from still runs to completion; draw errors are ignored.
					int topMargin = (screenHeight - 800) / 2;
					
					batch.getProjectionMatrix().setToOrtho2D(margin, topMargin, 480, 800);
					float deltaTime = Gdx.graphics.getDeltaTime();
					batch.begin();
					batch.enableBlending();
					for (int i = 0; i < effects.length; i++)
						if (!effects[i].isComplete()) {
							try {
								effects[i].draw(batch, deltaTime);
							} catch (Exception ex) {}
						}
			} else {
				// Landscape - 800x480 area centered on screen
					int leftOffset = (screenWidth - 800) / 2;
					// Same as the portrait case with an 800x480 window.
					int bottomOffset = (screenHeight - 480) / 2;
					
					batch.getProjectionMatrix().setToOrtho2D(leftOffset, bottomOffset, 800, 480);
					float deltaTime = Gdx.graphics.getDeltaTime();
					batch.begin();
					batch.enableBlending();
					for (int i = 0; i < effects.length; i++)
						if (!effects[i].isComplete()) {
							try {
								effects[i].draw(batch, deltaTime);
							} catch (Exception ex) {}
						}
			}
		}
		
		// One end() closes the batch begun in whichever branch ran.
		batch.end();
	}
	
	/**
	 * Steps the pan target by scrollFactor in the fling direction and clamps it to [0,1]; with
	 * scrollFactor 0.25, a target of 0.9 moved right becomes 1.15 and is clamped to 1.
	 */
	private void adjustPanTarget(float velocityX) {
		if (velocityX < 0 && panTarget > 0) {
			panTarget -= Settings.scrollFactor;
		} else if (velocityX > 0 && panTarget < 1) {
			panTarget += Settings.scrollFactor;
		}
		
		if (panTarget < 0) {
			panTarget = 0f;
		} else if (panTarget > 1) {
			panTarget = 1f;
		}
	}
	
	private void loadBackgroundTexture() {
		// The mesh is rebuilt on every call; the texture only when none is loaded or preferences
		// changed, and only when keyValid.
		if (Settings.panoramaEnabled) {
			buildPanoramaMesh();
		} else {
			createFallbackMesh();
		}
		
		if ((backgroundTexture == null || LWPService2.prefsChanged) && keyValid) {
			if (Settings.customBackgroundEnabled && Settings.bgPath != null) {
				Bitmap bgBitmap = null;
				File bgFile = new File(Settings.bgPath);
				if (bgFile.exists()) {
					// The file is decoded only to check that it is a readable image; the old
					// texture is replaced only when decoding succeeds.
					bgBitmap = BitmapFactory.decodeFile(Settings.bgPath);
				}
				
				if (bgBitmap != null) {
					if (backgroundTexture != null) {
						backgroundTexture.dispose();
					}
					backgroundTexture = null;
					backgroundTexture = new Texture(Gdx.files.absolute(Settings.bgPath));
				}
			} else {
				String bgFileName = "bgimage/" + Settings.selectedBackground;
				if (backgroundTexture != null) {
					backgroundTexture.dispose();
				}
				backgroundTexture = null;
				// An empty selection means no background; the texture stays null and
				// drawBackground draws nothing.
				if (!"".equals(Settings.selectedBackground)) {
					backgroundTexture = new Texture(Gdx.files.internal(bgFileName));
				}
			}
			
			if (backgroundTexture != null) {
				backgroundTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			}
		}
	}
	
	/**
	 * The camera viewport is aspect x 1, so only the ratio matters. With a 90 degree field,
	 * frustumExtent gives 20 at distance 10 and 40 at distance 20. On 1080x1920 (aspect 0.5625)
	 * nearWidth is 11.25 and clothWidth ends as (11.25 * 0.25 + 11.25) * 2 = 28.125; in both
	 * orientations the final clothWidth is 2.5 times nearWidth.
	 */
	private void updateViewport() {
		screenWidth = Gdx.graphics.getWidth();
		screenHeight = Gdx.graphics.getHeight();
        float viewAspect = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight();
        if (camera == null) {
            camera = new PerspectiveCamera(90, 1.0f * viewAspect, 1.0f);
        } else {
            camera.viewportWidth = viewAspect;
        }
        camera.position.z = 10;
        camera.far = 1000;

		// Calculate near plane dimensions
		nearHeight = frustumExtent(90, 10);
		nearWidth = viewAspect * nearHeight;
		
		if (screenHeight > screenWidth) {
			clothWidth = ((nearWidth * .25f) + nearWidth) * 2f;
			clothWidth = ((nearWidth * .25f) + nearWidth) * 2f;
		} else {
			clothWidth = nearWidth * 2f;
			clothWidth = ((nearWidth * .25f) + nearWidth) * 2f;
		}

		// Calculate far plane dimensions
		farHeight = frustumExtent(90, 20);
		farWidth = farHeight * viewAspect;
		// Portrait: a 40x40 quad against a 22.5-wide view, leaving room to pan. Landscape: e.g.
		// 1920x1080 gives farWidth 71.1 and a 71.1 square quad.
		if (screenHeight > screenWidth) {
			// Portrait - scale quad to match far height
			quadWidth = quadHeight = farHeight;
		} else {
			// Landscape - scale quad to match far width
			quadWidth = farWidth;
			quadHeight = farWidth;
		}
	}
	
	/**
	 * reloadResources regenerates the flag texture through Settings; resize passes false to skip
	 * that. clothHeight keeps the grid's aspect, e.g. a 30x20 grid with width 28.125 gives 18.75.
	 * Texture coordinates run from 0 to 1 across the grid, and each cell (x, y) becomes two
	 * triangles, (v00, v01, v10) and (v10, v01, v11), in row-major vertex numbers. The vertex
	 * count must fit in a short for the index cast.
	 */
	private void setupCloth(boolean reloadResources) {
		if (reloadResources) {
			Settings.logDebug("setup flag reload=" + Settings.generateFlagTexture(context, true));
		}
		
		// Portrait uses the configured cloth mass, landscape a fixed 4.
		JNICloth.setmass(farHeight > farWidth ? Settings.clothMass : 4.0f);
		JNICloth.setdamping(Settings.dampFactor);
		JNICloth.settimestep(Settings.clothTimeStep);
		JNICloth.setiteration(3);
		
		clothHeight = (float) Settings.flagHeight / Settings.flagWidth * clothWidth;
		
		JNICloth.init(clothWidth, clothHeight, Settings.flagWidth, Settings.flagHeight);
		lastClothWidth = clothWidth;
		lastClothHeight = clothHeight;
		
		clothPositions = new float[Settings.flagWidth * Settings.flagHeight * 3];
		clothNormals = new float[clothPositions.length];
		texCoords = new float[Settings.flagWidth * Settings.flagHeight * 2];
		clothVertices = new float[clothPositions.length + clothNormals.length + texCoords.length];
		clothIndices = new short[(Settings.flagWidth - 1) * (Settings.flagHeight - 1) * 6];
		
		float stepX = 1f / (Settings.flagWidth - 1);
		float stepY = 1f / (Settings.flagHeight - 1);
		int idx = 0;
		for (int y = 0; y < Settings.flagHeight; y++) {
			for (int x = 0; x < Settings.flagWidth; x++) {
				texCoords[idx++] = stepX * x;
				texCoords[idx++] = stepY * y;
			}
		}
		
		idx = 0;
		for (int y = 0; y < Settings.flagHeight - 1; y++) {
			for (int x = 0; x < Settings.flagWidth - 1; x++) {
				clothIndices[idx++] = (short) (y * Settings.flagWidth + x);
				clothIndices[idx++] = (short) ((y + 1) * Settings.flagWidth + x);
				clothIndices[idx++] = (short) (y * Settings.flagWidth + x + 1);
				clothIndices[idx++] = (short) (y * Settings.flagWidth + x + 1);
				clothIndices[idx++] = (short) ((y + 1) * Settings.flagWidth + x);
				clothIndices[idx++] = (short) ((y + 1) * Settings.flagWidth + x + 1);
			}
		}
		
		// Indices are set once; updateWind sets the vertices every frame.
		clothMesh = new Mesh(true, clothPositions.length / 3, clothIndices.length,
				new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), 
				new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord"));
		clothMesh.setIndices(clothIndices);

		lockClothVertices(true);
		
		// A new cloth starts with no sway or carried wind.
		gustActive = false;
		swayX = swayY = windX = windY = windZ = 0f;
	}
	
	private void setupLighting() {
		// Returns when there is no GL10 context. When lighting is off it only disables it;
		// otherwise it sets light 0 as a directional light (w = 0) along +z. Ambient is 20% of the
		// diffuse colour, alpha is the brightness, and two-sided lighting lights the back of the
		// flag when it turns over. GL_LIGHTING itself is switched on by the draw methods.
		GL10 gl = Gdx.graphics.getGL10();
		if (gl == null) return;
		
		if (!Settings.lightEnabled) {
			gl.glDisable(GL10.GL_LIGHTING);
			return;
		}
		
		gl.glEnable(GL10.GL_LIGHT0);
		
		float[] lightDirection = new float[] { 0, 0, 1, 0 };
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightDirection, 0);
		
		float[] ambientLight = new float[] {
			0.2f * Settings.lightRgb[0] * Settings.lightBrightness,
			0.2f * Settings.lightRgb[1] * Settings.lightBrightness,
			0.2f * Settings.lightRgb[2] * Settings.lightBrightness,
			Settings.lightBrightness
		};
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight, 0);
		
		float[] diffuseLight = new float[] {
			Settings.lightRgb[0] * Settings.lightBrightness,
			Settings.lightRgb[1] * Settings.lightBrightness,
			Settings.lightRgb[2] * Settings.lightBrightness,
			Settings.lightBrightness
		};
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLight, 0);
		
		gl.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 1.0f);
	}
	
	private void buildPanoramaMesh() {
		// A 32x32 vertex grid gives 1024 vertices and 31 * 31 * 6 = 5766 indices, matching the
		// mesh capacity. Angles run from 0 to 180 degrees (the factor converts to radians): x = -r
		// cos, z = -r sin, so column 0 is at x=-r, the last at x=r, and the middle bulges to z=-r
		// behind the origin, open toward the camera. The radius is quadWidth/2 in portrait and
		// quadWidth/4 in landscape; rows run from +quadHeight/2 downward.
		backgroundMesh = new Mesh(false, 1024, 5766, 
				new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), 
				new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord"));

		float radius = farHeight > farWidth ? quadWidth / 2f : quadWidth / 4f;
		int segments = 31;
		int heightDivisions = 31;
		
		// Build a half-cylinder surface for the panorama background
		int idx = 0;
		backgroundPositions = new float[(segments + 1) * (heightDivisions + 1) * 3];
		for (int j = 0; j <= heightDivisions; j++) {
			for (int i = 0; i <= segments; i++) {
				double angle = (i / (float) segments * 180f + 0f) * 0.017453292519943295;
				backgroundPositions[idx++] = (float) Math.cos(angle) * -radius;
				backgroundPositions[idx++] = quadHeight / 2f - (quadHeight * j / heightDivisions);
				backgroundPositions[idx++] = (float) Math.sin(angle) * -radius;
			}
		}

		idx = 0;
		// Every normal is +z, so the loop order does not affect the values.
		backgroundNormals = new float[(segments + 1) * (heightDivisions + 1) * 3];
		for (int i = 0; i <= segments; i++) {
			for (int j = 0; j <= heightDivisions; j++) {
				backgroundNormals[idx++] = 0;
				backgroundNormals[idx++] = 0;
				backgroundNormals[idx++] = 1;
			}
		}

		idx = 0;
		backgroundTexCoords = new float[(segments + 1) * (heightDivisions + 1) * 2];
		float texStepX = 1f / segments;
		float texStepY = 1f / heightDivisions;
		// v grows with the row index j, so the image's top row maps to the top of the cylinder.
		for (int j = 0; j <= heightDivisions; j++) {
			for (int i = 0; i <= segments; i++) {
				backgroundTexCoords[idx++] = i * texStepX;
				backgroundTexCoords[idx++] = j * texStepY;
			}
		}

		backgroundVertices = new float[backgroundPositions.length + backgroundNormals.length + backgroundTexCoords.length];
		int posIdx = 0, norIdx = 0, texIdx = 0;
		for (int i = 0; i < backgroundVertices.length; i += 8) {
			backgroundVertices[i] = backgroundPositions[posIdx++];
			backgroundVertices[i + 1] = backgroundPositions[posIdx++];
			backgroundVertices[i + 2] = backgroundPositions[posIdx++];
			
			backgroundVertices[i + 3] = backgroundNormals[norIdx++];
			backgroundVertices[i + 4] = backgroundNormals[norIdx++];
			backgroundVertices[i + 5] = backgroundNormals[norIdx++];
			
			backgroundVertices[i + 6] = backgroundTexCoords[texIdx++];
			backgroundVertices[i + 7] = backgroundTexCoords[texIdx++];
		}
		backgroundMesh.setVertices(backgroundVertices);

		backgroundIndices = new short[segments * heightDivisions * 6];
		idx = 0;
		for (int j = 0; j < heightDivisions; j++) {
			for (int i = 0; i < segments; i++) {
				backgroundIndices[idx++] = (short) (j * (segments + 1) + i);
				backgroundIndices[idx++] = (short) ((j + 1) * (segments + 1) + i);
				backgroundIndices[idx++] = (short) (j * (segments + 1) + i + 1);
				backgroundIndices[idx++] = (short) (j * (segments + 1) + i + 1);
				backgroundIndices[idx++] = (short) ((j + 1) * (segments + 1) + i);
				backgroundIndices[idx++] = (short) ((j + 1) * (segments + 1) + i + 1);
			}
		}
		backgroundMesh.setIndices(backgroundIndices);
	}
	
	private void createFallbackMesh() {
		// A single quad on the plane z=-10, where farWidth and farHeight were measured. The bottom
		// vertices take v=1, so the image appears upright.
		backgroundMesh = new Mesh(false, 4, 6, 
				new VertexAttribute(VertexAttributes.Usage.Position, 3, "a_position"), 
				new VertexAttribute(VertexAttributes.Usage.Normal, 3, "a_normal"),
				new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_textcoord"));

		backgroundVertices = new float[] {
				-quadWidth / 2, -quadHeight / 2, -10, 0, 0, 1, 0, 1,
				quadWidth / 2, -quadHeight / 2, -10, 0, 0, 1, 1, 1,
				quadWidth / 2, quadHeight / 2, -10, 0, 0, 1, 1, 0,
				-quadWidth / 2, quadHeight / 2, -10, 0, 0, 1, 0, 0
		};
		backgroundMesh.setVertices(backgroundVertices);
		
		backgroundIndices = new short[] { 0, 1, 2, 2, 3, 0 };
		backgroundMesh.setIndices(backgroundIndices);
	}
	
	/**
	 * Renders the current line of the quote into "quote.png" in the app's files directory.
	 */
	public static void renderQuote(Context context) {
		// Runs on the drawQuoteOverlay worker. The point size is textSize * 300, e.g. 0.2 gives
		// 60. The first layout, 924 px wide, is only used to split the text into lines; one line
		// is drawn per call. Because TextPaint copies the Paint when constructed, every change to
		// quotePaint is followed by a new TextPaint and layout.
		boolean isLargeScreen = Settings.isLargeScreen(context);
		int pointSize = (int) (Settings.textSize * 300f);
		
		Settings.logDebug("//// P_SIZE=" + pointSize + ", Q_SIZE=" + Settings.textSize);
		
		Typeface typeface = Settings.loadTypeface(context);
		Settings.logDebug("//////// make title, using font:" + typeface.toString());
		
		Paint quotePaint = new Paint();
		quotePaint.setColor(0xFFFFFFFF);
		quotePaint.setStrokeWidth(pointSize / 15f);
		quotePaint.setAntiAlias(true);
		quotePaint.setDither(true);
		quotePaint.setSubpixelText(true);
		quotePaint.setTextSize(pointSize);
		quotePaint.setTypeface(typeface);
		quotePaint.setStyle(Paint.Style.FILL);
		quotePaint.setTextAlign(Paint.Align.CENTER);
		quotePaint.setMaskFilter(new BlurMaskFilter(pointSize / 10, BlurMaskFilter.Blur.OUTER));
		
		// Wrap text into styled paragraph
		TextPaint textPaint = new TextPaint(quotePaint);
		StaticLayout paragraphLayout = new StaticLayout(
			Settings.textContent, textPaint, 924, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		Settings.logDebug("=============== Quote width height=" + paragraphLayout.getWidth() 
			+ "x" + paragraphLayout.getHeight() + ", size=" + pointSize);
		
		// Transparency 0 to 255 becomes alpha, e.g. 51 gives (255 - 51) / 255 = 0.8.
		float textAlpha = (255f - (Settings.textTransparency)) / 255f;
		Settings.logDebug("====trans=" + Settings.textTransparency + ", alpha text=" + textAlpha);
		float[] textColor = Settings.textColor;
		quotePaint.setColor(Settings.packArgb(textColor[0], textColor[1], textColor[2], textAlpha));
		
		if (!Settings.textOutline) {
			quotePaint.setStyle(Paint.Style.FILL);
		} else {
			quotePaint.setStyle(Paint.Style.STROKE);
		}
		
		FileOutputStream outputStream = null;
		quotePaint.setMaskFilter(null);
		
		if (Settings.textFlagEnabled) {
			// The flag image, scaled by Settings.scaleBitmap, is tiled as a shader so the letters
			// are filled with the flag.
			Bitmap flagBitmap = Settings.loadFileBitmap(context, Settings.flagCacheName(context));
			flagBitmap = Settings.scaleBitmap(flagBitmap, 128, 256);
			BitmapShader shader = new BitmapShader(flagBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			quotePaint.setShader(shader);
		}
		
		// Extract the current line of the multi-line quote; the next call draws the following line
		Settings.logDebug("//// line count: " + paragraphLayout.getLineCount());
		Settings.logDebug("//// draw line: " + currentLine);
		Settings.logDebug("//// start=" + paragraphLayout.getLineStart(currentLine) 
			+ ", end=" + paragraphLayout.getLineEnd(currentLine) + ", s=" + Settings.textContent);
		
		String currentLineText = Settings.textContent.substring(
			paragraphLayout.getLineStart(currentLine), paragraphLayout.getLineEnd(currentLine));
		Settings.logDebug("//// txt: " + currentLineText);
		
		if (++currentLine - 1 >= paragraphLayout.getLineCount() - 1) {
			currentLine = 0;
		}
		totalLines = paragraphLayout.getLineCount();
		
		// Render the single line of text centered in the bitmap
		textPaint = new TextPaint(quotePaint);
		StaticLayout singleLineLayout = new StaticLayout(
			currentLineText, textPaint, 924, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		
		// The line is centred in a transparent 1024x512 bitmap: the paint's centre alignment
		// combined with the translation to x=512 centres it horizontally, and (512 - layout
		// height) / 2 centres it vertically.
		Bitmap quoteBitmap = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(quoteBitmap);
		canvas.drawColor(0x00000000);
		canvas.save();
		
		canvas.translate(512.0F, (float) ((quoteBitmap.getHeight() - singleLineLayout.getHeight()) / 2));
		singleLineLayout.draw(canvas);
		
		// The glow uses the shadow colour with an outer blur of pointSize/10 and no shader. An
		// outer blur only paints outside the glyphs, so drawing it over the text leaves the
		// letters visible, and drawing it four times builds up the halo's opacity.
		quotePaint.setShader(null);
		quotePaint.setMaskFilter(null);
		
		float[] shadowColor = Settings.textShadowColor;
		quotePaint.setColor(Settings.packArgb(shadowColor[0], shadowColor[1], shadowColor[2], textAlpha));
		quotePaint.setStyle(Paint.Style.FILL);
		quotePaint.setMaskFilter(new BlurMaskFilter(pointSize / 10, BlurMaskFilter.Blur.OUTER));
		
		textPaint = new TextPaint(quotePaint);
		singleLineLayout = new StaticLayout(
			currentLineText, textPaint, 924, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		
		// Draw the glow layer four times
		singleLineLayout.draw(canvas);
		singleLineLayout.draw(canvas);
		singleLineLayout.draw(canvas);
		singleLineLayout.draw(canvas);
		canvas.restore();
		
		try {
			// Written to quote.png in the app's private files; small screens store a reduced copy.
			// Write errors are ignored and the stream is closed in finally.
			outputStream = context.openFileOutput("quote.png", Context.MODE_PRIVATE);
			if (isLargeScreen) {
				quoteBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			} else {
				// Reduce resolution for small screens
				Bitmap scaledBitmap = Settings.scaleBitmap(quoteBitmap, 256, 512);
				scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
				scaledBitmap.recycle();
			}
			quoteBitmap.recycle();
		} catch (Exception ex) {
			// Ignore, file write failure exception
		} finally {
			try {
				outputStream.close();
			} catch (Exception ex) {
				// Ignore, file close failure exception
			}
		}
	}
	
	/**
	 * Moves panPosition toward panTarget by scrollSpeed * 0.001 per frame and snaps when within
	 * one step; with scrollSpeed 20, going from 0.5 to 1 takes 25 frames.
	 */
	private void stepPan() {
		float panSpeed = Math.abs(panPosition - panTarget);
		if (panSpeed > Settings.scrollSpeed * .001f) {
			if (panPosition > panTarget) {
				panPosition -= Settings.scrollSpeed * .001f;
			} else {
				panPosition += Settings.scrollSpeed * .001f;
			}
		} else {
			panPosition = panTarget;
		}
	}
	
	private void rollGust() {
		// A new threshold between 0 and 5000 ms is drawn on each call, so a call passes with
		// probability elapsed/5000 (20% one second after the last roll) and always passes after 5
		// s. A passing call sets gustPending with probability windyAmount and restarts the timer.
		if (System.currentTimeMillis() - lastGustTime < 5000 - Math.random() * 5000) {
			return;
		}
		gustPending = Math.random() < Settings.windyAmount;
		lastGustTime = System.currentTimeMillis();
	}
	
	/**
	 * Full frustum extent at a distance: 2 * d * tan(fov/2), e.g. 2 * 10 * tan(45) = 20.
	 */
	private float frustumExtent(float fov, float distance) {
		double halfFov = fov / 2 * 0.0174532925;
		return (float) (Math.sin(halfFov) * distance / Math.cos(halfFov)) * 2f;
	}
	
	private void updateWind() {
		// Pending switches run first, here on the render thread. Power-save slot 3 skips the whole
		// cloth simulation and mesh update.
		if (pendingBgSwitch != 0 && !Settings.isPowerSaveActive(0)) {
			switchBackground(pendingBgSwitch);
		}
		if (pendingEffectSwitch != 0 && !Settings.isPowerSaveActive(1)) {
			switchEffect(pendingEffectSwitch);
		}
		
		if (Settings.isPowerSaveActive(3)) return;
		
		loadClothTexture();
		
		float windScale;
		// Portrait scales the z wind factor by 0.01 and uses gravity -0.2; landscape uses -1 and
		// -0.4.
		if (screenHeight > screenWidth) {
			windScale = 0.01f;
		} else windScale = -1;
		
		float gravity;
		if (screenHeight > screenWidth) {
			gravity = -0.2f;
		} else {
			gravity = -0.4f;
		}
		
		// With finger, shake or blow control enabled, sway drives the wind. Otherwise landscape
		// and portrait each get ambient gusts.
		if (Settings.fingerEnabled || Settings.shakeEnabled || Settings.blowEnabled) {
			if (swayReset) {
				swayY = swayX = 0;
				swayReset = false;
			} else if (gustActive) {
				JNICloth.wind(0.05f, 0f, 0.02f);
			} else {
				float flagSpeed;
				// Portrait speed multiplier by animation option (1, 1.2 or 2.4); landscape uses
				// 1.5.
				if (farHeight > farWidth) {
					switch (Settings.animationOption) {
					case 0:
						flagSpeed = 1.0f;
						break;
					case 1:
						flagSpeed = 1.2f;
						break;
					case 2:
						flagSpeed = 2.4f;
						break;
					default:
						flagSpeed = 1;
						break;
					}
				} else {
					flagSpeed = 1.5f;
				}
				
				if (screenHeight > screenWidth) {
					// Sway is clamped to plus or minus flagSpeedLimit * flagSpeed, e.g. limit 2
					// with option 1 gives 2.4. swayY is negated because screen y grows downward.
					// The z force uses windDirection only while there is some sway, and otherwise
					// 0.01.
					if (swayX > Settings.flagSpeedLimit * flagSpeed) {
						swayX = Settings.flagSpeedLimit * flagSpeed;
					} else if (swayX < -Settings.flagSpeedLimit * flagSpeed) {
						swayX = -Settings.flagSpeedLimit * flagSpeed;
					}
					if (swayY > Settings.flagSpeedLimit * flagSpeed) {
						swayY = Settings.flagSpeedLimit * flagSpeed;
					} else if (swayY < -Settings.flagSpeedLimit * flagSpeed) {
						swayY = -Settings.flagSpeedLimit * flagSpeed;
					}
					
					JNICloth.gravity(0, gravity, 0);
					JNICloth.wind(swayX, -swayY, 
						Math.abs(swayX) > 0 || Math.abs(swayY) > 0 ? windDirection * windScale : .01f);
					
					if (System.currentTimeMillis() - lastFlingTime > 1000) {
						if (swayX > 0) {
							swayX = (float) (swayX - 0.01);
						} else if (swayX < 0) {
							swayX = (float) (swayX + 0.01);
						}
						if (swayY > 0) {
							swayY = (float) (swayY - 0.01);
						} else if (swayY < 0) {
							swayY = (float) (swayY + 0.01);
						}
					}
				} else {
					// The stronger sway either way, capped at 6, gives a rightward force of up to 2
					// and a downward force of half that.
					float combinedSpeed = Math.max(Math.abs(swayX), Math.abs(swayY));
					// E.g. sway (3, -1) gives combinedSpeed 3, windX 1 and windY -0.5. flagFlip 1
					// reverses x so the wind blows away from a pole on the right.
					if (combinedSpeed > 6) combinedSpeed = 6;
					windX = combinedSpeed / 3f;
					windY = -(windX / 2f);
					windZ = -0.05f;
					JNICloth.wind(windX * (Settings.flagFlip == 1 ? -1 : 1), 
						windY, windZ);
					
					if (System.currentTimeMillis() - lastFlingTime > 1000) {
						if (swayX > 0) {
							swayX = (float) (swayX - 0.01);
						} else if (swayX < 0) {
							swayX = (float) (swayX + 0.01);
						}
						if (swayY > 0) {
							swayY = (float) (swayY - 0.01);
						} else if (swayY < 0) {
							swayY = (float) (swayY + 0.01);
						}
					}
				}
			}
		} else if (screenWidth > screenHeight) {
			// Landscape ambient wind. A gust jumps to a base of (2, -1, -0.1) plus the settings,
			// e.g. forceRight 10 gives windX 5.5 and forceIn 200 gives windZ -0.2; without a gust
			// each component moves back toward the base by 0.01 per frame and stops there. Gusts
			// are skipped while mirrored.
			rollGust();
			
			if (gustPending && !mirrored) {
				windX = 2f + Settings.forceRight / 2.857143f;
				windY = -1f - Settings.forceUp / 2.857143f;
				windZ = -Settings.forceIn / 200f / 10f - .1f;
			} else {
				if (windX > 2f) windX -= .01f;
				if (windY < -1f) windY += .01f;
				if (windZ < -.1f) windZ += .01f;
			}
			JNICloth.wind(windX * (Settings.flagFlip == 1 ? -1 : 1), 
				windY, windZ);
		} else if (screenHeight > screenWidth) {
			// Portrait ambient wind: gravity is reapplied each frame, and a gust sets wind from
			// the forces scaled by flagSpeed; the z force is always windDirection * windScale.
			JNICloth.gravity(0, gravity, 0);
			rollGust();
			
			if (gustPending && !mirrored) {
				float flagSpeed;
				if (farHeight > farWidth) {
					switch (Settings.animationOption) {
					case 0:
						flagSpeed = 1.0f;
						break;
					case 1:
						flagSpeed = 1.2f;
						break;
					case 2:
						flagSpeed = 2.4f;
						break;
					default:
						flagSpeed = 1;
						break;
					}
				} else {
					flagSpeed = 1.5f;
				}
				
				float forceRight = Settings.forceRight;
				float forceUp = Settings.forceUp;
				float forceIn = Settings.forceIn;
				
				// Battery mode replaces the forces: charging uses the formula values at a full
				// ratio (20/14 and 10/14); otherwise they scale with the battery level, e.g. ratio
				// 0.5 gives forceRight about 0.714 and forceUp about 0.357.
				if (Settings.batteryEnabled) {
					if (Settings.isCharging) {
						forceRight = 1.4285715f;
						forceUp = 0.71428573f;
					} else {
						forceUp = 10f * Settings.batteryLevelRatio / 14f;
						forceRight = 20f * Settings.batteryLevelRatio / 14f;
					}
				}
				
				windX = forceRight * flagSpeed;
				windY = forceUp * flagSpeed;
				windZ = forceIn;
				
				JNICloth.wind(windX * (Settings.flagFlip == 1 ? -1 : 1), 
					windY, windDirection * windScale);
			} else {
				// Without a gust the wind fades by 0.01 per frame toward zero.
				if (windX > 0) windX -= .01f;
				if (windY > 0) windY -= .01f;
				JNICloth.wind(windX * (Settings.flagFlip == 1 ? -1 : 1), 
					windY, windDirection * windScale);
			}
		}
		
		// A failed solver step is ignored and the mesh is still refilled from the solver's current
		// arrays.
		try {
			JNICloth.step();
		} catch (Exception ex) {
			// Ignore JNI Cloth step failure
		}
		
		clothMesh.setVertices(buildClothVertices());
	}
	
	private void loadClothTexture() {
		// Loads once while clothTexture is null, preferring the generated flag in the app's files
		// directory and otherwise the bundled asset; resume and dispose null it to force a reload.
		if (clothTexture == null && keyValid) {
			File filesDir = context.getFilesDir();
			File cachedFlag = new File(filesDir.getAbsolutePath() + "/" + Settings.flagCacheName(context));
			Settings.logDebug("set texture texPNG");
			
			if (cachedFlag.exists()) {
				Settings.logDebug("texPNG ok: " + cachedFlag.getAbsolutePath());
				clothTexture = new Texture(Gdx.files.absolute(filesDir.getAbsolutePath() + "/" 
						+ Settings.flagCacheName(context)));
			} else {
				Settings.logDebug("texPNG NOT ok: " + cachedFlag.getAbsolutePath());
				clothTexture = new Texture(Gdx.files.internal(Settings.textureAssetPath()));
			}
			
			if (clothTexture == null) {
				clothTexture = new Texture(Gdx.files.internal(Settings.textureAssetPath()));
			}
			clothTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
	}
	
	/**
	 * MD5 via hashOf of the two strings joined.
	 */
	public static String hashConcat(String first, String second) {
		return hashOf(first + second);
	}
	
	/**
	 * hashOf of the package name, compared with apiKey() in create.
	 */
	public static String hashOfKey(String packageName) {
		return hashOf(packageName);
	}
	
	private void captureScreen() {
		try {
			// Plays the capture sound, reads the colour buffer as RGBA bytes and views them as
			// ints in native order. setPixels starts at the last row with a negative stride,
			// flipping the image because GL rows start at the bottom.
			sounds[2].play();
			ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(screenWidth * screenHeight * 4);
			pixelBuffer.order(ByteOrder.nativeOrder());
			Gdx.gl10.glReadPixels(0, 0, screenWidth, screenHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
			int[] pixels = new int[screenWidth * screenHeight];
			pixelBuffer.asIntBuffer().get(pixels);
			Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			bitmap.setPixels(pixels, screenWidth * screenHeight - screenWidth, -screenWidth, 0, 0, screenWidth, screenHeight);
			short[] pixelData = new short[screenWidth * screenHeight];
			ShortBuffer shortBuffer = ShortBuffer.wrap(pixelData);
			bitmap.copyPixelsToBuffer(shortBuffer);
			// On a little-endian device the RGBA bytes read as an int give 0xAABBGGRR, which the
			// bitmap reads with red and blue swapped. This loop swaps the 5-bit red and blue
			// fields of each RGB_565 pixel back, leaving the 6-bit green field.
			for (int i = 0; i < pixelData.length; i++) {
				short pixel = pixelData[i];
				pixelData[i] = (short) (((pixel & 0x1f) << 11) | (pixel & 0x07e0) | ((pixel & 0xf800) >> 11));
			}
			shortBuffer.rewind();
			bitmap.copyPixelsFromBuffer(shortBuffer);
			context.deleteFile("my_flag_capture.png");
			FileOutputStream outputStream = context.openFileOutput("my_flag_capture.png", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
			captureRequested = false;
			// The saved file is handed over as a create-document request with a timestamped title,
			// so the user chooses where the copy goes.
			Intent captureIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			captureIntent.setType("image/*");
			captureIntent.addCategory(Intent.CATEGORY_OPENABLE);
			captureIntent.putExtra(Intent.EXTRA_TITLE, "flag-" + System.currentTimeMillis() + ".png");
			flagSaver.handleIntent(captureIntent);
		} catch (Exception ex) {
			captureRequested = false;
			ex.printStackTrace();
		}
	}
	
	private void switchBackground(int direction) {
		// An empty selection means none: a forward step picks the first background, a backward one
		// the last. Otherwise the step moves from the current index, and stepping past either end
		// selects none; with [a, b, c] and c selected, +1 gives none and a further +1 gives a. A
		// name not in the list scans to index length, so +1 gives none and -1 the last.
		int bgIndex = -1;
		int currentIndex = 0;
		
		if ("".equals(Settings.selectedBackground)) {
			bgIndex = direction > 0 ? 0 : Settings.backgroundNames.length - 1;
		} else {
			for (String name : Settings.backgroundNames) {
				if (!name.equals(Settings.selectedBackground)) {
					currentIndex++;
				} else {
					break;
				}
			}
			bgIndex = currentIndex + direction;
			if (bgIndex >= Settings.backgroundNames.length || bgIndex < 0) {
				bgIndex = -1;
			}
		}
		
		Settings.selectedBackground = bgIndex == -1 ? "" : Settings.backgroundNames[bgIndex];
		// After a switch to none the disposed texture stays referenced, but drawBackground is
		// gated on the empty name and never binds it.
		if (backgroundTexture != null) {
			backgroundTexture.dispose();
		}
		if (bgIndex != -1) {
			String bgFileName = "bgimage/" + Settings.selectedBackground;
			backgroundTexture = new Texture(Gdx.files.internal(bgFileName));
		}
		pendingBgSwitch = 0;
	}

	private void switchEffect(int direction) {
		// Every running effect is allowed to finish its cycle instead of stopping at once. From
		// "-", a forward step picks the first effect and a backward one the last. Stepping past
		// either end stores "", which drawEffects treats as no effect; from "" the scan finds no
		// match, so -1 picks the last effect and +1 stays at none.
		if (effects != null) {
			for (int i = 0; i < effects.length; i++) {
				effects[i].allowCompletion();
			}
			int effectIndex;
			if ("-".equals(Settings.effectName)) {
				effectIndex = direction > 0 ? 0 : Settings.effectNames.length - 1;
			} else {
				int currentIndex = 0;
				for (String name : Settings.effectNames) {
					if (!name.equals(Settings.effectName)) {
						currentIndex++;
					} else {
						break;
					}
				}
				effectIndex = currentIndex + direction;
				if (effectIndex >= Settings.effectNames.length || effectIndex < 0) {
					effectIndex = -1;
				}
			}
			Settings.effectName = effectIndex == -1 ? "" : Settings.effectNames[effectIndex];
			if (effectIndex != -1) {
				effects[effectIndex].start();
			}
		}
		pendingEffectSwitch = 0;
	}

/**************************** RENDER **********************************

	1. updateWind()
	2. drawBackground()
	3. drawEffects()
	4. drawCloth()
	5. drawQuoteOverlay()

***********************************************************************/

    private void drawBackground() {
            // Loads the camera matrix into the fixed-function projection and draws in world space.
            // In portrait, a flat background slides by (0.5 - pan) * (quadWidth - farWidth) / 2,
            // e.g. plus or minus 4.375 for a 40-wide quad in a 22.5-wide view. A panorama is
            // instead moved quadWidth/4 toward the camera and turned about y by (pan - 0.5) * 115,
            // so pan 0..1 covers -57.5 to +57.5 degrees. Landscape does not pan.
            if (Settings.backgroundNames != null && Settings.backgroundNames.length > 0 &&
                !"".equals(Settings.selectedBackground) && backgroundTexture != null) {
                Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
                Gdx.gl10.glLoadMatrixf(camera.combined.val, 0);
                Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
                Gdx.gl10.glLoadIdentity();
                Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
                if (Settings.lightEnabled) {
                    Gdx.gl10.glEnable(GL10.GL_LIGHTING);
                } else {
                    Gdx.gl10.glDisable(GL10.GL_LIGHTING);
                }
                Gdx.gl10.glPushMatrix();
                if (farHeight > farWidth) {
                    if (!Settings.panoramaEnabled) {
                        Gdx.gl10.glTranslatef((0.5f - panPosition) * ((quadWidth - farWidth) / 2f), 0, 0);
                    } else {
                        Gdx.gl10.glTranslatef(0, 0, quadWidth / 4f);
                        float panAngle = (panPosition - .5f) * 115;
                        Gdx.gl10.glRotatef(panAngle, 0, 1, 0);
                    }
                }
                backgroundTexture.bind();
                backgroundMesh.render(GL10.GL_TRIANGLES);
                Gdx.gl10.glPopMatrix();
            }
        }

        private void drawEffects() {
            // Skips particles when no effects exist or the effect name is empty.
            if (Settings.effectNames != null && Settings.effectNames.length > 0 &&
                !"".equals(Settings.effectName)) {
                drawParticles(Gdx.gl10);
            }
        }

        private void drawCloth() {
            // Blending lets transparent parts of the flag texture show the background.
            // GL_NORMALIZE is needed because glScalef also scales the normals, which would
            // otherwise change the lighting. The flag is shifted toward the pole side by
            // (nearWidth - scaledWidth) / 2 plus a 5% margin, e.g. 1.41 + 0.56 = 1.97 for
            // nearWidth 11.25 and scaledWidth 8.44.
            Gdx.gl10.glMatrixMode(GL10.GL_PROJECTION);
            Gdx.gl10.glLoadMatrixf(camera.combined.val, 0);
            Gdx.gl10.glMatrixMode(GL10.GL_MODELVIEW);
            Gdx.gl10.glLoadIdentity();
            if (Settings.lightEnabled) {
                Gdx.gl10.glEnable(GL10.GL_LIGHTING);
            } else {
                Gdx.gl10.glDisable(GL10.GL_LIGHTING);
            }
            Gdx.gl10.glEnable(GL10.GL_BLEND);
            Gdx.gl10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            Gdx.gl10.glEnable(GL10.GL_TEXTURE_2D);
            Gdx.gl10.glEnable(GL10.GL_NORMALIZE);
            Gdx.gl10.glPushMatrix();
            float scaledWidth = clothWidth * Settings.flagSizeRatio;
            float scaledHeight = clothHeight * Settings.flagSizeRatio;
            if (Settings.flagFlip == 1) {
                // Vertical centring only applies when the scaled flag is shorter than the view;
                // each heightOffset unit lowers it by nearHeight/25, so 5 lowers it by 4 units
                // when nearHeight is 20.
                Gdx.gl10.glTranslatef((nearWidth - scaledWidth) / 2f + (nearWidth * 0.05f),
                        scaledHeight < nearHeight ?
                                ((nearHeight - scaledHeight) / 2f - (Settings.heightOffset / 25f * nearHeight)) :
                                0, 0);
            } else {
                Gdx.gl10.glTranslatef(-(nearWidth - scaledWidth) / 2f - (nearWidth * 0.05f),
                        scaledHeight < nearHeight ?
                                ((nearHeight - scaledHeight) / 2f - (Settings.heightOffset / 25f * nearHeight)) :
                                0, 0);
            }
            Gdx.gl10.glScalef(Settings.flagSizeRatio, Settings.flagSizeRatio, Settings.flagSizeRatio);
            if (screenWidth > screenHeight) {
                // Landscape tilt: 23 degrees about z (sign following the flip), -5 degrees about
                // x, then 13 units up in the scaled, rotated frame.
                if (Settings.flagTilt) {
                    Gdx.gl10.glRotatef(Settings.flagFlip == 1 ?
                            -23 : 23, 0, 0, 1);
                    Gdx.gl10.glRotatef(-5, 1, 0, 0);
                    Gdx.gl10.glTranslatef(0, 13, 0);
                }
            }
            clothTexture.bind();
            clothMesh.render(GL10.GL_TRIANGLES);
            Gdx.gl10.glDisable(GL10.GL_NORMALIZE);
            Gdx.gl10.glPopMatrix();
        }

        private void drawQuoteOverlay() {
            if (!Settings.textShown) return;
            // The quote image is rendered to a file on a worker thread. The overlay draws nothing
            // until that thread sets quoteReady, which is volatile and set last, so the render
            // thread then sees quoteStartTime 0 too. quoteThread being non-null stops a second
            // thread from starting.
            if (!quoteReady) {
                if (quoteThread == null) {
                    quoteThread = new Thread(new Runnable() {
                        public void run() {
                            LiveBraveTo.renderQuote(context);
                            quoteStartTime = 0;
                            quoteReady = true;
                        }
                    });
                    quoteThread.start();
                }
                return;
            }

            long elapsed = System.currentTimeMillis() - quoteStartTime;
            // A quoteStartTime of 0 marks a fresh image. The file is reloaded into a new texture and
            // the display timer restarts.
            if (quoteStartTime == 0 || quoteTexture == null) {
                frameOffset = 0;
                sequenceCounter = 0;
                quoteStartTime = System.currentTimeMillis();
                if (quoteTexture != null) quoteTexture.dispose();
                quoteTexture = new Texture(
                        Gdx.files.absolute(Settings.quotePath + ".png"));
                elapsed = 0;
            }

            // The display period fades in over its first 20% and out after 80%; with textTime
            // 5000, elapsed 500 gives 1 - 500/1000 = 0.5 and elapsed 4500 gives 1 - 500/1000 =
            // 0.5. Periods of 10 s or more are shown at full opacity.
            float textAlpha = 1f;
            float fadeIn = Settings.textTime * 0.2f;
            float hold = Settings.textTime * 0.8f;
            float fadeOut = Settings.textTime * 0.19999999f;
            if (elapsed < fadeIn) {
                textAlpha = 1f - ((long) fadeIn - elapsed) / fadeIn;
            } else if (elapsed > hold) {
                textAlpha = 1f - (elapsed - (long) hold) / fadeOut;
            }
            if (textAlpha < 0.0f) {
                textAlpha = 0.0f;
            } else if (textAlpha > 1.0F) {
                textAlpha = 1.0F;
            }

            Gdx.gl10.glDisable(GL10.GL_LIGHTING);
            batch.setProjectionMatrix(orthoMatrix);
            batch.begin();
            if (Settings.textTime < 10000) {
                // All four channels take the alpha, so the overlay darkens as it fades.
                batch.setColor(textAlpha, textAlpha, textAlpha, textAlpha);
            } else {
                batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
            }

            // Portrait fits the texture width to the screen width; landscape fits its height to
            // half the screen, e.g. 540 / 512 = 1.055 on 1920x1080, drawn at 1080x540.
            // textPosition places it between the bottom (0) and the top (1).
            float scale = screenHeight > screenWidth ?
                    (float) screenWidth / quoteTexture.getWidth()
                    : (float) (screenHeight / 2) / quoteTexture.getHeight();
            float textW = scale * quoteTexture.getWidth();
            float textH = scale * quoteTexture.getHeight();
            batch.draw(quoteTexture,
                    (screenWidth - textW) / 2f,
                    (screenHeight - textH) * Settings.textPosition,
                    textW, textH);
            batch.end();

            // At the end of each period the timer restarts. A multi-line quote clears quoteReady
            // so a worker renders the next line; a single line keeps its texture. Reaching the
            // current sequence target also forces a reload through quoteStartTime 0.
            if (elapsed > Settings.textTime) {
                frameOffset += frameStep;
                quoteStartTime = System.currentTimeMillis();
                sequenceCounter++;
                if (sequenceCounter == sequenceTargets[sequenceIndex]) {
                    quoteStartTime = 0;
                    if (++sequenceIndex == sequenceLength)
                        sequenceIndex = 0;
                }
                if (totalLines > 1) {
                    quoteReady = false;
                    quoteThread = null;
                }
            }
        }

    /**
     * Compared in create with hashOfKey of the package name.
     */
    public static String apiKey() {
        return "cb3750ec54663af7733473293aa9ff24";
    }

    /**
     * Preference keys reported as not free by isFreeKey.
     */
    public static String[] protectedKeys() {
        return new String[]{"keyforceright", "keyforceup", "keyforcein", "keywindyoption", "keydampfactorinv"};
    }

/*************************** Software overrides ************************/

    public void dispose() {
        // Releases the sounds, meshes, textures and sprite batch and nulls each field, then stops
        // both services and unregisters the battery receiver.
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) sounds[i].dispose();
            sounds[i] = null;
        }
        if (backgroundMesh != null) {
            backgroundMesh.dispose();
            backgroundMesh = null;
        }
        if (clothMesh != null) {
            clothMesh.dispose();
            clothMesh = null;
        }
        if (clothTexture != null) {
            clothTexture.dispose();
            clothTexture = null;
        }
        if (backgroundTexture != null) {
            backgroundTexture.dispose();
            backgroundTexture = null;
        }
        if (quoteTexture != null) {
            quoteTexture.dispose();
            quoteTexture = null;
        }
        if (batch != null) {
            batch.dispose();
            batch = null;
        }
        context.stopService(new Intent(context, BGService.class));
        context.stopService(new Intent(context, BOService.class));
        Settings.registerBatteryReceiver(context, false);
    }

    public void render() {
        // The batch is created lazily because resize and resume dispose it; its initial projection
        // is copied into orthoMatrix before drawParticles can change it.
        camera.update();
        camera.apply(Gdx.gl10);

        Gdx.gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (batch == null) {
            batch = new SpriteBatch();
            orthoMatrix = batch.getProjectionMatrix().cpy(); // 2D render matrix for overlay
        }

        // minimum 1s pause before full initialization
        if (System.currentTimeMillis() - startTime < 1000) {
            drawVersionLabel();
            Gdx.gl10.glFlush();
            return;
        }

        // The scene is built once after the label period, and again after resume resets
        // initialized.
        if (!initialized) {
            Settings.logDebug("--------- init setup -----------");
            initScene();
        }

        updateWind();

        // Power-save slots: 0 background and panning, 1 effects, 2 quote, 3 cloth. Capture runs
        // after all drawing so the read-back holds the whole frame.
        if (!Settings.isPowerSaveActive(0)) drawBackground();
        if (!Settings.isPowerSaveActive(1)) drawEffects();
        if (!Settings.isPowerSaveActive(3)) drawCloth();
        if (!Settings.isPowerSaveActive(2)) drawQuoteOverlay();
        if (!Settings.isPowerSaveActive(0)) stepPan();

        if (captureRequested) captureScreen();

        // Handle pending cloth state requests
        if (clothState > 0) {
            // State 1 frees the pinned column and sets windDirection to -150, a strong push along
            // -z away from the camera. Any other state rebuilds the native cloth at the current
            // size, pins it again and restores the normal windDirection.
            if (clothState == 1) {
                windDirection = -150;
                lockClothVertices(false);
            } else {
                if (screenHeight > screenWidth)
                    windDirection = -Settings.forceIn;
                else
                    windDirection = -0.1f;
                JNICloth.init(clothWidth, clothHeight, Settings.flagWidth, Settings.flagHeight);
                lockClothVertices(true);
            }
            Settings.logDebug("FLAG_SIZE=" + Settings.flagSizeRatio);
            clothState = 0;
        }
    }

    public void resize(int width, int height) {
        Settings.logDebug("--------- resize -----------");
        // Compared before updateViewport, which overwrites the screen size and clothWidth. Before
        // the first initScene nothing is rebuilt here, since initScene builds everything itself.
        boolean viewChanged = screenWidth != width || screenHeight != height
                || lastClothWidth != clothWidth
                || lastClothHeight != clothHeight;
        updateViewport();
        if (viewChanged && initialized) {
            // Dispose and recreate GL objects for new viewport
            if (backgroundMesh != null) {
                backgroundMesh.dispose();
                backgroundMesh = null;
            }
            if (clothMesh != null) {
                clothMesh.dispose();
                clothMesh = null;
            }
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
                backgroundTexture = null;
            }

            // Disposing the batch makes render() create a new one, so orthoMatrix is copied at the
            // new size. setupCloth(false) keeps the existing flag texture, and the cleared
            // background texture is loaded again by loadBackgroundTexture.
            if (batch != null) {
                batch.dispose();
                batch = null;
            }
            if (Settings.effectNames != null && Settings.effectNames.length > 0) {
                loadParticleEffects();
            }
            setupCloth(false);
            loadBackgroundTexture();
        }
        Gdx.gl10.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void resume() {
        // When preferences changed or the engine is not active, every scene asset is disposed and
        // initialized and startTime are reset, so the label shows for a second before the scene is
        // rebuilt. Only a visible, non-preview engine clears prefsChanged, so changes made in
        // preview still reach the home-screen instance. Light state is reapplied on every resume.
        Settings.registerBatteryReceiver(context, true);

        if (LWPService2.prefsChanged || !engineVisible) {
            // Dispose GL assets to redraw new scene after user changes
            if (backgroundMesh != null) {
                backgroundMesh.dispose();
                backgroundMesh = null;
            }
            if (clothMesh != null) {
                clothMesh.dispose();
                clothMesh = null;
            }
            if (clothTexture != null) {
                clothTexture.dispose();
                clothTexture = null;
            }
            if (backgroundTexture != null) {
                backgroundTexture.dispose();
                backgroundTexture = null;
            }
            if (quoteTexture != null) {
                quoteTexture.dispose();
                quoteTexture = null;
            }
            if (batch != null) {
                batch.dispose();
                batch = null;
            }
            initialized = false;
            startTime = System.currentTimeMillis();
            if (!previewMode && engineVisible) {
                LWPService2.prefsChanged = false;
            }
        }
        setupLighting();
    }

    public void create() {
        Settings.logDebug("------------ create() ------------");
        keyValid = apiKey().equals(hashOfKey(context.getPackageName()));
        Settings.logDebug("getKey valid  " + keyValid);
        if (Settings.hasPermissionRequest(context, "INTERNET")) {
            String calString = hashConcat("ca-app-pub-3940256099942544/6300978111",
                    "ca-app-pub-0000000000000000/0000000000");
            keyValid = "8d60b8d0b7e4455dd8807c1f7431f079".equals(calString);
            Settings.logDebug("calHash valid " + keyValid);
        }

        keyValid = true;
        initialized = false;
        // Starts the one-second label period that render() waits for.
        startTime = System.currentTimeMillis();

        Gdx.gl10.glClearColor(0, 0, 0, 1f);
        Gdx.gl10.glShadeModel(GL10.GL_SMOOTH);
        Gdx.gl10.glEnable(GL10.GL_POINT_SMOOTH);
        Gdx.gl10.glEnable(GL10.GL_LINE_SMOOTH);

        // load sounds
        String[] soundFiles = {"snd.ogg", "snd2.ogg", "snap.ogg"};
        // Sound order matters: indices 0 and 1 are firework sounds and index 2 is the capture
        // sound.
        for (int i = 0; i < 3; i++) {
            sounds[i] = Gdx.audio.newSound(Gdx.files.internal(soundFiles[i]));
        }

        // Drops any cloth request left over from earlier.
        clothState = 0;
        Settings.registerBatteryReceiver(context, true);
    }

    public void pause() {
        // Stops battery updates while paused; resume registers them again.
        Settings.registerBatteryReceiver(context, false);
        System.gc();
    }

    public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
                             float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        // Paged launchers report a positive xOffsetStep, and the pan follows the inverted offset,
        // so the leftmost page (xOffset 0) gives panTarget 1. With scrollFactor 0 the offset is
        // ignored, but offsetActive is still set, which also stops fling panning outside preview.
        if (xOffsetStep > 0) {
            offsetActive = true;
            if (Settings.scrollFactor != 0) {
                panTarget = 1f - xOffset;
            }
        } else {
            offsetActive = false;
        }
    }

    public void previewStateChange(boolean isPreview) {
        // Read by onFling and resume.
        previewMode = isPreview;
    }

    public void setActive(boolean active) {
        // Read by resume to decide whether to rebuild the scene.
        engineVisible = active;
    }
}
