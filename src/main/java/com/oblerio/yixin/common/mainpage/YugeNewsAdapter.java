/*
 * Binds news items to list rows, choosing one of two row layouts from each item's
 * YugeNewsListviewType: a one-image row for ONE_SMALL_IMG and ONE_BIG_IMG, and a three-image row
 * for THREE_SMALL_IMG. getView reuses the recycled row when one is given, and each row keeps its
 * view lookups in a holder stored as the row's tag. Both holders shorten the title with ellipsize
 * to fit a width estimated from the screen width and font size, then color the first match of the
 * search box text. mInflater and mContext come from AsyncListAdapter.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.yugenews.SearchYugeNewsActivity;
import com.oblerio.yixin.yugenews.YugeNewsListviewType;

public class YugeNewsAdapter extends AsyncListAdapter<YugeNews> {
    /**
     * May be null, in which case titles are shown without highlighting.
     */
    EditText searchInput;

    public YugeNewsAdapter(Context context, AbsListView lv, EditText searchInput) {
        super(context, lv);
        this.searchInput = searchInput;
    }

    @Override
    public int getItemViewType(int position) {
        // The row type is the enum ordinal of the type derived from the item at that position.
        YugeNewsListviewType yugeNewsListviewType = YugeNewsListviewType.getYugeNewsListviewType(getData().get(position));
        return yugeNewsListviewType.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Android list views require every getItemViewType result to lie between 0 and this count
        // minus one, so the count must exceed every ordinal returned.
        return 3;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        //set up view
        if (viewType == YugeNewsListviewType.ONE_SMALL_IMG.ordinal()
                || viewType == YugeNewsListviewType.ONE_BIG_IMG.ordinal()) {
            // A non-null view was recycled from a row of the same type, so it already has this
            // layout.
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_item_main_news_type_one_small_img,
                        parent, false);
            }
            // Both one-image types share one layout and holder; they differ only in the type
            // number used for recycling.
            OneImgViewHolder oneImgViewHolder = getOneImgHolder(view);
            oneImgViewHolder.bind(getItem(position));
        } else if (viewType == YugeNewsListviewType.THREE_SMALL_IMG.ordinal()) {
            if (view == null) {
                view = mInflater.inflate(R.layout.listview_item_main_news_type_three_small_img,
                        parent, false);
            }
            ThreeImgViewHolder threeImgViewHolder = getThreeImgHolder(view);
            threeImgViewHolder.bind(getItem(position));
        }

        return view;
    }

    protected OneImgViewHolder getOneImgHolder(View v) {
        Object holder = v.getTag();
        // A tag that is missing or of another class is replaced, so the returned holder always
        // matches this layout.
        if ((holder == null) || !(holder instanceof OneImgViewHolder)) {
            holder = new OneImgViewHolder(v);
            v.setTag(holder);
        }
        return (OneImgViewHolder) holder;
    }

    protected ThreeImgViewHolder getThreeImgHolder(View v) {
        Object holder = v.getTag();
        if ((holder == null) || !(holder instanceof ThreeImgViewHolder)) {
            holder = new ThreeImgViewHolder(v);
            v.setTag(holder);
        }
        return (ThreeImgViewHolder) holder;
    }

    class OneImgViewHolder {
        TextView titleView;
        SimpleDraweeView imageView;
        TextView descView;

        public OneImgViewHolder(View v) {
            titleView = (TextView) v
                    .findViewById(R.id.tv_title_listview_item_main_news_type_one_small_img);
            imageView = (SimpleDraweeView) v
                    .findViewById(R.id.iv_listview_item_main_news_type_one_small_img);
            descView = (TextView) v
                    .findViewById(R.id.tv_desc_listview_item_main_news_type_one_small_img);
        }

        private void bind(YugeNews yugenews) {
            if (yugenews != null) {
                if ((mContext instanceof SearchYugeNewsActivity) && searchInput != null) {
                    setTitleText(yugenews.getTitle());
                } else {
                    setTitleText(yugenews.getTitle());
                }
                // Uses imgShowUrl as a single URL when it is present, otherwise the image field;
                // either one goes through toMediumImageUrl.
                if (TextUtils.isEmpty(yugenews.getImgShowUrl())) {
                    imageView
                            .setImageURI(ChatMessageUtils.toMediumImageUrl(yugenews.getImage()));
                } else {
                    imageView.setImageURI(ChatMessageUtils.toMediumImageUrl(yugenews
                            .getImgShowUrl()));
                }
                descView.setText(yugenews.getSummary());
            }
        }

        private void setTitleText(String title) {
            // The huge font size adds 4 dp of extra line spacing.
            if (FontSizeHelper.isHugeFontSize()) {
                titleView.setLineSpacing(DensityUtils.dp2px(mContext, 4f), 1f);
            }// 屏幕内容宽度待优化
            // The width reserved beside the title grows with the font size setting (105, 113, 121,
            // 123 or 125 dp) and stays at 105 dp when no setting matches.
            int width = DensityUtils.dp2px(mContext, 105f);
            if (FontSizeHelper.isDefaultFontSize()) {
                width = DensityUtils.dp2px(mContext, 105f);
            } else if (FontSizeHelper.isMiddleFontSize()) {
                width = DensityUtils.dp2px(mContext, 113f);
            } else if (FontSizeHelper.isLargeFontSize()) {
                width = DensityUtils.dp2px(mContext, 121f);
            } else if (FontSizeHelper.isMoreLargeFontSize()) {
                width = DensityUtils.dp2px(mContext, 123f);
            } else if (FontSizeHelper.isHugeFontSize()) {
                width = DensityUtils.dp2px(mContext, 125f);
            }
            // Example: on a 1080 px screen where 105 dp and 24 dp come to 315 and 72 px, the title
            // gets 693 px per line, for two lines.
            int windowWidth = DeviceInfo.getScreenWidth(mContext) - width
                    - DensityUtils.dp2px(mContext, 24f);
            // The title is shortened before highlighting, so a match that lay only in the cut-off
            // part is not colored.
            titleView.setText(ellipsize(titleView, windowWidth, title, 2));
            SpannableString sb = new SpannableString(titleView.getText().toString());
            if (searchInput != null) {
                // Only the first occurrence is colored, and the span covers the length of the
                // search text.
                int index = titleView.getText().toString()
                        .indexOf(searchInput.getText().toString());
                if (index != -1) {
                    sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.yuge_blue)), index, index
                            + searchInput.getText().toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            titleView.setText(sb);
        }
    }

    class ThreeImgViewHolder {
        TextView titleView;// 主标题

        LinearLayout imageLayout;// 图片布局
        SimpleDraweeView leftImage;// 左边图片
        SimpleDraweeView middleImage;// 中间图片
        SimpleDraweeView rightImage;// 右边图片

        TextView descView;// 描述

        public ThreeImgViewHolder(View v) {
            titleView = (TextView) v
                    .findViewById(R.id.tv_title_listview_item_main_news_type_three_small_img);
            imageLayout = (LinearLayout) v
                    .findViewById(R.id.layout_img_listview_item_main_news_type_three_small_img);
            leftImage = (SimpleDraweeView) v
                    .findViewById(R.id.iv_left_listview_item_main_news_type_three_small_img);
            middleImage = (SimpleDraweeView) v
                    .findViewById(R.id.iv_middle_listview_item_main_news_type_three_small_img);
            rightImage = (SimpleDraweeView) v
                    .findViewById(R.id.iv_right_listview_item_main_news_type_three_small_img);
            descView = (TextView) v
                    .findViewById(R.id.tv_desc_listview_item_main_news_type_three_small_img);
        }

        private void bind(YugeNews yugeNews) {
            if (yugeNews != null) {
                if ((mContext instanceof SearchYugeNewsActivity) && searchInput != null) {
                    setTitleText(yugeNews.getTitle());
                } else {
                    setTitleText(yugeNews.getTitle());
                }

                bindImages(yugeNews);

                descView.setText(yugeNews.getSummary());
            }
        }

        private void setTitleText(String title) {// 屏幕内容宽度待优化
            // The title width is the screen width minus 80 dp, and the text is shortened to fit
            // one line.
            int width = DeviceInfo.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 80f);
            titleView.setText(ellipsize(titleView, width, title, 1));
            SpannableString sb = new SpannableString(titleView.getText().toString());
            if (searchInput != null) {
                int index = titleView.getText().toString()
                        .indexOf(searchInput.getText().toString());
                if (index != -1) {
                    sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                            R.color.yuge_blue)), index, index
                            + searchInput.getText().toString().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            titleView.setText(sb);
        }

        /**
         * 处理图片
         * */
        private void bindImages(YugeNews yugeNews) {
            if (yugeNews != null) {

                // An empty imgShowUrl hides the whole image row.
                if (TextUtils.isEmpty(yugeNews.getImgShowUrl())) {
                    imageLayout.setVisibility(View.GONE);
                } else {
                    // The URLs are comma-separated; Java's split drops trailing empty pieces, so
                    // "a," gives one URL and shows only the left image.
                    String[] showImgUrls = yugeNews.getImgShowUrl().split(",");
                    imageLayout.setVisibility(View.VISIBLE);
                    if (showImgUrls.length == 1) {
                        leftImage.setVisibility(View.VISIBLE);
                        // INVISIBLE keeps the unused slots' space, so the shown images stay in
                        // their left and middle positions.
                        middleImage.setVisibility(View.INVISIBLE);
                        rightImage.setVisibility(View.INVISIBLE);
                        leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[0]));
                    } else if (showImgUrls.length == 2) {
                        leftImage.setVisibility(View.VISIBLE);
                        middleImage.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.INVISIBLE);
                        leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[0]));
                        middleImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[1]));
                    } else if (showImgUrls.length >= 3) {
                        leftImage.setVisibility(View.VISIBLE);
                        middleImage.setVisibility(View.VISIBLE);
                        rightImage.setVisibility(View.VISIBLE);
                        leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[0]));
                        middleImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[1]));
                        rightImage.setImageURI(ChatMessageUtils.toMediumImageUrl(showImgUrls[2]));
                    }
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The cut is approximate, because it assumes every character has the title's average width.
     */
    private String ellipsize(TextView tv, int paintWidth, String orig, int line) {
        float width = tv.getPaint().measureText(orig);
        double lineTmp = line + 0.3;
        // The title is cut only when its measured width exceeds paintWidth times the line count
        // plus 0.3.
        if (width / paintWidth > lineTmp) {
            double multi = lineTmp * paintWidth / (width / orig.length());
            return orig.substring(0, (int) multi) + "...";
        } else {
            // An empty title measures 0 and is returned unchanged, as is any title no more than
            // 0.3 line over the limit.
            return orig;
        }
    }
}
