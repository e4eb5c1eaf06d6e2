/*
 * Maps bracketed labels such as "[微笑]" to drawable resources named smiley_0, smiley_1 and so on,
 * and turns message text into spannables that show those drawables in place of the labels.
 * loadSmileys numbers every label in smileyTable order into smileyMap, which getSmiley fills on
 * demand. getSmileyFileName and getSmileyDrawable resolve a label to a resource and a square
 * Drawable. replaceSmileys and replaceSmileysWithSpans scan text for "[...]" pairs and cover each
 * known label with an image span; they differ in the span class used and in what they return for
 * empty input.
 */
package com.oblerio.yixin.core.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.oblerio.yixin.common.R;
import com.oblerio.yixin.core.chat.face.FaceItem;

import java.util.LinkedHashMap;
import java.util.Map;

public class SmileyHelper {
    /**
     * Every name in smileyMap is this prefix plus the running index, and drawables are later
     * looked up by that exact name.
     */
    public static String smileyPrefix = "smiley_";

    /**
     * A label's position across all rows sets its number: "[微笑]" becomes smiley_0, and "[偷笑]",
     * first of the second row, becomes smiley_20 because the first row holds 20 labels. Inserting
     * or reordering entries renumbers every later label. Rows only group the table and may differ
     * in length.
     */
    private static final String[][] smileyTable = {           // text will be added to TextView
            {                // first row of smiley faces
                    "[微笑]", "[憋嘴]", "[色]", "[发呆]", "[得意]", "[流泪]", "[害羞]", "[闭嘴]",
                    "[睡]", "[大哭]", "[尴尬]", "[发怒]", "[调皮]", "[呲牙]", "[惊讶]", "[难过]",
                    "[酷]", "[冷汗]", "[抓狂]", "[吐]"
            },
            {                // second row of smiley faces

                    "[偷笑]", "[愉快]", "[白眼]", "[傲慢]", "[饥饿]", "[困]", "[惊恐]",
                    "[流汗]", "[憨笑]", "[悠闲]", "[奋斗]", "[咒骂]", "[疑问]", "[嘘]", "[晕]",
                    "[疯了]", "[衰]", "[骷髅]", "[敲打]", "[再见]"
            },
            {                // third row of smiley faces
                    "[擦汗]", "[抠鼻]", "[鼓掌]", "[糗大了]", "[坏笑]", "[左哼哼]", "[右哼哼]", "[哈欠]", "[鄙视]",
                    "[委屈]", "[快哭了]", "[阴险]", "[亲亲]", "[吓]", "[可怜]", "[嘿哈]", "[捂脸]", "[奸笑]", "[机智]", "[皱眉]"
            },
            {                // forth row of smiley faces
                    "[耶]", "[菜刀]", "[西瓜]", "[啤酒]", "[篮球]", "[乒乓]", "[咖啡]", "[饭]", "[猪头]", "[玫瑰]", "[凋谢]", "[嘴唇]", "[爱心]",
                    "[心碎]", "[蛋糕]", "[闪电]", "[炸弹]", "[刀]", "[足球]", "[瓢虫]"
            },
            {                // fifth row of smiley faces
                    "[便便]", "[月亮]", "[太阳]", "[礼物]", "[拥抱]", "[强]", "[弱]", "[握手]", "[胜利]", "[抱拳]", "[勾引]", "[拳头]", "[差劲]", "[爱你]", "[NO]", "[OK]", "[爱情]", "[飞吻]", "[跳跳]", "[发抖]"
            },
            {                // sixth row of smiley faces
                    "[怄火]", "[转圈]", "[磕头]", "[回头]", "[跳绳]", "[投降]", "[笑笑]", "[口罩]", "[笑哭]", "[舌头]", "[晕晕]", "[瞪眼]", "[恐怖]", "[睡意]", "[鬼脸]", "[淡然]", "[苦恼]", "[恶魔]", "[幽灵]", "[奖杯]",
            },

            {                // seventh row of smiley faces
            "[拜托]", "[力量]", "[喇叭]", "[手枪]", "[跑路]", "[礼品]"
    }
    };

    /**
     * LinkedHashMap keeps table order, so iterating the map yields labels in the order of their
     * numbers.
     */
    public static Map<String, FaceItem> smileyMap = new LinkedHashMap<String, FaceItem>();

    /**
     * 初始化数据
     */
    public static void init() {
        loadSmileys();
    }


    public static void loadSmileys() {
        // Loading happens once; a non-empty map is left as is, so the table is read only on the
        // first call.
        if (!smileyMap.isEmpty()) {
            return;
        }
        int sort = 0;
        // Each entry starts as copy() of one blank FaceItem and then gets its own label and name.
        // A repeated label would keep the later name while the count still advances.
        FaceItem faceItem = new FaceItem();
        for (int i = 0; i < smileyTable.length; i++) {
            for (int j = 0; j < smileyTable[i].length; j++) {
                FaceItem tempItem = faceItem.copy();
                tempItem.setLabel(smileyTable[i][j]);
                tempItem.setName(SmileyHelper.smileyPrefix + sort);
                smileyMap.put(smileyTable[i][j], tempItem);
                sort++;
            }
        }
    }


    /**
     * Returns the table array itself, not a copy, so callers share the same rows.
     */
    public static String[][] getSmileyTable() {
        return smileyTable;
    }


    /**
     * 通过label取到一个Smiley对象
     */
    public static FaceItem getSmiley(String label) {
        // The map is loaded on demand, so callers need not call init first; an unknown label
        // returns null.
        if (smileyMap == null || smileyMap.isEmpty()) {
            loadSmileys();
        }
        FaceItem faceItem = null;
        if (smileyMap.containsKey(label)) {
            faceItem = smileyMap.get(label);
        }
        return faceItem;
    }


    /**
     * 得到图片资源
     */
    public static int getSmileyResourceId(Context context, String imgName) {
        // getIdentifier returns 0 when no drawable of that name exists in the app's package.
        return context.getResources().getIdentifier(imgName, "drawable",
                context.getPackageName());
    }

    //enter label to get FileName
    public static String getSmileyFileName(String label) {
        String filename = null;
        if (label != null) {
            FaceItem faceItem = getSmiley(label);
            if (null != faceItem) {
                filename = faceItem.getName();
            }
        }
        return filename;
    }

    public static Drawable getSmileyDrawable(Context context, String smileyFileName) {
        Drawable itemDraw = null;
        try {
            int id = getSmileyResourceId(context, smileyFileName);
            // An unknown name gives id 0, getDrawable then throws, and the catch turns that into a
            // null return.
            itemDraw = context.getResources().getDrawable(id);
            // Every smiley is sized to a square of R.dimen.common_size_24 pixels, whatever its
            // intrinsic size.
            int smileyHeight = context.getResources().getDimensionPixelSize(R.dimen.common_size_24);
            if (itemDraw != null) {
                itemDraw.setBounds(0, 0, smileyHeight, smileyHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemDraw;
    }

    public static CharSequence replaceSmileys(final Context ctx, String contents) {
        // Null or empty text yields an empty string here, whereas replaceSmileysWithSpans returns
        // null for it.
        if (TextUtils.isEmpty(contents)) {
            return "";
        }
        int beginIndex = 0;
        int endIndex = 0;
        // position of textStr within contents
        int offset = 0;
        String textStr = contents;
        SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
        // textStr is the unscanned tail and offset is its start within contents, so offset + index
        // maps a match back onto builder. For "hi[微笑]!", "[" is at 2 and "]" at 5, the span covers
        // 2 to 6, and then textStr becomes "!" with offset 6.
        while (textStr.contains("[")) {
            beginIndex = textStr.indexOf("[");
            endIndex = textStr.indexOf("]");
            // When "]" is missing or comes before "[", only the "[" is skipped: "[abc" moves on to
            // "abc" with offset 1.
            if (endIndex <= 0 || endIndex <= beginIndex) {
                textStr = textStr.substring(beginIndex + 1);
                offset += beginIndex + 1;
                continue;
            }
            String temp = textStr.substring(beginIndex, endIndex + 1);
            String file = SmileyHelper.getSmileyFileName(temp);
            // Bracketed text that is not a known label is skipped as a whole and stays plain text.
            if (file == null) {
                textStr = textStr.substring(endIndex + 1);
                offset += endIndex + 1;
                continue;
            }

            Drawable drawable = SmileyHelper.getSmileyDrawable(ctx, file);
            VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the image span.
            builder.setSpan(imageSpan, offset + beginIndex, offset + endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textStr = textStr.substring(endIndex + 1);
            offset += endIndex + 1;
        }
        return builder;

    }

    public static SpannableStringBuilder replaceSmileysWithSpans(final Context ctx, String contents) {
        if (TextUtils.isEmpty(contents)) {
            return null;
        }
        int beginIndex = 0;
        int endIndex = 0;
        // position of textStr within contents
        int offset = 0;
        String textStr = contents;
        SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
        // Uses the same scan as replaceSmileys, but each label gets an ImageBreakSpan, which
        // centres the image on its line and sets the line's metrics itself.
        while (textStr.contains("[")) {
            beginIndex = textStr.indexOf("[");
            endIndex = textStr.indexOf("]");
            if (endIndex <= 0 || endIndex <= beginIndex) {
                textStr = textStr.substring(beginIndex + 1);
                offset += beginIndex + 1;
                continue;
            }
            String temp = textStr.substring(beginIndex, endIndex + 1);
            String file = SmileyHelper.getSmileyFileName(temp);
            if (file == null) {
                textStr = textStr.substring(endIndex + 1);
                offset += endIndex + 1;
                continue;
            }

            Drawable drawable = SmileyHelper.getSmileyDrawable(ctx, file);
            ImageBreakSpan imageSpan = new ImageBreakSpan(drawable);
            builder.setSpan(imageSpan, offset + beginIndex, offset + endIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textStr = textStr.substring(endIndex + 1);
            offset += endIndex + 1;
        }
        return builder;

    }

    /**
     * An image span that draws its Drawable vertically centred in the line and reports font
     * metrics derived from the drawable's height.
     */
    private static class ImageBreakSpan extends ImageSpan {
        ImageBreakSpan(Drawable drawable) {
            super(drawable);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            // Centres the drawable between the line's top and bottom, taking bounds.bottom as its
            // height because the bounds start at 0. Top 0, bottom 40 and a 24 px drawable give
            // transY 8.
            int transY = ((bottom - top) - drawable.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            // fm is null when only the width is wanted; otherwise the line metrics are overwritten
            // so that the span sets ascent and descent.
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;
                int centerY = drHeight / 2;
                // A quarter of the font height shifts the box upward. A 24 px drawable with font
                // height 40 gives top -22 and bottom 2, so the line is 24 px tall and sits mostly
                // above the baseline.
                int halfFontHeight = fontHeight / 4;
                int top = -(centerY+halfFontHeight);
                int bottom = centerY - (halfFontHeight);
                fm.ascent = top;
                fm.top = top;
                fm.bottom = bottom;
                fm.descent = bottom;
            }
            // The width the span takes in the text is the drawable's right bound.
            return rect.right;
        }
    }


    /**
     * Covers all of content with one bottom-aligned image of the given file; empty content yields
     * null rather than an empty spannable.
     */
    public static SpannableString createSpannableImage(Context context, String file, String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        Drawable drawable = getSmileyDrawable(context, file);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannableString = new SpannableString(content);
        spannableString.setSpan(imageSpan, 0, spannableString.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
