/*
 * Draws a full-screen dimmed overlay with one rounded-rectangle cutout, plus guide icons placed
 * around the cutout. A caller sets the cutout bounds with setHole, which takes one icon and an
 * alignment, or with setHoleWithIcons, which takes parallel arrays of icons and positions; both
 * request a redraw. onDraw builds a black screen-sized bitmap and a white hole bitmap, then
 * combines them so the black shows at reduced alpha only outside the hole. Last, it decodes and
 * draws the icons.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.oblerio.yixin.common.utils.DensityUtils;

public class MaskGuiderHoleView extends View {    
    private int screenWidth;   
    private int screenHeight;
    private int left;    
    private int top;   
    private int right;  
    private int bottom;  
    private int iconResId;
    private int[] iconResIds;
    /**
     * Parallel arrays in which iconPositions[i] picks the placement of iconResIds[i]; they are
     * read only while iconResId is 0.
     */
    private int[] iconPositions;
    /**
     * Alignment of the single icon: 2 draws it below the hole and 1 above it, centred across the
     * screen; any other value draws no icon.
     */
    private int iconAlign = 2;
 
    private Bitmap maskBitmap;  
    private Bitmap holeBitmap;   
 
    public MaskGuiderHoleView(Context context) {  
        this(context, null);  
    }  
 
    public MaskGuiderHoleView(Context context, AttributeSet attrs) {  
        super(context, attrs);     
        // Fills its parent so the mask covers the whole screen.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // The fields are still zero here, so the display size is always read at construction; it
        // sizes both mask bitmaps and the saved layers.
        if(screenWidth == 0){
        	DisplayMetrics dm = this.getResources().getDisplayMetrics();
	        screenWidth = dm.widthPixels;
	        screenHeight = dm.heightPixels;
        }
    }  
    
    public void setHole(int left, int top, int right, int bottom, int iconResId, int iconAlign) {
    	this.left = left;  
        this.top = top;  
        this.right = right;  
        this.bottom = bottom;     
        this.iconResId = iconResId;
        this.iconAlign = iconAlign;
        
        // postInvalidate lets callers on threads other than the UI thread request the redraw.
        postInvalidate();
    }
    
    public void setHoleWithIcons(int left, int top, int right, int bottom, int[] iconResIds, int[] iconPositions) {
    	this.left = left;  
        this.top = top;  
        this.right = right;  
        this.bottom = bottom;     
        this.iconResIds = iconResIds;
        // iconResId is not reset here, so the arrays are drawn only if no single icon was set
        // earlier.
        this.iconPositions = iconPositions;
        
        postInvalidate();
    }
    
    @Override    
    protected void onDraw(Canvas canvas) {  
    	// Both masks are rebuilt on every draw from the current hole bounds.
    	maskBitmap = createBackgroundMask();  
    	holeBitmap = createHoleMask();
    	
        Paint p = new Paint();  
        p.setFilterBitmap(false);  
  
        canvas.saveLayer(0, 0,screenWidth, screenHeight, null,  
                Canvas.ALL_SAVE_FLAG);
        
        // the dimmed background is drawn everywhere except over the hole
        canvas.drawBitmap(holeBitmap, 0, 0, p);        
        // SRC_OUT keeps the black only where the hole bitmap is transparent and clears the white
        // hole pixels, so the content beneath shows through the cutout.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));  
        // Alpha 160 out of 255 dims the rest of the screen without hiding it.
        p.setAlpha(160); 
        canvas.drawBitmap(maskBitmap, 0, 0, p);  
        p.setXfermode(null);  
        
        //At last, draw icon
        canvas.saveLayer(0, 0,screenWidth, screenHeight, null, Canvas.ALL_SAVE_FLAG);
        p.setAlpha(255);
        if(this.iconResId != 0){
        	Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), this.iconResId);
            if(iconBitmap != null && this.iconAlign == 2){
	            // Centred on the screen width and placed 20 px below the hole; for example, a
	            // screen 1080 wide and an icon 400 wide give x = 340.
	            canvas.drawBitmap(iconBitmap, (DensityUtils.getScreenWidth(getContext()) -  iconBitmap.getWidth()) / 2, this.bottom + 20, p); 
            }else if(iconBitmap != null && this.iconAlign == 1){
	            canvas.drawBitmap(iconBitmap, (DensityUtils.getScreenWidth(getContext()) -  iconBitmap.getWidth()) / 2, 
	            		this.top - iconBitmap.getHeight() - 20, p); 
            }
        }else{
        	Bitmap iconBitmap;
        	// Positions 3 and 4 align with the hole's left edge plus 20, and 5 and 6 with its
        	// right edge minus the icon width and 20. Positions 3 and 5 go 20 px above the top,
        	// while 4 and 6 go 20 px below the bottom. For example, left 100, top 400 and a 60 px
        	// tall icon at position 3 land at (120, 320); other values draw nothing.
        	for(int i = 0; i<iconResIds.length; i++){
        		iconBitmap = BitmapFactory.decodeResource(getResources(), this.iconResIds[i]);
        		if(iconBitmap != null && iconPositions[i] == 3){
		            canvas.drawBitmap(iconBitmap, this.left + 20,
		            		this.top - iconBitmap.getHeight() - 20, p); 
        		}else if(iconBitmap != null && iconPositions[i] == 4){
		            canvas.drawBitmap(iconBitmap, this.left + 20, this.bottom + 20, p); 
        		}else if(iconBitmap != null && iconPositions[i] == 5){
		            canvas.drawBitmap(iconBitmap, this.right - iconBitmap.getWidth() - 20, 
		            			this.top - iconBitmap.getHeight() - 20, p); 
        		}else if(iconBitmap != null && iconPositions[i] == 6){
		            canvas.drawBitmap(iconBitmap, this.right - iconBitmap.getWidth() - 20, 
		            		this.bottom + 20, p); 
        		}
        	}
        }
    }  
 
    private Bitmap createHoleMask() {
    	Bitmap mask = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);

        RectF oval = new RectF(this.left, this.top, this.right, this.bottom);        
        // The corner radius is 15 px; the opaque white pixels mark the area that the SRC_OUT step
        // clears.
        canvas.drawRoundRect(oval, 15, 15, p);        
        return mask;
    }  
 
    private Bitmap createBackgroundMask() {  
    	Bitmap bgMask = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bgMask);  
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);  
        p.setColor(Color.BLACK);  
        RectF oval = new RectF(0, 0, screenWidth, screenHeight);  
        // Opaque black over the whole screen; how dark it appears comes from the alpha applied in
        // onDraw.
        canvas.drawRect(oval, p);  
        return bgMask;  
    }  
}
