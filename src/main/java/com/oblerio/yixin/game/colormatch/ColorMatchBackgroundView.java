/*
 * Paints the colour-match backdrop on a surface: a horizontal pink gradient, twelve sprites
 * scattered across the top band that fade in and out, and three buildings that bob up and down.
 * prepareBitmaps loads and scales the images, and repeat calls stop early once isResPrepareOk is
 * set. start does nothing until that flag is set. While setAnimStart(true) is in effect, each
 * drawCanvas call draws the sprites and the offset buildings and then advances their alpha and
 * offset; otherwise it draws only the buildings at rest.
 */
package com.oblerio.yixin.game.colormatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.game.AbsGameBackgroundView;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ColorMatchBackgroundView extends AbsGameBackgroundView {
    Paint mBackgroundPaint = new Paint();
    private Bitmap mStartBitmap;
    private Bitmap mYugeLogoBitmap;

    /**
     * randomStars fills this list during prepareBitmaps. Each entry keeps its own alpha, step and
     * fading direction.
     */
    private List<Star> mStars = Collections.synchronizedList(new ArrayList<Star>());

    /**
     * This is the number of stars, and also the number of equal-width columns the usable width is
     * split into.
     */
    private static final int STAR_MIN_COUNT = 12;
    Paint mPaint;
    private boolean isAnimStart = false;
    private boolean isResPrepareOk = false;
    private Canvas mCanvas;
    private int mFrameIndex;

    private Bitmap mBuildingBitmap;
    private List<Building> mBuildings= Collections.synchronizedList(new ArrayList<Building>());
    /**
     * Holds three scaled copies of the building image. randomBuildings uses index 0 for the centre
     * building, 1 for the left and 2 for the right.
     */
    private List<Bitmap> mBuildingBitmaps=new ArrayList<>();

    public ColorMatchBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    @Override
    public void prepareBitmaps() {
        super.prepareBitmaps();
        // Later calls return here, so stars and buildings are not added a second time. mStars is
        // only ever appended to.
        if (isResPrepareOk) {
            return;
        }
        String module = YugeGame.COLOR_MATCH.getModuleName();
        mStartBitmap = GameUtil.getBitmapFromResPath(module, "ic_color_match_star.png");

        mYugeLogoBitmap = BitmapUtils.extractBitmap(getResources().getDrawable(R.drawable.ic_game_yuge_red));

        randomStars();

        mBuildingBitmap = GameUtil.getBitmapFromResPath(module, "ic_color_match_building.png");
        for(int i=0;i<3;i++) {
            // size runs from 8 to 13, so each copy is scaled to between 0.8 and 1.3 of the source
            // image.
            int size = new Random().nextInt(6)+8;
            float ratio = size / 10f;
            Bitmap bitmap =BitmapUtils.scaleBitmapByRatio(mBuildingBitmap, ratio,true);
            mBuildingBitmaps.add(bitmap);
        }
        randomBuildings();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The flag is set only after the pause above, so start keeps returning early until then.
        isResPrepareOk = true;
    }

    private void randomStars() {

        //边距
        int margins = DensityUtils.dp2px(getContext(), 40);

        int totalWeight = DensityUtils.getScreenWidth(getContext()) - margins* 2;

        // Example: with a 1080-px screen and 40 dp equal to 120 px, totalWeight is 840 and each
        // column is 70 px wide. Star i then gets an x in [120 + 70i, 190 + 70i).
        int avgWeight = totalWeight / STAR_MIN_COUNT;

        for (int i = 0; i < STAR_MIN_COUNT; i++) {
            mStars.add(randomAStar( (i * avgWeight + margins),  (((i+1)*avgWeight)+margins)));
        }
    }

    private void randomBuildings(){
        mBuildings.clear();
        int bottomOffset=DensityUtils.dp2px(getContext(),60);
        Bitmap mainBitmap=mBuildingBitmaps.get(0);
        // startBottom is the top edge of the centre building. Its base therefore sits 130 dp (70 +
        // 60) above the bottom of the screen.
        int startBottom=DensityUtils.getScreenHeight(getContext())-DensityUtils.dp2px(getContext(),70)-bottomOffset-mainBitmap.getHeight();

        Building building0=new Building();
        building0.bitmap=mainBitmap;
        building0.startY=startBottom;
        building0.yOffset=0f;
        // startX is the bitmap's left edge, so the building's left side sits at the screen centre,
        // not its middle.
        building0.startX=DensityUtils.getScreenWidth(getContext())/2;
        building0.maxOffset=DensityUtils.dp2px(getContext(),5)+new Random().nextInt(20);

        Bitmap minBitmap0=mBuildingBitmaps.get(1);
        Building building1=new Building();
        building1.bitmap=minBitmap0;
        building1.startX=DensityUtils.dp2px(getContext(),40);
        // The left building's top is raised by half its own height above the centre building's
        // top. The right building below is raised by its full height and aligned 40 dp from the
        // right edge.
        building1.startY=startBottom-minBitmap0.getHeight()/2;
        building1.yOffset=0f;
        building1.maxOffset=DensityUtils.dp2px(getContext(),4)+new Random().nextInt(16);

        Bitmap minBitmap1=mBuildingBitmaps.get(2);
        Building building2=new Building();
        building2.bitmap=minBitmap1;
        building2.startX=DensityUtils.getScreenWidth(getContext())-DensityUtils.dp2px(getContext(),40)-minBitmap1.getWidth();
        building2.startY=startBottom-minBitmap1.getHeight();
        building2.yOffset=0f;
        building2.maxOffset=DensityUtils.dp2px(getContext(),6)+new Random().nextInt(12);


        mBuildings.add(building0);
        mBuildings.add(building1);
        mBuildings.add(building2);
    }


    @Override
    public synchronized void start(){
        // The call is dropped rather than queued, so drawing begins only when start is called
        // again after preparation.
        if (!isResPrepareOk) {
            return;
        }
        super.start();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 持有屏幕常亮
        setKeepScreenOn(true);
        LinearGradient linearGradient = new LinearGradient(0, 0, DensityUtils.getScreenWidth(getContext()), 0, new int[]{0xFFFF9E81, 0xFFFFB1B5}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        mBackgroundPaint.setShader(linearGradient);
    }

    @Override
    protected void drawCanvas() {
        try {
            mFrameIndex++;

            // lockCanvas can return null when the surface is not available, and the frame is then
            // skipped.
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawPaint(mBackgroundPaint);
                if (isAnimStart){
                    for (Star star : mStars) {
                        mPaint.setAlpha(star.alpha);
                        mCanvas.drawBitmap(star.bitmap, star.startX, star.startY, mPaint);
                    }
                    //星星变化
                    starStepOn();

                    for (Building b:mBuildings){
                        mCanvas.drawBitmap(b.bitmap, b.startX, b.startY+b.yOffset, null);
                    }

                    buildingStepOn();
                }else{
                    // While not animating, only the buildings are drawn, and they ignore yOffset.
                    for (Building b:mBuildings){
                        mCanvas.drawBitmap(b.bitmap, b.startX, b.startY, null);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Posting in finally unlocks the canvas even when drawing threw an exception.
            if (mCanvas != null) {
                mHolder.unlockCanvasAndPost(mCanvas);
            }
        }
    }

    @Override
    protected Bitmap getYugeLogoBitmap() {
        return mYugeLogoBitmap;
    }


    public void setAnimStart(boolean animStart) {
        mFrameIndex = 0;
        isAnimStart = animStart;
    }

    /**
     * 随机出一个Star 的内容
     * 大小，透明度，位置都随机
     */
    private Star randomAStar(int min,int max) {
        Star star = new Star();

        // size runs from 4 to 9, giving a scale of 0.4 to 0.9 of the star image. The scale is used
        // only when no logo bitmap is returned.
        int size = new Random().nextInt(6)
                + 4;
        float ratio = size / 10f;
        Bitmap logo = getRandomYugeLogoBitmap();
        Bitmap startBitmap = logo != null ? logo : BitmapUtils.scaleBitmapByRatio(
                mStartBitmap, ratio,true);
        star.bitmap = startBitmap;
        // Alpha starts between 127 and 254.
        star.alpha = new Random().nextInt(128) + 127;

        Random random1=new Random();
        star.startX = min + random1.nextInt(max-min<0?0:max-min);

        Random random2=new Random();
        star.startY = random2.nextInt(300);

        // One of the four indices maps to false, so about a quarter of the stars keep a step of 0
        // and never change alpha. The rest get a step of 1 to 3.
        int stepOnNumbers=new Random().nextInt(4);
        boolean[] isStepOn={false,true,true,true};
        if(isStepOn[stepOnNumbers]){
            star.step=new Random().nextInt(3)+1;
        }
        return star;
    }

    /**
     * 通过步长来改变透明度
     */
    private synchronized void starStepOn() {

        for (Star s : mStars) {
            if (s.isDown) {
                // Example: alpha 2 with step 3 gives -1, which clamps to 0 and turns the star to
                // brightening. Alpha 254 with step 3 gives 257, which clamps to 255 and turns it
                // to fading.
                int alpha = s.alpha - s.step;

                if (alpha < 0) {
                    s.alpha = 0;
                    s.isDown = false;
                } else {
                    s.alpha = alpha;
                }
            } else {
                int alpha = s.alpha + s.step;

                if (alpha > 255) {
                    s.alpha = 255;
                    s.isDown = true;
                } else {
                    s.alpha = alpha;
                }
            }
        }
    }

    private synchronized void buildingStepOn(){
        Iterator<Building> iterator=mBuildings.iterator();
        Random random=new Random();
        // One speed, from 0.1 to 0.5 px, is drawn per frame and shared by all three buildings.
        float speed=(random.nextInt(5)+1)/10f;
        while (iterator.hasNext()){
            Building b=iterator.next();

           if(b.isDown){
                b.yOffset+=speed;
                // Buildings start moving down from offset 0, turn at maxOffset and turn again at
                // 0. yOffset can overshoot either bound by at most one step.
                if(b.yOffset>=b.maxOffset){
                    b.isDown=false;
                }

            }else{
                b.yOffset-=speed;
                if(b.yOffset<=0f){
                    b.isDown=true;
                }
            }
        }

    }


    private class Star {
        Bitmap bitmap;
        int alpha;
        int step;//步长
        int startX;
        int startY;

        /**
         * Stars start by fading out.
         */
        boolean isDown = true;

    }

    private class Building{
        Bitmap bitmap;
        int startX;
        int startY;
        float yOffset;
        int maxOffset;

        boolean isDown=true;
    }
}
