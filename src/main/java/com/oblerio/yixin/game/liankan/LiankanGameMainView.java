/*
 * Runs a tile-matching board drawn as a grid of bitmaps, where the player taps two cells with the
 * same image to clear them if a path through empty cells joins them with at most two turns. The
 * constructor sizes the cells and loads images on a background thread, and nothing draws or reacts
 * to touch until that thread sets isInit. shuffleBitmaps then fills mItemInfoList, and onDraw
 * lazily gives each cell its Rect, which the matching code reads. A tap toggles selection; a
 * second selected cell is checked by checkIfMatch, and a match either clears at once or animates a
 * connecting line first. After each clear the board is checked for game over, or reshuffled if no
 * pair remains; the tip button highlights a findable pair with a pulsing animation.
 */
package com.oblerio.yixin.game.liankan;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.oblerio.yixin.common.utils.BitmapUtils;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.game.AbsGameMainView;
import com.oblerio.yixin.game.GameSound;
import com.oblerio.yixin.game.GameUtil;
import com.oblerio.yixin.game.YugeGame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields and methods not declared here, such as mSoundManager, mChildGameListener and playSound,
 * come from AbsGameMainView.
 */
public class LiankanGameMainView extends AbsGameMainView {


    private static final String TAG = "LiankanGameMainView";
    /**
     * Keys are "0" to "19" for normal images and "0_selected" to "19_selected" for their selected
     * form, each scaled to one cell. shuffleBitmaps takes half the map size as the number of
     * distinct images, so it expects each image to have its selected partner.
     */
    private Map<String, Bitmap> mLiankanBitmaps = new HashMap<>(); // 保存所有的游戏图片
    /**
     * Holds (mRowCount + 2) * (mColumnCount + 2) cells in row-major order, so a cell's position in
     * the list equals its index field; recreateLeftItemInfo and onDraw look cells up by that
     * position.
     */
    private List<ItemInfo> mItemInfoList = new ArrayList<>();

    /**
     * Bounds of the tip button, computed once in the first onDraw; onTouchEvent reads it, so a
     * draw has to happen before the first tap.
     */
    Rect mBtnRect;
    /**
     * 抗锯齿画笔
     */
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();

    /**
     * Stroke-only paint, 2dp wide, for the animated line between two matched cells.
     */
    private Paint mPathPaint = new Paint();
    /**
     * 提示按钮的图片,可以存储22，21，20，30，31，32，33这几个数字
     */
    private Map<String, Bitmap> mTipsBitmaps = new HashMap<>();

    /**
     * 默认是10行8列
     */
    int mRowCount = 10;
    /**
     * Both counts are overwritten from sizeData in the constructor.
     */
    int mColumnCount = 8;

    /**
     * 各种间距和高度
     */
    int mTopMargin;
    /**
     * mVerticalSpacing is the gap between columns and mHorizontalSpacing the gap between rows, as
     * setupUI, onDraw and isNeighbor use them.
     */
    int mLeftMargin;
    int mRightMargin;
    int mVerticalSpacing;
    int mHorizontalSpacing;
    int mEachWidth;
    int mEachHeight;

    /**
     * 当前剩余的提示次数
     */
    int mLeftTipCount = 0;
    /**
     * 总的提示次数
     */
    int mTotalCount = 0;
    /**
     * Screen-coordinate corners of the current connection, built by createPoints in checkIfMatch
     * and turned into mLinePath by matchSuccess.
     */
    private List<Point> mPathPoints;  // 连接路径点的集合
    private ValueAnimator mBitmapAnimator;
    private ValueAnimator mLineAnimator;
    /**
     * Scale for the two tip cells, swinging 1.0 to 0.5 and back while the tip animation runs.
     */
    private float mBitmapAnimRatio; // 图像的动画的比例
    /**
     * Fraction, 0 to 1, of the connection path length that onDraw draws.
     */
    private float mLineAnimRatio; // 连线的动画的比例
    private ItemInfo mTipStartItem; // 提示的第一个方块
    private ItemInfo mTipEndItem;   // 提示的第二个方块
    /**
     * Set by matchSuccess; clearMatchState empties the bitmaps of these two cells but keeps the
     * references.
     */
    ItemInfo mStartItem; // 当前选中的第一个方块
    ItemInfo mEndItem;  // 当前选中的第二个方块

    /**
     * 不用每次都new对象啦
     */
    private Path mTruncatePath = new Path();
    /**
     * Reused every frame in onDraw to cut the line path down to its animated length.
     */
    private PathMeasure mPathMeasure = new PathMeasure();
    private Path mLinePath; // 要连线了，需要的路径
    /**
     * Durations are in milliseconds.
     */
    private long mLineDuration = 500;
    private long mBitmapAnimDuration = 1000;

    /**
     * 图片是线程来异步加载的
     */
    private boolean isInit = false;


    /**
     * sizeData[0] is the row count and sizeData[1] the column count.
     */
    public LiankanGameMainView(Context context, AttributeSet attrs, int[] sizeData) {
        super(context, attrs);
        // The counts must be set before setupUI, because the cell width is divided by
        // mColumnCount, and setupUI must run before loading, because each bitmap is scaled to
        // mEachWidth by mEachHeight.
        this.mRowCount = sizeData[0] ;
        this.mColumnCount = sizeData[1];
        setupUI(); // 设置一些布局的参数
        /*
         * 初始化各种画笔的参数
         *
         */
        mPaint.setAntiAlias(true);
        mTextPaint.setColor(0xff6f7dd1);
        int textSize = DensityUtils.dp2px(getContext(), 14);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);
        mPathPaint.setColor(0xffffe036);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));
        /*
         * 开一个线程加载自己内部的图片
         */
        new Thread() {
            @Override
            public void run() {
                loadSelfBitmaps();
            }
        }.start();
    }


    /**
     * 设置一些布局的参数
     */
    private void setupUI() {  // 设置各种间距之类的变量啊
        // All sizes are converted from dp to pixels for the current screen density.
        mTopMargin = DensityUtils.dp2px(getContext(), 14);
        mLeftMargin = DensityUtils.dp2px(getContext(), 14);
        mRightMargin = DensityUtils.dp2px(getContext(), 14);
        mVerticalSpacing = DensityUtils.dp2px(getContext(), 4);
        mHorizontalSpacing = DensityUtils.dp2px(getContext(), 4);
        // Fits mColumnCount cells plus the gaps between them across the screen width, with integer
        // division dropping any remainder. Example: a 1080 px screen at density 3 gives margins of
        // 42 and a spacing of 12, so with 8 columns the width is (1080 - 42 - 42 - 7 * 12) / 8 =
        // 114; cells are square.
        mEachWidth = (DensityUtils.getScreenWidth(getContext()) -  mLeftMargin - mRightMargin - (mColumnCount - 1) * mVerticalSpacing) / mColumnCount; // 列宽
        mEachHeight = mEachWidth; // 行高
    }


    /**
     * 洗牌,就是所有的位置都重新随机一次
     */
    public void shuffleBitmaps() {
        // Needs the images loaded, and at least one image pair so that iconCount is not zero.
        if (isInit) {
            mItemInfoList.clear();  // 清除所有的集合
            List<String> bitmapIds = new ArrayList<>();
            int itemCount = mColumnCount * mRowCount; // 这个游戏可以有不同的矩阵
            // Fills itemCount ids by repeating every image id num times, then adds the first
            // leftCount / 2 ids twice. Example: 10 x 8 = 80 cells with 20 images gives num = 4, 80
            // ids and leftCount = 0; 6 x 6 = 36 cells gives num = 1, 20 ids, leftCount = 16, and
            // ids 0 to 7 added twice more.
            int iconCount = mLiankanBitmaps.size() / 2;
            int paddingCount = itemCount % iconCount;
            int num = itemCount / iconCount;
            for (int i = 0; i < num; i++) {
                for (int j = 0; j < iconCount; j++) {
                    bitmapIds.add(String.valueOf(j));
                }
            }
            int leftCount = itemCount - bitmapIds.size();
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < leftCount / 2; j++) {
                bitmapIds.add(String.valueOf(j));
                }
            }
            Collections.shuffle(bitmapIds);  // 对id进行重排
            Logger.logDebug(TAG, "bitmap ids = " + bitmapIds.size());
            // Builds a ring of border cells around the playing area; their bitmapId stays null, so
            // they count as empty and give paths a free lane around the board. Rects stay null
            // here and are filled in by onDraw.
            for (int i = 0 ; i < mRowCount + 2; i++) {
                for (int j = 0; j < mColumnCount + 2; j++) {
                    ItemInfo itemInfo = new ItemInfo();
                    if (j == 0 || j == mColumnCount + 1 || i == 0 || i == mRowCount + 1) { // 边框
                        itemInfo.isHidden = true;
                    } else {
                        // Takes the shuffled ids in order, so each inner cell gets exactly one of
                        // the itemCount ids.
                        itemInfo.bitmapId = bitmapIds.remove(0);
                    }
                    itemInfo.row = i;
                    itemInfo.column = j;
                    itemInfo.index = i * (mColumnCount + 2) + j;
                    mItemInfoList.add(itemInfo);
                }
            }
            Logger.logDebug(TAG, "bitmap ids = " + bitmapIds.size() + "mItemInfoList size = " + mItemInfoList.size());
            for (ItemInfo itemInfo : mItemInfoList) {
                Logger.logDebug(TAG, itemInfo.toString());
            }
        }
    }

    /**
     * Stores image i of the files under key i - 1, so keys run from "0"; files that fail to load
     * are left out of the map.
     */
    public void loadSelfBitmaps() { // 初始化一些bitmap
        if (isInit) { // 肯定只加载一次哈
            return;
        }
        String moduleName = YugeGame.LIANKAN.getModuleName();
        for (int i = 1; i <= 20; i++) { // 加载20张图片
            String bitmapName = String.format("ic_liankan_main_icon_%s.png", i);
            String bitmapSelectedName = String.format("ic_liankan_main_icon_%s_selected.png", i);
            Bitmap bitmap = GameUtil.getBitmapFromResPath(moduleName, bitmapName); // 获取图片信息
            if (bitmap != null) {
                Bitmap tempBitmap = BitmapUtils.scaleBitmap(bitmap, mEachWidth, mEachHeight, true);
                mLiankanBitmaps.put(String.valueOf(i - 1), tempBitmap);
            }

            Bitmap bitmapSelected = GameUtil.getBitmapFromResPath(moduleName, bitmapSelectedName);
            if (bitmapSelected != null) {
                Bitmap tempBitmap = BitmapUtils.scaleBitmap(bitmapSelected, mEachWidth, mEachHeight, true);
                mLiankanBitmaps.put((i - 1) + "_selected", tempBitmap);
            }
        }

        // onDraw picks the tip button image by the key total tips followed by tips left, so only
        // these seven pairs have an image.
        String[] tipNumbers = new String[]{"20", "21", "22", "30", "31", "32", "33"}; // 提示的按钮
        for (String number : tipNumbers) { // 保存提示按钮的图片
            Bitmap bitmap = GameUtil.getBitmapFromResPath(moduleName, String.format("ic_liankan_main_btn_%s.png", number));
            mTipsBitmaps.put(number, bitmap);
        }

        isInit = true; // 加载完图片和其它信息
    }

    /**
     * Starts a new tip budget, making every tip available again.
     */
    public void setTotalTipCount(int totalTipCount) {
        this.mTotalCount = totalTipCount;
        mLeftTipCount = totalTipCount;
    }

    /**
     * One grid cell: its on-screen Rect, its image id and its row and column; a null bitmapId
     * marks it empty, as border and cleared cells are, which lets paths pass through it.
     */
    private class ItemInfo { // 就是位图和矩形的合并
        public Rect rect;
        public String bitmapId; // 图片的id，唯一的标志
        public boolean isSelected = false; // 是否被选中
        public int row; // 所在的行
        public int column; // 所在的列
        public int index; // 在列表中的序号
        public boolean isHidden = false;
        public boolean isEmpty() {
            return bitmapId == null;
        }

        @Override
        public String toString() {
            return "ItemInfo{" +
                    "rect=" + rect +
                    ", bitmapId='" + bitmapId + '\'' +
                    ", isSelected=" + isSelected +
                    ", row=" + row +
                    ", column=" + column +
                    ", index=" + index +
                    ", hidden=" + isHidden +
                    '}';
        }
    }

    /**
     * Clearing the id makes the cell empty, so it stops drawing and paths may now run through it.
     */
    private void clearItemInfoBitmap(ItemInfo current) {
        current.bitmapId = null; // 进行图片的清除啊
    }

    /**
     * Linear scan; cells without a Rect yet cannot be hit. Border cells have Rects too, but
     * onTouchEvent ignores them because they are empty.
     */
    private ItemInfo findTargetItemInfo(int x, int y) { // 点中了一个方格
        for (ItemInfo itemInfo : mItemInfoList) { // 如果x,y是横纵坐标的点，判断是否点在了指定的矩形内
            if (itemInfo.rect != null && itemInfo.rect.contains(x, y)) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Collects the selected cells and checks a match only when exactly two are selected; the other
     * one becomes currentItem: if the first selected is clickItem, the second is used.
     */
    private void refreshBitmapState(ItemInfo clickItem) { // 选中了两个方格时才进行匹配
        List<ItemInfo> tempInfo = new ArrayList<>();
        for (ItemInfo itemInfo : mItemInfoList) {  // 所有的小方格
            if (itemInfo.isSelected) {
                tempInfo.add(itemInfo); // 把选中的图像加入进去
            }
        }
        if (tempInfo.size() == 2) { // 这是目前点中的两个方格
            int index = 0;
            if (tempInfo.get(0) == clickItem) {
                index = 1;
            }
            checkIfMatch(tempInfo.get(index), clickItem); // 核对连接的情况
        }
        invalidate();
    }

    /**
     * Tries the shortest link first: adjacent, then straight, then one turn, then two turns,
     * keeping the first that works; both cells are selected and therefore non-empty, so their ids
     * are non-null.
     */
    private void checkIfMatch(ItemInfo currentItem, ItemInfo clickItem) { // 相邻、一条线、两条线、三条线几种连接模式
        if (!isBitmapMatch(currentItem, clickItem)) { // 图片没有匹配，所以就失败了
            matchFail(currentItem, clickItem);
            return;
        }
        if (isNeighbor(currentItem, clickItem)) {  // 它们是相邻的状态
            matchSuccess(currentItem, clickItem);
        } else if (isOneLineConnection(currentItem, clickItem)) { // 0个拐点同一行或者列之中
            Logger.logDebug(TAG, "isOneLineConnection");
            mPathPoints = createPoints(currentItem, clickItem, null); // 没有拐点
            matchSuccess(currentItem, clickItem);
        } else if (isTwoLineConnection(currentItem, clickItem)) {  // 有一个拐点
            // The single corner is wrapped in an array so createPoints builds start edge, corner,
            // end edge.
            Point[] twoPoints = new Point[]{getTwoLineConnectionPoint(currentItem, clickItem)};
            mPathPoints = createPoints(currentItem, clickItem, twoPoints); // create the path point now
            matchSuccess(currentItem, clickItem);
        }  else if (isThreeLineConnection(currentItem, clickItem)) {
            Point[] twoPoints = getThreeLineConnectionPoint(currentItem, clickItem);
            mPathPoints = createPoints(currentItem, clickItem, twoPoints); // create the path point now
            matchSuccess(currentItem, clickItem);
        } else {
            matchFail(currentItem, clickItem);
        }
    }

    /**
     * Joins the points into a polyline starting at the first one, so the list must not be empty.
     */
    private Path createLinePath(List<Point> points) {
        Path linePath = new Path();
        linePath.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            linePath.lineTo(points.get(i).x, points.get(i).y);
        }
        return linePath;
    }

    /**
     * Adjacent cells have no line to draw and are cleared at once; other matches animate the line,
     * and the cells are cleared in the animator's end callback.
     */
    private void matchSuccess(ItemInfo currentItem, ItemInfo clickItem) {

        this.mStartItem = currentItem;
        this.mEndItem = clickItem;
        // The key is the enum constant's name, "RESULT_RIGHT", the same string loadSelfSounds
        // registers.
        playSound(GameSound.LostFish.RESULT_RIGHT.name());
        if (!isNeighbor(currentItem, clickItem)) {
            if (mPathPoints != null) {
                mLinePath = createLinePath(mPathPoints);
                startLineAnim();
            }
        } else { // 重置状态啊
            clearMatchState();
            // Cleared cells leave only empty cells once every tile is gone, and the game-over
            // callback gets -1.
            if (isGameOver()) {
                if (mChildGameListener != null) {
                    mChildGameListener.onGameOver(-1);
                }
            } else {
                checkIfRecreateLeftItemInfo(); // 重新设置没有被清除的方块
            }
        }
    }

    /**
     * When no pair can be connected, reshuffles the remaining tiles up to 10 times, stopping as
     * soon as one shuffle gives a connectable pair; each attempt shows a toast, and after 10
     * failures the board is left as it is.
     */
    private void checkIfRecreateLeftItemInfo() {
        ItemInfo[] items = findTipItems();
        if (null == items) {
            for (int i = 0; i < 10; i++) {
                recreateLeftItemInfo();
                items = findTipItems();
                if (null != items) {
                    return;
                }
            }
        }
    }

    private void clearTipItem() {
        mTipStartItem = null;
        mTipEndItem = null;
    }

    // 根据不同的点来检查不同的连接方式啊
    private boolean findLineConnection(int result, ItemInfo currentItem, ItemInfo clickItem) {
        if (result == 1) {
            return isOneLineConnection(currentItem, clickItem);
        } else if (result == 2) {
            return isTwoLineConnection(currentItem, clickItem);
        } else if (result == 3) {
            return isThreeLineConnection(currentItem, clickItem);
        }
        return false;
    }

    /**
     * Returns the first connectable pair with equal images, scanning cells in list order and
     * trying segment counts in a random order so tips vary. Every non-empty pair may be tried with
     * all three searches, and the three-segment search scans the grid twice nested, so this is the
     * slowest routine here.
     */
    private ItemInfo[] findTipItems() {
        clearTipItem();
        List<Integer> indexList = new ArrayList<>();
        indexList.add(1);
        indexList.add(2);
        indexList.add(3);
        Collections.shuffle(indexList);
        for (ItemInfo currentItem : mItemInfoList) {
            if (currentItem.isEmpty()) {
                continue;
            }
            for (int index : indexList) {  // 检查所有的可能性
                for (ItemInfo clickItem : mItemInfoList) {
                    if (clickItem != currentItem) {
                        if (clickItem.isEmpty()) {
                            continue;
                        }
                        if (findLineConnection(index, currentItem, clickItem) && !currentItem.isEmpty() && !clickItem.isEmpty() &&
                                isBitmapMatch(currentItem, clickItem)) { // 找到了
                            return new ItemInfo[]{currentItem, clickItem};
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Keeps the just-tapped cell selected and deselects the other, so that tap starts a new pair.
     */
    private void matchFail(ItemInfo currentItem, ItemInfo clickItem) {
        resetSelectState(clickItem);
    }

    /**
     * Deselects every cell except clickItem.
     */
    private void resetSelectState(ItemInfo clickItem) {
        for (ItemInfo itemInfo : mItemInfoList) {
            if (itemInfo != clickItem) {
                itemInfo.isSelected = false;
            }
        }
        invalidate();
    }

    /**
     * With no corners, joins the facing edges of two cells in one row or column; with corners,
     * runs from the edge of currentItem facing the first corner, through the corner centers, to
     * the edge of clickItem facing the last one. Example: same row, current left 42 and click left
     * 294, so the line runs from current.right to click.left at current's centerY.
     */
    private List<Point> createPoints(ItemInfo currentItem, ItemInfo clickItem, Point[] points) { //创建一个坐标点列表
        List<Point> pointList = new ArrayList<>();
        if (null == points) {
            if (clickItem.row == currentItem.row) {  // 同一行
                Point startPoint;
                Point endPoint;
                if (clickItem.rect.left > currentItem.rect.left) { // clickItem 是目前的右边那个图形
                    startPoint = new Point(currentItem.rect.right, currentItem.rect.centerY());
                    endPoint = new Point(clickItem.rect.left, currentItem.rect.centerY());
                } else {
                    startPoint = new Point(currentItem.rect.left, currentItem.rect.centerY());
                    endPoint = new Point(clickItem.rect.right, currentItem.rect.centerY());
                }
                pointList.add(startPoint);
                pointList.add(endPoint);
            }

            if (clickItem.column == currentItem.column) { // 同一列
                Point startPoint;
                Point endPoint;
                if (clickItem.rect.top > currentItem.rect.top) {
                    startPoint = new Point(currentItem.rect.centerX(), currentItem.rect.bottom);
                    endPoint =  new Point(clickItem.rect.centerX(), clickItem.rect.top);
                } else {
                    startPoint = new Point(currentItem.rect.centerX(), currentItem.rect.top);
                    endPoint =  new Point(clickItem.rect.centerX(), clickItem.rect.bottom);
                }
                pointList.add(startPoint);
                pointList.add(endPoint);
            }
        } else if (points.length == 1) { //有一个和两个的点啊
            Point point = points[0];
            Point startPoint = createStartPointToMiddle(currentItem, point);
            Point endPoint = createPointMiddleToEnd(point, clickItem);

            pointList.add(startPoint);
            pointList.add(point);
            pointList.add(endPoint);

        } else if (points.length == 2) {
            Point firstPoint = points[0];
            Point secondPoint = points[1];
            Point startPoint = createStartPointToMiddle(currentItem, firstPoint);
            Point endPoint = createPointMiddleToEnd(secondPoint, clickItem);
            pointList.add(startPoint);
            pointList.addAll(Arrays.asList(points));
            pointList.add(endPoint);
        }
        return pointList;
    }

    /**
     * Picks the edge midpoint of currentItem that faces middlePoint. Cells in one row share top
     * and bottom and so centerY, and cells in one column share centerX, which is what the equality
     * tests rely on; a middle point sharing neither gives null.
     */
    private Point createStartPointToMiddle(ItemInfo currentItem, Point middlePoint) {
        Point startPoint = null;
        if (middlePoint.y == currentItem.rect.centerY()) {
            if (middlePoint.x > currentItem.rect.centerX()) {
                startPoint = new Point(currentItem.rect.right, currentItem.rect.centerY());
            } else {
                startPoint = new Point(currentItem.rect.left, currentItem.rect.centerY());
            }
        }
        if (middlePoint.x == currentItem.rect.centerX()) {
            if (middlePoint.y > currentItem.rect.centerY()) {
                startPoint = new Point(currentItem.rect.centerX(), currentItem.rect.bottom);
            } else {
                startPoint = new Point(currentItem.rect.centerX(), currentItem.rect.top);
            }
        }
        return startPoint;
    }


    /**
     * Same as createStartPointToMiddle, but picks the edge of clickItem that faces middlePoint.
     */
    private Point createPointMiddleToEnd(Point middlePoint, ItemInfo clickItem) {
        Point endPoint = null;
        if (middlePoint.y == clickItem.rect.centerY()) { // 是左右关系
            if (middlePoint.x > clickItem.rect.centerX()) {
                endPoint = new Point(clickItem.rect.right, clickItem.rect.centerY());
            } else {
                endPoint = new Point(clickItem.rect.left, clickItem.rect.centerY());
            }
        }
        if (middlePoint.x == clickItem.rect.centerX()) {
            if (middlePoint.y > clickItem.rect.centerY()) { // 是上下关系
                endPoint = new Point(clickItem.rect.centerX(), clickItem.rect.bottom);
            } else { // 是下上关系
                endPoint = new Point(clickItem.rect.centerX(), clickItem.rect.top);
            }
        }
        return endPoint;
    }

    /**
     * Adjacency is judged by Rect positions: same row with lefts one cell plus gap apart, or same
     * column with tops one cell plus gap apart. With width 114 and gap 12 the distance must be
     * exactly 126; column 0 to column 1 is 42 apart, so a border cell never counts as a neighbor.
     */
    private boolean isNeighbor(ItemInfo currentItem, ItemInfo clickItem) {
        return (Math.abs(currentItem.rect.left - clickItem.rect.left) == mEachWidth + mVerticalSpacing && currentItem.row == clickItem.row) ||
                (Math.abs(currentItem.rect.top - clickItem.rect.top) == mEachHeight + mHorizontalSpacing && currentItem.column == clickItem.column);
    }

    /**
     * Deselects every cell, with no exception, and redraws.
     */
    private void resetSelectState() {
        for (ItemInfo itemInfo : mItemInfoList) {
            itemInfo.isSelected = false;
        }
        invalidate();
    }

    /**
     * Compares image ids with any "_selected" suffix stripped; both cells must be non-empty or the
     * null id throws.
     */
    private boolean isBitmapMatch(ItemInfo current, ItemInfo click) {
        String currentId = current.bitmapId.replace("_selected", "");
        String clickId = click.bitmapId.replace("_selected", "");
        return currentId.equals(clickId);
    }

    /**
     * True when every listed column in this row is empty; columns outside the grid are skipped and
     * an empty list gives true.
     */
    private boolean isThisRowEmpty(int row, List<Integer> columnList) {
        boolean isEmptyRow = true;
        for (int i = 0; i < columnList.size(); i++) {
            int column = columnList.get(i);
            ItemInfo itemInfo = findItemInfo(row, column); // 找到实际的图形
            if (itemInfo == null) {
                continue;
            }
            if (!itemInfo.isEmpty()) {
                isEmptyRow = false; // 这一行的不为空
                break;
            }
        }
        return isEmptyRow;
    }

    /**
     * Column counterpart of isThisRowEmpty: true when every listed row is empty in this column.
     */
    private boolean isThisColumnEmpty(List<Integer> rowList, int column) {
        boolean isEmpty = true; // 初始设置为空
        for (int i = 0; i < rowList.size(); i++) {
            int row = rowList.get(i);
            ItemInfo itemInfo = findItemInfo(row, column); // 行，列对应的方块
            if (itemInfo == null) {
                continue;
            }
            if (!itemInfo.isEmpty()) { // 有不为空的啦
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }

    /**
     * Checks only the cells strictly between the two, not the endpoints. Example: rows 2 and 5 in
     * one column give min 3 and start 2, so rows 3 and 4 are checked; adjacent cells produce an
     * empty list and pass. Cells sharing neither row nor column fail.
     */
    private boolean isOneLineConnection(ItemInfo currentItem, ItemInfo clickItem) { // 判断是否能用一条直线连接
        if (currentItem.column == clickItem.column) {
            int min = Math.abs(clickItem.row - currentItem.row);
            int start = Math.min(clickItem.row, currentItem.row);
            List<Integer> rowList = new ArrayList<>();
            for (int i = start + 1; i < start + min; i++) {
                rowList.add(i);
            }
            return isThisColumnEmpty(rowList, currentItem.column);
        } else if (currentItem.row == clickItem.row) {
            int min = Math.abs(clickItem.column - currentItem.column);
            int start = Math.min(clickItem.column, currentItem.column);
            List<Integer> columnList = new ArrayList<>();
            for (int i = start + 1; i < start + min; i++) {
                columnList.add(i);
            }
            return isThisRowEmpty(currentItem.row, columnList);
        }
        return false;
    }

    private boolean isTwoLineConnection(ItemInfo currentItem, ItemInfo clickItem) {
        return (getTwoLineConnectionPoint(currentItem, clickItem) != null);
    }

    private boolean isThreeLineConnection(ItemInfo currentItem, ItemInfo clickItem) { // 三条线的连接模式
        return (getThreeLineConnectionPoint(currentItem, clickItem) != null);
    }

    /**
     * The corner is any empty cell, other than the two endpoints, that has a straight link to
     * both; the first one in list order wins and its center is returned.
     */
    private Point getTwoLineConnectionPoint(ItemInfo currentItem, ItemInfo clickItem) {
        for (ItemInfo itemInfo : mItemInfoList) { // 遍历所有的矩形区域
            if (itemInfo == currentItem) { // 不处理相同的啊
                continue;
            }
            if (itemInfo == clickItem) {
                continue;
            }
            if (itemInfo.isEmpty()) {
                if (isOneLineConnection(currentItem, itemInfo) && isOneLineConnection(itemInfo, clickItem)) {
                    return new Point(itemInfo.rect.centerX(), itemInfo.rect.centerY()); //这样的两条线
                }
            }
        }
        return null;
    }

    /**
     * Searches for an empty first corner with a straight link to currentItem, then an empty second
     * corner with straight links to that corner and to clickItem. Returns the corners in path
     * order, first then second, which createPoints depends on; the nested scan is quadratic in the
     * cell count.
     */
    private Point[] getThreeLineConnectionPoint(ItemInfo currentItem, ItemInfo clickItem) {
        for (ItemInfo itemInfo : mItemInfoList) {
            if (itemInfo == currentItem) {
                continue;
            }
            if (itemInfo == clickItem) {
                continue;
            }
            if (itemInfo.isEmpty() && isOneLineConnection(itemInfo, currentItem)) {
                for (ItemInfo twoItemInfo : mItemInfoList) {
                    if (twoItemInfo == itemInfo) {
                        continue;
                    }
                    if (twoItemInfo == currentItem) {
                        continue;
                    }
                    if (twoItemInfo == clickItem) {
                        continue;
                    }
                    if (twoItemInfo.isEmpty() && isOneLineConnection(twoItemInfo, itemInfo) &&
                            isOneLineConnection(twoItemInfo, clickItem)) {
                        return new Point[]{new Point(itemInfo.rect.centerX(), itemInfo.rect.centerY()), new Point(twoItemInfo.rect.centerX(), twoItemInfo.rect.centerY())};
                    }
                }
            }
        }
        return null;
    }


    /**
     * Linear scan; returns null for a row or column outside the grid.
     */
    private ItemInfo findItemInfo(int row, int column) {
        for (ItemInfo itemInfo : mItemInfoList) {
            if (itemInfo.row == row && itemInfo.column == column) {
                return itemInfo;
            }
        }
        return null;
    }

    /**
     * Registers only the match sound, keyed by its enum name.
     */
    @Override
    protected void loadSelfSounds() { // 只加载匹配正确的声音
        for (GameSound.Liankan values : new GameSound.Liankan[]{GameSound.Liankan.RESULT_RIGHT}) {
            String resName = GameUtil.getSoundFromResPath(YugeGame.LIANKAN.getModuleName(), values.getResName());
            mSoundManager.loadSound(values.name(), resName);
        }

    }

    /**
     * Only redraws; the board state is left as it is.
     */
    @Override
    public void clearScreen() {
        invalidate();
    }

    /**
     * Border cells are always empty, so only real tiles decide the result; an empty list, before
     * any shuffle, also gives true.
     */
    public boolean isGameOver() {
        for (ItemInfo itemInfo : mItemInfoList) {
            if (!itemInfo.isEmpty()) {
                Logger.logDebug(TAG, "not empty = " + itemInfo.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Empties both matched cells and deselects everything; because the references are kept, a
     * second call empties the same cells again and removes nothing new.
     */
    private void clearMatchState() {
        if (mStartItem != null) {
            clearItemInfoBitmap(mStartItem); // 将图片排除
        }
        if (mEndItem != null) {
            clearItemInfoBitmap(mEndItem);
        }
        resetSelectState(); // 重置选中状态
    }

    /**
     * The animator and its listeners are created once and then restarted for every match; while it
     * runs onTouchEvent ignores taps, so the two matched cells cannot change before the end
     * callback clears them.
     */
    private void startLineAnim() {
        if (mLineAnimator == null) {
            mLineAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(mLineDuration);
        mLineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mLineAnimRatio = (float)valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        mLineAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Drops the path first so onDraw stops drawing the line, then removes the tiles
                // and checks for game over or a dead board.
                mLinePath = null;
                clearMatchState();
                if (isGameOver()) {
                    if (mChildGameListener != null) {
                        mChildGameListener.onGameOver(-1);
                    }
                } else {
                    checkIfRecreateLeftItemInfo(); // 重新设置没有被清除的方块
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        }
        mLineAnimator.start();
    }


    /**
     * Created once: scales 1.0 to 0.5 to 1.0 over 1000 ms and repeats 100 more times; the next
     * ACTION_DOWN cancels it.
     */
    private void startBitmapAnim() {
        if (mBitmapAnimator == null) {
            mBitmapAnimator = ValueAnimator.ofFloat(1.0f, 0.5f, 1.0f).setDuration(mBitmapAnimDuration);
            mBitmapAnimator.setRepeatCount(100);
            mBitmapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    mBitmapAnimRatio = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            mBitmapAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        mBitmapAnimator.start();
    }
    /**
     * Shuffles the ids of the tiles still on the board among their own positions, keeping the same
     * set of images; positions come from each cell's index, which is also its place in the list.
     */
    private void recreateLeftItemInfo() { // 对剩下的没有点中的方块重排
        ToastUtils.showBottomWithDuration(getContext(), "已经无解，重新生成游戏", Toast.LENGTH_LONG);
        List<String> bitmapIds = new ArrayList<>();// bitmap的id
        List<Integer> indexs  = new ArrayList<>();
        for (ItemInfo itemInfo : mItemInfoList) {
            if (!itemInfo.isEmpty()) { // 还没有被消除的方块
                bitmapIds.add(itemInfo.bitmapId);
                indexs.add(itemInfo.index);
            }
        }
        Collections.shuffle(bitmapIds);
        for (int i = 0; i < indexs.size(); i++) {
            mItemInfoList.get(indexs.get(i)).bitmapId = bitmapIds.get(i);
        }
        invalidate();
    }



    /**
     * Draws nothing until the images are loaded, and also relies on shuffleBitmaps having filled
     * mItemInfoList, since cells are read by position.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // 绘制的工作
        canvas.drawColor(Color.TRANSPARENT);
        if (!isInit) {
            return;
        }
        for (int i = 0; i < mRowCount + 2; i++) {
            for (int j = 0; j < mColumnCount + 2; j++) {
                int left = 0;
                if (j == 0) {
                    left = 0;
                } else {
                    // Column j >= 1 starts at the margin plus j - 1 steps of cell width and gap.
                    // Example with margin 42, width 114 and gap 12: column 1 at 42, column 2 at
                    // 168; column 0 is the border strip at 0.
                    left = mLeftMargin + (j - 1) * (mEachWidth + mVerticalSpacing);
                }
                int top = 0;
                if (i == 0) {
                    top = 0;
                } else {
                    top = mTopMargin + (i - 1) * (mEachHeight + mHorizontalSpacing);
                }

                // Same row-major formula shuffleBitmaps used, so this is the matching cell in the
                // list.
                int index = i * (mColumnCount + 2) + j;
                ItemInfo itemInfo = mItemInfoList.get(index);
                // Rects are made once, on the first draw; border cells get a strip as wide or tall
                // as the margin instead of a full cell.
                if (itemInfo.rect == null) {
                    int right = left + mEachWidth; // 每个方格的宽度啊
                    int bottom = top + mEachHeight; // 每个方格的高度
                    if (j == 0 || j == mColumnCount + 1) {
                        right = left + mLeftMargin; // 左右边框
                    }
                    if (i == 0 || i == mRowCount + 1) {
                        bottom = top + mTopMargin; // 上下边框
                    }
                    itemInfo.rect = new Rect(left, top, right, bottom);
                    itemInfo.row = i;
                    itemInfo.column = j;
                    itemInfo.index = index;
                }

                if (itemInfo.bitmapId != null) {
                    if (itemInfo.isSelected) { // 选中的图片
                        canvas.drawBitmap(mLiankanBitmaps.get(itemInfo.bitmapId + "_selected"), left, top, mPaint);
                    } else if (itemInfo == mTipStartItem || itemInfo == mTipEndItem) { // 提示的操作
                        Bitmap bitmap = mLiankanBitmaps.get(itemInfo.bitmapId);
                        // Tip cells are scaled by the pulse ratio and centered in their Rect.
                        // Example: ratio 0.5 on a 114 px bitmap draws about 57 px around the cell
                        // center.
                        Bitmap tmpBitmap = BitmapUtils.scaleBitmapByRatio(bitmap, mBitmapAnimRatio, true);
                        canvas.drawBitmap(tmpBitmap, itemInfo.rect.centerX() - tmpBitmap.getWidth() / 2, (itemInfo.rect.centerY() - tmpBitmap.getHeight() / 2), mPaint);
                    }else { // 不为空
                        canvas.drawBitmap(mLiankanBitmaps.get(itemInfo.bitmapId), left, top, mPaint);
                    }
                }
            }
        }
        // Builds the key from both counts. Example: 3 total with 2 left gives "32"; only the seven
        // keys loaded in loadSelfBitmaps have an image.
        Bitmap tipsBtnBmp = mTipsBitmaps.get(String.valueOf(mTotalCount) + mLeftTipCount);
        // Placed once, centered across the view and 16dp above its bottom edge.
        if (mBtnRect == null) {
            mBtnRect = new Rect();
            mBtnRect.left = (getWidth() - tipsBtnBmp.getWidth()) / 2;
            mBtnRect.top = getHeight() - DensityUtils.dp2px(getContext(), 16) - tipsBtnBmp.getHeight();
            mBtnRect.right = mBtnRect.left + tipsBtnBmp.getWidth();
            mBtnRect.bottom = mBtnRect.top + tipsBtnBmp.getHeight();
        }

        // 绘制提示按钮
        canvas.drawBitmap(tipsBtnBmp, mBtnRect.left, mBtnRect.top, mPaint);
        // Draws the first mLineAnimRatio of the path. Example: a 400 px path at ratio 0.25 shows
        // the first 100 px; it is drawn last so it sits over the tiles.
        if (mLinePath != null) {
            mTruncatePath.reset();
            mPathMeasure.setPath(mLinePath, false);
            mPathMeasure.getSegment(0, mPathMeasure.getLength() * mLineAnimRatio, mTruncatePath, true); // 作用就是截断路径
            canvas.drawPath(mTruncatePath, mPathPaint);
        }
    }

    /**
     * 处理提示按钮和方块的点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is handled, and every event is consumed by returning true.
        if (!isInit) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Taps during the line animation are dropped so the matched cells stay as they are
            // until cleared.
            if (mLineAnimator != null && mLineAnimator.isRunning()) {
                return true;
            }
            // Any tap stops a running tip pulse and removes its highlight.
            if (mBitmapAnimator != null && mBitmapAnimator.isRunning()) {
                mBitmapAnimator.cancel(); // 取消前一个啊
                clearTipItem();
                invalidate();
            }
            if (mBtnRect.contains((int)event.getX(), (int)event.getY())) { // 点中了提示按钮
                // A tip costs one use only when a pair is found; with no pair, the board is
                // reshuffled and no tip is used.
                if (mLeftTipCount > 0) {
                    clearTipItem();
                    // Clears any half-made selection so it cannot mix with the tip.
                    resetSelectState(); // 将所有的状态归零
                    ItemInfo[] itemInfos = findTipItems();
                    if (itemInfos != null) {
                        mLeftTipCount--;
                        invalidate();
                        mTipStartItem = itemInfos[0];
                        mTipEndItem = itemInfos[1];
                        startBitmapAnim();
                    } else {
                        checkIfRecreateLeftItemInfo();
                    }

                }
            } else {  // 点中了方块
                ItemInfo itemInfo = findTargetItemInfo((int) event.getX(), (int) event.getY());
                if (itemInfo != null) {
                    if (itemInfo.isEmpty()) {
                        return true;
                    }
                    // Empty and border cells are ignored; a second tap on a selected cell
                    // deselects it, and refreshBitmapState then sees fewer than two selected
                    // cells.
                    itemInfo.isSelected = !itemInfo.isSelected; // 切换选中状态
                    refreshBitmapState(itemInfo);
                }
            }

        }
        return true;
    }
}
