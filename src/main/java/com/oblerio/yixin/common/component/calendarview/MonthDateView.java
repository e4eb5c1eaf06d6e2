/*
 * Draws a month calendar as a fixed 6×7 grid of day numbers for the selected year and month, and
 * fills the cells after the last day with next month's days in the future-day color. Each draw
 * recomputes the cell size and rebuilds dayGrid, then records the cells of the first and last day.
 * selectCellAt later uses that state to turn a tap into a day, so hit testing depends on a draw
 * having happened first. The data setters store maps or dates and call invalidate. The color,
 * size, listener and today-text setters only store values, which take effect on the next redraw.
 */
package com.oblerio.yixin.common.component.calendarview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblerio.yixin.common.R;

import java.util.Calendar;
import java.util.Map;

public class MonthDateView extends View {

    /**
     * Reads today's date from Calendar, where the month is zero-based like selMonth, and creates
     * three anti-aliased paints. It then selects today, which also sets selYear and selMonth and
     * schedules a draw.
     */
    public MonthDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar calendar = Calendar.getInstance();
        dayPaint = new Paint();
        markPaint = new Paint();
        mCurPaint = new Paint();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DATE);
        dayPaint.setAntiAlias(true);
        markPaint.setAntiAlias(true);
        mCurPaint.setAntiAlias(true);
        setSelectedDate(todayYear, todayMonth, todayDay);
    }

    private Paint dayPaint;
    private Paint markPaint;
    private Paint mCurPaint;
    private Bitmap markBitmap;
    private Bitmap recordBitmap;

    private int dayColor = Color.parseColor("#999999");
    private int futureDayColor = Color.parseColor("#C8C8C8");
    private int selectDayColor = Color.parseColor("#ffffff");
    private int selectedBgColor = Color.parseColor("#FACA6E");
    private int mCurrentColor = Color.parseColor("#4DD0C8");
    private int mThingsColor = Color.parseColor("#FACA6E");
    private int daySize = 18;
    /**
     * Divisor for the cell height; the drawing code always lays out exactly six rows.
     */
    private int rowCount = 6;
    private int cellWidth;
    private int cellHeight;
    /**
     * Maps row and column to a day number of the selected month, with 0 for cells outside it,
     * including the next-month cells. It is rebuilt on every draw and read by selectCellAt.
     */
    private int[][] dayGrid;

    private int todayYear;
    private int todayMonth;
    private int todayDay;
    private int selYear;
    private int selMonth;
    private int selDay;

    private boolean showMark = false;
    private boolean mShowCurrentText = true;
    private int downX = 0;
    private int downY = 0;
    private TextView monthTitleView;
    private TextView weekTitleView;
    private DateClickListener dateClickListener;
    private Map<Integer, String> daysWithThings;
    private Map<Integer, String> thingTexts;
    private DisplayMetrics dm = getResources().getDisplayMetrics();
    /**
     * One-based row of the selected day, shown in the week title.
     */
    private int selectedWeek;
    /**
     * Grid positions of the first and last day, written in onDraw and used to reject taps outside
     * the month.
     */
    private int firstRow;
    private int firstCol;
    private int lastRow;
    private int lastCol;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division drops the remainder, so with a width of 1080 each cell is 154 px wide
        // and the last 2 px stay empty.
        updateCellSize();
        dayGrid = new int[6][7];

        // The text size is two thirds of daySize in scaled pixels; daySize 18 at scaledDensity 3
        // gives 18*3/3*2 = 36 px.
        dayPaint.setTextSize(daySize * dm.scaledDensity / 3 * 2);
        markPaint.setTextSize(daySize * dm.scaledDensity / 3 * 2);
        mCurPaint.setTextSize(daySize * dm.scaledDensity / 3 * 2);
        int days = CalendarUtils.getDaysInMonth(selYear, selMonth);
        int firstDayOfWeek = CalendarUtils.getFirstWeekday(selYear, selMonth);
        int row = 0;
        int col = 0;
        for (int day = 0; day < days; ) {
            String text = "" + (day + 1);
            // Treats the first weekday as a one-based column. With firstDayOfWeek 3, the 1st lands
            // at w=2 (row 0, col 2) and the 13th at w=14 (row 2, col 0).
            int w = day + firstDayOfWeek - 1;
            col = w % 7;
            row = w / 7;
            if (day == 0) {
                firstRow = row;
                firstCol = col;
            }
            dayGrid[row][col] = day + 1;
            // The measured widths of "5" and "55" serve as the left padding and the baseline
            // offset of the number inside its cell.
            int textX = (int) (cellWidth * col + dayPaint.measureText("5"));
            int textY = (int) (cellHeight * row + dayPaint.measureText("55"));

            // Compared as text, so a cleared selection (selDay 0) matches no cell.
            if (text.equals("" + selDay)) {
                int left = col * cellWidth;
                int top = row * cellHeight;
                dayPaint.setColor(selectedBgColor);
                // 绘制选中的背景色
                canvas.drawRect(left, top, left + cellWidth, top + cellHeight, dayPaint);
                selectedWeek = row + 1;
            }
            // The mark bitmap is drawn after the selected background so the background does not
            // cover it.
            drawCell(text, row, col, day + 1, canvas);
            // The color of the day number is chosen here. The selected day uses selectDayColor.
            // Other days show their thingTexts label in mCurrentColor to the right of the number,
            // or else the "今天" label when today is in view but not selected.
            if (text.equals("" + selDay)) {
                dayPaint.setColor(selectDayColor);
                // 绘制事件文字数据
            } else if (thingTexts != null && thingTexts.containsKey(Integer.valueOf(text))
                    && Integer.valueOf(text).intValue() != selDay) {
                dayPaint.setColor(dayColor);
                mCurPaint.setColor(mCurrentColor);
                String displayText = thingTexts.get(Integer.valueOf(text));
                canvas.drawText(displayText, textX + cellWidth / 3, textY, mCurPaint);
                // 绘制今日
            } else if (text.equals("" + todayDay) && todayDay != selDay && todayMonth == selMonth
                    && todayYear == selYear && isShowTodayText()) {
                if (thingTexts == null || !thingTexts.containsKey(Integer.valueOf(text))) {
                    dayPaint.setColor(dayColor);
                    mCurPaint.setColor(mCurrentColor);
                    canvas.drawText("今天", textX + cellWidth / 3, textY, mCurPaint);
                } else {
                    dayPaint.setColor(dayColor);
                }
            } else {
                dayPaint.setColor(dayColor);
            }
            dayPaint.setStrokeWidth(3);
            // The stroke width is set back because drawGridLines shares dayPaint and leaves its
            // own color and width on it.
            canvas.drawText(text, textX, textY, dayPaint);
            // 未来日期显示为灰色
            if (todayMonth == selMonth && todayYear == selYear && dayGrid[row][col] > todayDay) {
                dayPaint.setColor(futureDayColor);
                canvas.drawText(text, textX, textY, dayPaint);
            }
            // 绘制当天事件
            if (text.equals("" + todayDay) && todayDay == selDay && todayMonth == selMonth && todayYear == selYear
                    && isShowTodayText()) {
                if (thingTexts == null || !thingTexts.containsKey(Integer.valueOf(text))) {
                    dayPaint.setColor(selectDayColor);
                    canvas.drawText("今天", textX + cellWidth / 3, textY, dayPaint);
                }
            }

            // 绘制选中时间的事件
            if (thingTexts != null && thingTexts.containsKey(Integer.valueOf(text))
                    && Integer.valueOf(text).intValue() == selDay) {
                dayPaint.setColor(selectDayColor);
                String displayText = thingTexts.get(Integer.valueOf(text));
                canvas.drawText(displayText, textX + cellWidth / 3, textY, dayPaint);
            }

            // drawGridLines changes dayPaint's color, so each branch above sets the color again
            // before drawing.
            drawGridLines(row, col, canvas);

            if (null != monthTitleView)
                monthTitleView.setText(selYear + "年" + (selMonth + 1) + "月");
            if (null != weekTitleView)
                weekTitleView.setText("第" + selectedWeek + "周");
            day++;

        }
        // The last loop pass leaves row and col at the last day's cell.
        lastRow = row;
        lastCol = col;
        // No cell is left for the next month when the last day fills the bottom-right corner.
        if (col == 6 && row == 5) {// if the last day exactly at the right-down
										// corner of the month-grid,then do
										// nothing.
			return;
		}
		
		int nextYear = selYear;
        int nextMonth = selMonth;
		// December wraps to January of the following year.
		if(selMonth == Calendar.DECEMBER) {
			nextYear ++;
			nextMonth = Calendar.JANUARY;
		} else {
			nextMonth++;
		}

        int nextMonthdays = CalendarUtils.getDaysInMonth(nextYear, nextMonth);
        int nextMonthFirstDayOfWeek = CalendarUtils.getFirstWeekday(nextYear, nextMonth);
        // Continues from the last row and moves down whenever a day falls in column 0. For
        // example, if the month ends at row 4, col 3 and the next month's day 1 is at col 4, then
        // next month's day 4 opens row 5 and day 11 would need row 6, so the loop stops.
        for (int day = 0;day < nextMonthdays;day++){
            String text = "" + (day + 1);
            int w = day + nextMonthFirstDayOfWeek - 1;
            col = w % 7;
            // 每逢周首换到下一行
            if (col == 0) {
                row++;
            }
            if(row > 5) {
            	break;
            }
            int textX = (int) (cellWidth * col + dayPaint.measureText("5"));
            int textY = (int) (cellHeight * row + dayPaint.measureText("55"));

            dayPaint.setColor(futureDayColor);
            dayPaint.setStrokeWidth(3);
            canvas.drawText(text, textX, textY, dayPaint);
            drawGridLines(row, col, canvas);
        }
    }

    /**
     * Looks up a description for the day and passes an empty one when the map is null, empty or
     * has no entry; drawCellMark draws nothing for an empty description.
     */
    private void drawCell(String text, int row, int col, int day, Canvas canvas) {
        if (daysWithThings == null || daysWithThings.size() == 0) {
            drawCellMark(text, row, col, "", canvas);
        } else {
            if (daysWithThings.containsKey(day)) {
                String desc = daysWithThings.get(day);
                drawCellMark(text, row, col, desc, canvas);
            } else {
                drawCellMark(text, row, col, "", canvas);
            }
        }
    }

    /**
     * Chooses between two bitmaps by showMark and decodes each one once on first use. The bitmap
     * is centered horizontally with its top at the cell's vertical middle: with cellWidth 154 and
     * a bitmap 30 px wide, left is col*154 + 62.
     */
    private void drawCellMark(String text, int row, int col, String desc, Canvas canvas) {
        if (text.equals("" + selDay)) {
            markPaint.setColor(selectDayColor);
        } else {
            markPaint.setColor(mThingsColor);
        }
        markPaint.setStrokeWidth(3);
        if (showMark && !TextUtils.isEmpty(desc)) {
            if (markBitmap == null)
                markBitmap = BitmapFactory
                        .decodeResource(getResources(), R.drawable.ic_recover_plan_calendar_new_mark);
            float left = col * cellWidth + (cellWidth - markBitmap.getWidth()) / 2;
            float top = row * cellHeight + cellHeight / 2;
            canvas.drawBitmap(markBitmap, left, top, markPaint);
        } else {
            if (!TextUtils.isEmpty(desc)) {
            	if(recordBitmap == null) {
					recordBitmap = BitmapFactory
							.decodeResource(getResources(), R.drawable.ic_health_log_recorded);
				}
                float left = col * cellWidth + (cellWidth - recordBitmap.getWidth()) / 2;
                float top = row * cellHeight + cellHeight / 2;
                canvas.drawBitmap(recordBitmap, left, top, markPaint);
            }

        }
    }


    /**
     * Draws all four edges of one cell, so edges shared with a neighbouring cell are drawn twice.
     */
    private void drawGridLines(int row, int col, Canvas canvas) {
        dayPaint.setColor(Color.parseColor("#F8E3BE"));
        dayPaint.setStrokeWidth(3);
        canvas.drawLine(cellWidth * col, cellHeight * row, cellWidth * col + cellWidth, cellHeight * row, dayPaint);
        canvas.drawLine(cellWidth * col, cellHeight * (row + 1), cellWidth * col + cellWidth, cellHeight * (row + 1),
                dayPaint);
        canvas.drawLine(cellWidth * col, cellHeight * row, cellWidth * col, cellHeight * row + cellHeight, dayPaint);
        canvas.drawLine(cellWidth * (col + 1), cellHeight * row, cellWidth * (col + 1), cellHeight * row + cellHeight,
                dayPaint);// 绘制方格
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // A movement of up to 9 px in each axis still counts as a tap; larger movements
                // are ignored, so a drag selects nothing.
                if (Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10) {
                    performClick();
                    // Hit-tests at the midpoint between the down and up points.
                    selectCellAt((upX + downX) / 2, (upY + downY) / 2);
                }
                break;
            default:
                break;
        }

        // Consuming every event keeps the view receiving the rest of the gesture, including
        // ACTION_UP.
        return true;
    }

    private void updateCellSize() {
        cellWidth = getWidth() / 7;
        cellHeight = getHeight() / rowCount;
    }

    /**
     * 设置日历，若day不合法则不修改selDay
     */
    public void setSelectedDate(int year, int month, int day) {
        selYear = year;
        selMonth = month;
        if (day > 0) {
            selDay = day;
        }
        this.invalidate();
    }

    public void clearSelection() {
        // 0 never matches a drawn day, so no cell is highlighted.
        selDay = 0;
        this.invalidate();
    }

    private void selectCellAt(int x, int y) {
        // Integer division maps pixels to cells, so with cellHeight 150 a y of 320 gives row 2.
        // The condition then rejects cells before the first day, cells after the last day and
        // future days of the current month.
        int row = y / cellHeight;
        int col = x / cellWidth;
        if (col < 7 && row <= lastRow && !(row == lastRow && col > lastCol)
                && row >= firstRow
                && !(row == firstRow && col < firstCol)
                && !(todayMonth == selMonth && todayYear == selYear && dayGrid[row][col] > todayDay)) {
            setSelectedDate(selYear, selMonth, dayGrid[row][col]);
            invalidate();
            if (dateClickListener != null)
                dateClickListener.onDateClick(dayGrid[row][col]);
        }
    }

    /**
     * Receives only the day of the month; the year and the zero-based month come from the getters.
     */
    public interface DateClickListener {
        void onDateClick(int day);
    }

    public int getmSelYear() {
        return selYear;
    }

    public int getmSelMonth() {
        return selMonth;
    }

    public int getmSelDay() {
        return selDay;
    }

    public void setmDayColor(int mDayColor) {
        this.dayColor = mDayColor;
    }

    public void setmSelectDayColor(int mSelectDayColor) {
        this.selectDayColor = mSelectDayColor;
    }

    public void setSelectedBGColor(int selectedBgColor) {
        this.selectedBgColor = selectedBgColor;
    }

    public void setmCurrentColor(int mCurrentColor) {
        this.mCurrentColor = mCurrentColor;
    }

    public void setmDaySize(int mDaySize) {
        this.daySize = mDaySize;
    }

    /**
     * 添加此项则在对应日期显示标记图
     */
    public void setDaysHasThingList(Map<Integer, String> daysHasThingList) {
        this.daysWithThings = daysHasThingList;
        this.invalidate();
    }

    /**
     * showMark selects the mark bitmap; otherwise the record bitmap is used.
     */
    public void setThingsWithMark(Map<Integer, String> daysHasThingList, boolean showMark) {
        this.daysWithThings = daysHasThingList;
        this.showMark = showMark;
        this.invalidate();
    }

    /**
     * 设置标记点颜色
     */
    public void setmThingsColor(int mThingsColor) {
        this.mThingsColor = mThingsColor;
    }


    public void setDateClick(DateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    public boolean isShowTodayText() {
        return mShowCurrentText;
    }

    public void setShowTodayText(boolean showTodayText) {
        this.mShowCurrentText = showTodayText;
    }

    /**
     * 在单元格日期数字的右侧绘制文字
     */
    public void setThingOnCellRightTopPostion(Map<Integer, String> thingTexts) {
        this.thingTexts = thingTexts;
        this.invalidate();
    }
}
