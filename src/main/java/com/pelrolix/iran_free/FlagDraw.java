/*
 * Full-screen landscape drawing screen where the user paints strokes over a cached flag image,
 * then saves the result as a PNG in app-private storage. onCreate decodes the photo and wires the
 * toolbar buttons. It also posts a task that runs once DrawView has its real size, recomputes
 * scaleX and scaleY from that size and calls initCanvases; until then DrawView draws nothing.
 * Touches build a Path that is drawn straight into layerBitmap; on finger-up the path and a copy
 * of the shared paint join an undo history, which redrawAll replays over baseBitmap. The color,
 * stroke-width, eraser and filter controls all change that one shared paint, so each stroke keeps
 * whatever settings were in force when it finished.
 */
package com.pelrolix.iran_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import colorpicker.ColorChangeListener;
import colorpicker.ColorWheel;
import colordialog.ColorPickedListener;
import colordialog.ColorPickerBuilder;

import java.io.FileOutputStream;
import java.util.ArrayList;

import app.braveto.DrawableIds;
import app.braveto.LayoutIds;
import app.braveto.StringIds;
import app.braveto.StyleIds;
import app.braveto.ViewIds;

public class FlagDraw extends Activity
{
	/**
	 * Single paint used for live drawing and copied into the history by finishStroke; it is
	 * created at the end of onCreate, so it is null before that point.
	 */
	private Paint paint;
	private MaskFilter embossFilter, blurFilter;
	private DrawView drawView;
	private Bitmap photo;
	/**
	 * Ratios from photo pixels to screen pixels. For a 960x640 photo on a 1920x1080 display,
	 * scaleX is 2.0, scaleY is 1.6875 and scale, the smaller of the two, is 1.6875; the posted
	 * task later replaces scaleX and scaleY with ratios based on the view's size.
	 */
	float scaleX, scaleY, scale;
	private int paintColor = Color.RED;
	/**
	 * Stroke width in pixels; the width dialog sets it from a 0..100 seekbar.
	 */
	private float strokeWidth = 20f;
	/**
	 * Toggle states flipped by the eraser and filter buttons; each flip also updates the button
	 * icon and the shared paint.
	 */
	private boolean eraseEnabled;
	private boolean blurEnabled;	
	/**
	 * Opens a circular color-wheel dialog that starts at the current color. Only the positive
	 * button has an effect: it stores the picked color and applies it to the shared paint. Live
	 * changes and cancel do nothing, and strokes already in the history keep their own copied
	 * colors.
	 */
	private void showColorPicker() {
	    ColorChangeListener ccl = new ColorChangeListener(){
	    	@Override
	    	public void onColorChanged(int selectedColor) {
	    		
	    	}
	    }; 
	    ColorPickedListener cpl =new ColorPickedListener(){
	        public void onColorPicked(DialogInterface dialog, int selectedColor, Integer[] selectedColors){  
	            paintColor = selectedColor;
	            paint.setColor(paintColor);
	        }
	    }; 
	    
	    DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int which){

	        }
	    };
	    ColorPickerBuilder colorPickerBuilder = ColorPickerBuilder.with(this)
	            .setTitle("")
	            .initialColor(paintColor)
	            .wheelType(ColorWheel.ColorShape.CIRCLE)
	            .density(8) 
	            .setOnColorChangedListener(ccl)
	            .setPositiveButton(this.getString(android.R.string.ok), cpl )
	            .setNegativeButton(this.getString(android.R.string.cancel), cl);
	    Dialog colorDialog = colorPickerBuilder.build();
	    colorDialog.show();
	}
	/**
	 * Shows a seekbar from 0 to 100 that starts at the current width cut to an int. Only OK
	 * applies the value, e.g. choosing 35 makes later strokes 35 px wide, while finished strokes
	 * keep the width in their stored paint copy.
	 */
	private void showStrokeWidthDialog() {
		ViewGroup frameView = new FrameLayout(this);
		final SeekBar seekBar = new SeekBar(this);
		seekBar.setMax(100);
		seekBar.setProgress((int)strokeWidth);
		frameView.addView(seekBar,
				new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(frameView)
		.setTitle(getString(StringIds.strokeWidth))
		.setPositiveButton(getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						strokeWidth = seekBar.getProgress();
						paint.setStrokeWidth(strokeWidth);
					}
				});
		builder.show();
	}
	
    /**
     * View that stacks three layers in onDraw: white, then the photo scaled by matrix, then
     * layerBitmap, which holds baseBitmap plus every stroke still in the history. baseBitmap
     * collects strokes that were pushed out of the history, and redrawAll copies it in first on
     * every repaint.
     */
    public class DrawView extends View {

        private Bitmap layerBitmap, baseBitmap;
        private Paint layerPaint;
        private Canvas layerCanvas, baseCanvas;
        private Path currentPath;
        private float lastX, lastY;
        /**
         * paths and paints are parallel lists, so entry i of one pairs with entry i of the other.
         * undo and redo move the last entries of both lists together to keep them aligned; the
         * redo lists follow the same rule.
         */
        private ArrayList<Path> paths = new ArrayList<Path>(); 
        private ArrayList<Path> redoPaths = new ArrayList<Path>(); 
        private ArrayList<Paint> paints = new ArrayList<Paint>(); 
        private ArrayList<Paint> redoPaints = new ArrayList<Paint>(); 
        /**
         * Stays false until initCanvases has run; onDraw checks it because the bitmaps and the
         * matrix are null before layout.
         */
        private boolean ready = false;
        private Matrix matrix;
        public DrawView(Context context) {
            super(context);
        }
        @Override
        protected void onDraw(Canvas canvas) {
        	if(!ready)return;
        	canvas.drawColor(Color.WHITE);
        	canvas.drawBitmap(photo, matrix, null);
            canvas.drawBitmap(layerBitmap, 0, 0, layerPaint);
        }
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            float x = ev.getX();
            float y = ev.getY();
            // Any action other than down, move or up returns true at once without a redraw.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startStroke(x,y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x,y);
                    break;
                case MotionEvent.ACTION_UP:
                    finishStroke();
                    break;
                default:
                    return true;
            }
            invalidate();
            return true;
        }
        /**
         * A new stroke empties the redo history, so an undone stroke can't be brought back once
         * drawing resumes. finishStroke always leaves a fresh Path in currentPath, so in practice
         * the reset branch only clears an empty path.
         */
        private void startStroke(float x, float y) {
        	redoPaths.clear();
        	redoPaints.clear();
            if (currentPath == null) {
                currentPath = new Path();
            } else {
                currentPath.reset();
            }
            currentPath.moveTo(x,y);
            lastX = x;
            lastY = y;
        }
        /**
         * Moves smaller than 4 px on both axes are ignored. From (10,10), a move to (13,12) adds
         * nothing, while a move to (15,10) extends the path.
         */
        private final float TOUCH_TOLERANCE = 4.0f;
        private void extendStroke(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // Uses the previous point as the control point and the midpoint as the end point,
                // which smooths the line. From last (0,0) to new (10,4), the curve ends at (5,2).
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                // Draws the whole path so far over the layer with the current shared paint;
                // redrawAll later repaints it from the stored copy.
                layerCanvas.drawPath(currentPath, paint);
            }
        }
        private void finishStroke() {
            // Runs the line on to the last recorded point, covering the stretch past the final
            // midpoint that quadTo left out.
            currentPath.lineTo(lastX, lastY);
            // The Path object itself is stored and a new one takes its place, so later touches
            // can't change the history entry. The paint is copied so later color, width, eraser or
            // filter changes leave old strokes as they were.
            paths.add(currentPath);
            paints.add(new Paint(paint));
            currentPath = new Path();
            Settings.logDebug("Undo step=" + paints.size());
            Settings.logDebug("Redo step=" + redoPaints.size());
            // The history holds at most 23 strokes; once a 24th is added, the oldest one is drawn
            // into baseBitmap for good and can no longer be undone.
            if(paths.size() > 23){
                Path path = paths.get(0);
                Paint strokePaint = paints.get(0);
            	baseCanvas.drawPath(path, strokePaint);
            	paths.remove(0);
            	paints.remove(0);
            }
            // Rebuilds the layer, which also refreshes the undo and redo buttons.
            redrawAll();
        }        
        private void redrawAll() {
            // CLEAR mode wipes the pixels to full transparency instead of blending. Eraser
            // strokes, drawn with a CLEAR transfer mode, likewise punch holes in the layer, so the
            // photo shows through them.
            layerCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
            layerCanvas.drawBitmap(baseBitmap, 0, 0, null);
        	for(int i = 0; i < paths.size(); i++)
        	{
        		Path path = paths.get(i);
        		Paint strokePaint = paints.get(i);
                layerCanvas.drawPath(path, strokePaint);       		
        		Settings.logDebug("redrawPath["+i+"]:" + strokePaint.getColor());
        	}
        	updateButtons();
        }
        
        /**
         * Must run after scaleX and scaleY hold the view-based ratios. The layer is the photo size
         * times those ratios, cut to ints, e.g. a 960x640 photo in a 1920x1080 view gives a
         * 1920x1080 layer.
         */
        public void initCanvases() {
            layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            layerBitmap = Bitmap.createBitmap((int)(photo.getWidth()*scaleX),(int)(photo.getHeight()*scaleY),Bitmap.Config.ARGB_8888);
            layerCanvas = new Canvas(layerBitmap);
            baseBitmap = Bitmap.createBitmap(layerBitmap);
            baseCanvas = new Canvas(baseBitmap);
            currentPath = new Path();
            matrix = new Matrix();
            // Scales the photo to the layer's size, so strokes line up with the photo when the
            // layer is scaled back for saving.
            matrix.postScale(scaleX,scaleY);
            ready = true;
            invalidate();
        }
        /**
         * Erases the layer's pixels and empties all four lists, so neither undo nor redo is
         * possible afterwards.
         */
        public void clear()
        {
        	layerBitmap.eraseColor(0);
        	paths.clear();
        	paints.clear();
        	redoPaths.clear();
        	redoPaints.clear();
            updateButtons();
            invalidate();
        }
        /**
         * Moves the newest stroke to the redo stacks and repaints from scratch; does nothing when
         * the history is empty.
         */
        public void undo()
        {
        	if(paths.size() > 0){
            	redoPaints.add(paints.remove(paints.size()-1));
            	redoPaths.add(paths.remove(paths.size()-1));
            	redrawAll();
                invalidate();
                updateButtons();
        	}
            Settings.logDebug("Undo step=" + paints.size());
            Settings.logDebug("Redo step=" + redoPaints.size());
        }
        /**
         * Works like undo in reverse: the most recently undone stroke goes back onto the end of
         * the history.
         */
        public void redo()
        {
        	if(redoPaths.size() > 0){
            	paints.add(redoPaints.remove(redoPaints.size()-1));
            	paths.add(redoPaths.remove(redoPaths.size()-1));
            	redrawAll();
                invalidate();
                updateButtons();
        	}
            Settings.logDebug("Undo step=" + paints.size());
            Settings.logDebug("Redo step=" + redoPaints.size());
        }
        /**
         * Grays out undo or redo when its list is empty. It uses the activity's button fields, so
         * those must be set before any history change.
         */
        public void updateButtons()
        {
            if( paths.size() == 0){
                undoButton.setColorFilter(Color.GRAY);
            }else{
                undoButton.clearColorFilter();
            }
            if( redoPaths.size() == 0){
                redoButton.setColorFilter(Color.GRAY);
            }else{
                redoButton.clearColorFilter();
            }
        }
        /**
         * Writes to the app's private files under Settings.drawFlagName, replacing whatever was
         * there. PNG is lossless, so the quality value of 80 does not change the output. Errors
         * are printed and swallowed, so a failed save still lets the caller finish.
         */
        public void saveImage(){
    		Context context = getContext();
    		FileOutputStream fos = null;
    		try {
    			// The layer is scaled back down to the photo's size before saving; the height
    			// is passed first and divided by scaleY.
    			Bitmap scaled = Settings.scaleBitmap(layerBitmap, (int)(layerBitmap.getHeight() / scaleY),(int)(layerBitmap.getWidth() / scaleX));
    			fos = context.openFileOutput(Settings.drawFlagName, Context.MODE_PRIVATE);
    			scaled.compress(Bitmap.CompressFormat.PNG, 80, fos);
    		}
    		catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			try {
    				fos.close();
    			} catch (Exception e) {
    			}
    		}   	
        }
        
    }//class DrawView    
	@Override
	public void onBackPressed(){
		// Leaving with the back key saves too, so both back and the save button keep the drawing.
		drawView.saveImage();
		finish();
	}
	ImageView eraseButton, strokeWidthButton, colorButton, blurButton;
	ImageView undoButton, redoButton, clearButton, saveButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which runs further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Applies default preference values from the resource without rereading it if they were
		// set before, then loads them.
		PreferenceManager.setDefaultValues(this, "alwp_flag3d.450", MODE_PRIVATE, StyleIds.preferences, false);
		Settings.loadPreferences(getSharedPreferences("alwp_flag3d.450", MODE_PRIVATE), this, null);		
        
        Point pt = Settings.getRealDisplaySize(this);
        // The photo is decoded from a cache file; its size sets the first scale ratios against the
        // full display.
        photo = BitmapFactory.decodeFile(Settings.flagCacheFile().getAbsolutePath());
        scaleX = pt.x / (float)photo.getWidth();
        scaleY = pt.y / (float)photo.getHeight();
        scale = scaleX < scaleY ? scaleX : scaleY;
        setContentView(LayoutIds.flagDraw);
        eraseButton = (ImageView)findViewById(ViewIds.eraseButton);
        strokeWidthButton = (ImageView)findViewById(ViewIds.strokeWidthButton);
        colorButton = (ImageView)findViewById(ViewIds.colorButton);
        blurButton = (ImageView)findViewById(ViewIds.blurButton);
        undoButton = (ImageView)findViewById(ViewIds.undoButton);
        redoButton = (ImageView)findViewById(ViewIds.redoButton);
        clearButton = (ImageView)findViewById(ViewIds.clearButton);
        saveButton = (ImageView)findViewById(ViewIds.saveButton);
        eraseButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
                eraseEnabled = !eraseEnabled;
                if(eraseEnabled){
                	eraseButton.setImageResource(DrawableIds.eraserOn);
                    paint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
                }else{
                	eraseButton.setImageResource(DrawableIds.eraserOff);
                    paint.setXfermode(null);
                }
			}        	
        });
        strokeWidthButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
                showStrokeWidthDialog();
			}        	
        });
        colorButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
                showColorPicker();
			}        	
        });
        blurButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				blurEnabled = !blurEnabled;
                if(blurEnabled){
                	blurButton.setImageResource(DrawableIds.blurOn);
                    paint.setMaskFilter(embossFilter);
                }else{
                	blurButton.setImageResource(DrawableIds.blurOff);
                    paint.setMaskFilter(null);
                }
			}        	
        });
        undoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
		        drawView.undo();
			}        	
        });
        redoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
		        drawView.redo();
			}        	
        });
        clearButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
		        drawView.clear();
			}        	
        });
        saveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
		        drawView.saveImage();
		        finish();
			}        	
        });
        // Both start gray because the histories are empty.
        undoButton.setColorFilter(Color.GRAY);
        redoButton.setColorFilter(Color.GRAY);
        drawView = new DrawView(this);
        Settings.logDebug("Screen size=" + pt.x + "x" + pt.y);
        // Posted so it runs after layout, when the view has its real size; the canvases are built
        // from that size rather than from the display size.
        drawView.post(new Runnable() {
        	   public void run() {
          	    	 Settings.logDebug("drawppad=" + drawView.getWidth()+"x"+drawView.getHeight());//within onCreate method
                     scaleX = drawView.getWidth()/(float)photo.getWidth();
                     scaleY = drawView.getHeight()/(float)photo.getHeight();
                     drawView.initCanvases();
        	   }
        });
        LinearLayout.LayoutParams wrapAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        drawView.setLayoutParams(wrapAll);
        LinearLayout drawPad = (LinearLayout)findViewById(ViewIds.drawPad);
        drawPad.addView(drawView);        
        // Round joins and caps on a stroke-style paint give smooth corners and line ends.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // Emboss with light direction (1,1,1), ambient 0.4, specular 6 and blur radius 3.5; the
        // filter button toggles it onto the paint.
        embossFilter = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
        blurFilter = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
    }
}
