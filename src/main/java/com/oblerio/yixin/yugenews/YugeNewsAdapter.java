/*
 * Adapts a list of YugeNews items to three row layouts: one small image, three small images, or
 * one big image. getItemViewType maps each item to a layout through YugeNewsListviewType. getView
 * inflates that layout when no view is offered for reuse, fetches the matching holder from the
 * view's tag, and calls the holder's bind to fill title, images and tags. The two small-image
 * holders fit the title to the screen width with ellipsize and then color the first match of the
 * search text. The big-image holder also shows up to three related links that open in
 * CustomWebViewActivity, and the shared bindTags builds the tag strip for all three layouts.
 */
package com.oblerio.yixin.yugenews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.utils.DensityUtils;
import com.oblerio.yixin.common.utils.DeviceInfo;
import com.oblerio.yixin.core.FontSizeHelper;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.YugeNews;
import com.oblerio.yixin.core.model.YugeNewsSlinks;

public class YugeNewsAdapter extends AsyncListAdapter<YugeNews> {
    /**
     * Optional search field; when it is non-null, the small-image titles highlight its current
     * text, read fresh on every bind.
     */
    EditText keywordInput;

    public YugeNewsAdapter(Context context, AbsListView view, EditText keywordInput) {
        super(context, view);
        this.keywordInput = keywordInput;
    }

    /**
     * ListView keeps a separate recycle pool for each type number, and getItemViewType must return
     * a value from 0 up to this count minus one.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the adapter's data list directly, so the position must be within getData().
        YugeNews news = this.getData().get(position);
        // The enum ordinal serves as the type number, so the ordinals of the three layouts handled
        // in getView must stay below getViewTypeCount.
        return YugeNewsListviewType.getYugeNewsListviewType(news).ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView only passes back a convertView recycled from a row of the same type, so each
        // branch can reuse it without checking which layout it holds.
        int type = getItemViewType(position);

        if (type == YugeNewsListviewType.ONE_SMALL_IMG.ordinal()) {
            if (null == convertView) {
                // Inflating against parent without attaching lets the XML root get layout
                // parameters generated by the parent.
                convertView = mInflater.inflate(R.layout.listview_item_yuge_news_type_one_small_img, parent, false);
            }
            OneSmallImgViewHolder holder = getOneSmallImgHolder(convertView);
            holder.bind(getItem(position));
        } else if (type == YugeNewsListviewType.THREE_SMALL_IMG.ordinal()) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.listview_item_yuge_news_type_three_small_img, parent, false);
            }
            ThreeSmallImgViewHolder holder = getThreeSmallImgHolder(convertView);
            holder.bind(getItem(position));
        } else if (type == YugeNewsListviewType.ONE_BIG_IMG.ordinal()) {
            if (null == convertView) {
                convertView = mInflater.inflate(R.layout.listview_item_yuge_news_type_one_big_img, parent, false);
            }
            BigImgViewHolder holder = getBigImgHolder(convertView);
            holder.bind(getItem(position));
        }

        return convertView;
    }


    /**
     * The same tag-caching scheme appears in three typed versions: each creates the holder once
     * per row view and stores it in the tag, and a tag of another class is replaced.
     */
    protected OneSmallImgViewHolder getOneSmallImgHolder(final View convertView) {
        Object holder = convertView.getTag();

        if (holder == null || !(holder instanceof OneSmallImgViewHolder)) {
            holder = new OneSmallImgViewHolder(convertView);
            convertView.setTag(holder);
        }

        return (OneSmallImgViewHolder) holder;
    }

    protected ThreeSmallImgViewHolder getThreeSmallImgHolder(final View convertView) {
        Object holder = convertView.getTag();

        if (holder == null || !(holder instanceof ThreeSmallImgViewHolder)) {
            holder = new ThreeSmallImgViewHolder(convertView);
            convertView.setTag(holder);
        }

        return (ThreeSmallImgViewHolder) holder;
    }

    protected BigImgViewHolder getBigImgHolder(final View convertView) {
        Object holder = convertView.getTag();

        if (holder == null || !(holder instanceof BigImgViewHolder)) {
            holder = new BigImgViewHolder(convertView);
            convertView.setTag(holder);
        }

        return (BigImgViewHolder) holder;
    }




    /**
     * Holder for the one-small-image layout: a title, a single image and a tag strip.
     */
    class OneSmallImgViewHolder {
        TextView titleView;
        SimpleDraweeView imageView;
        LinearLayout tagsLayout;

        public OneSmallImgViewHolder(View itemView) {
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title_listview_item_yuge_news_type_one_small_img);
            this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_listview_item_yuge_news_type_one_small_img);
            this.tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags_listview_item_yuge_news_type_one_small_img);
        }

        private void bind(final YugeNews news) {
            if (null != news) {
                // Every branch calls setTitle with the same title; whether a keyword is
                // highlighted depends only on keywordInput inside setTitle, not on the hosting
                // activity.
                if (mContext instanceof SearchYugeNewsActivity) {
                    if (keywordInput != null) {
                        setTitle(news.getTitle());
                    } else {
                        setTitle(news.getTitle());
                    }
                } else {
                    setTitle(news.getTitle());
                }
                // The display URL is preferred, and the plain image field is used only when the
                // display URL is empty; both go through ChatMessageUtils.toMediumImageUrl.
                if (TextUtils.isEmpty(news.getImgShowUrl())) {
                    this.imageView.setImageURI(ChatMessageUtils.toMediumImageUrl(news.getImage()));
                } else {
                    this.imageView.setImageURI(ChatMessageUtils.toMediumImageUrl(news.getImgShowUrl()));
                }
                bindTags(news, this.tagsLayout);
            }
        }

        @SuppressWarnings("deprecation")
        private void setTitle(String title) {
            // Extra line spacing is added only at the huge font size, so the title lines do not
            // crowd.
            if (FontSizeHelper.isHugeFontSize()) {
                this.titleView.setLineSpacing(DensityUtils.dp2px(mContext,4.0f),1);
            }
            // The width reserved beside the title grows with the font size setting: 105, 113, 121,
            // 123 or 125 dp. It stays at 105 dp when no setting matches.
            int width = DensityUtils.dp2px(mContext, 105);
            if (FontSizeHelper.isDefaultFontSize()) {
                width = DensityUtils.dp2px(mContext, 105);
            } else if (FontSizeHelper.isMiddleFontSize()) {
                width = DensityUtils.dp2px(mContext, 113);
            } else if (FontSizeHelper.isLargeFontSize()) {
                width = DensityUtils.dp2px(mContext, 121);
            } else if (FontSizeHelper.isMoreLargeFontSize()) {
                width = DensityUtils.dp2px(mContext, 123);
            } else if (FontSizeHelper.isHugeFontSize()) {
                width = DensityUtils.dp2px(mContext, 125);
            }
            // The title width is the screen width minus that reserve and another 24 dp. Example: a
            // 1080 px screen, a 315 px reserve and 72 px for the 24 dp leave the title 693 px, and
            // ellipsize allows about two lines of that.
            width = DeviceInfo.getScreenWidth(mContext) - width - DensityUtils.dp2px(mContext, 24);
            // ellipsize works on the plain string, and setText receives a String, so the title
            // carries no spans before highlighting.
            this.titleView.setText(ellipsize(titleView, width, title, 2));
            // The span is built from the already shortened text, so a keyword that fell after the
            // cut is not colored; only its first occurrence is.
            SpannableString spanText = new SpannableString(titleView.getText().toString());
            if (keywordInput != null) {
                int start = titleView.getText().toString().indexOf(keywordInput.getText().toString());
                if (start != -1) {
                    spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yuge_blue)),
                            start, start + keywordInput.getText().toString().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            titleView.setText(spanText);
        }
    }

    /**
     * Holder for the three-small-image layout: a one-line title, an image row of up to three
     * images and a tag strip.
     */
    class ThreeSmallImgViewHolder {
        TextView titleView;
        LinearLayout imageLayout;
        SimpleDraweeView leftImage;
        SimpleDraweeView middleImage;
        SimpleDraweeView rightImage;
        LinearLayout tagsLayout;

        public ThreeSmallImgViewHolder(View itemView) {
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title_listview_item_yuge_news_type_three_small_img);
            this.imageLayout = (LinearLayout) itemView.findViewById(R.id.layout_img_listview_item_yuge_news_type_three_small_img);
            this.leftImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_left_listview_item_yuge_news_type_three_small_img);
            this.middleImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_middle_listview_item_yuge_news_type_three_small_img);
            this.rightImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_right_listview_item_yuge_news_type_three_small_img);
            this.tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags_listview_item_yuge_news_type_three_small_img);
        }

        private void bind(final YugeNews news) {
            if (null != news) {
                if (mContext instanceof SearchYugeNewsActivity) {
                    if (keywordInput != null) {
                        setTitle(news.getTitle());
                    } else {
                        setTitle(news.getTitle());
                    }
                } else {
                    setTitle(news.getTitle());
                }
                bindImages(news);
                bindTags(news, this.tagsLayout);
            }
        }

        @SuppressWarnings("deprecation")
        private void setTitle(String title) {
            // The one-line title spans the screen width less 80 dp.
            int width = DeviceInfo.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 80);
            this.titleView.setText(ellipsize(titleView, width, title, 1));
            SpannableString spanText = new SpannableString(titleView.getText().toString());
            if (keywordInput != null) {
                int start = titleView.getText().toString().indexOf(keywordInput.getText().toString());
                if (start != -1) {
                    spanText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yuge_blue)),
                            start, start + keywordInput.getText().toString().length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            titleView.setText(spanText);
        }

        /**
         * imgShowUrl holds comma-separated image URLs; an empty value means there are no images,
         * and the whole image row collapses.
         */
        private void bindImages(final YugeNews news) {
            if (null == news) {
                this.imageLayout.setVisibility(View.GONE);
                return;
            }

            if (TextUtils.isEmpty(news.getImgShowUrl())) {
                this.imageLayout.setVisibility(View.GONE);
            } else {
                String[] images = news.getImgShowUrl().split(",");
                // With fewer than three URLs the unused slots are INVISIBLE rather than GONE, so
                // the filled images keep their position and size. Example: "a,b" fills left and
                // middle and leaves right blank.
                if (images.length == 1) {
                    this.leftImage.setVisibility(View.VISIBLE);
                    this.middleImage.setVisibility(View.INVISIBLE);
                    this.rightImage.setVisibility(View.INVISIBLE);
                    this.leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[0]));
                } else if (images.length == 2) {
                    this.leftImage.setVisibility(View.VISIBLE);
                    this.middleImage.setVisibility(View.VISIBLE);
                    this.rightImage.setVisibility(View.INVISIBLE);
                    this.leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[0]));
                    this.middleImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[1]));
                } else if (images.length >= 3) {
                    this.leftImage.setVisibility(View.VISIBLE);
                    this.middleImage.setVisibility(View.VISIBLE);
                    this.rightImage.setVisibility(View.VISIBLE);
                    this.leftImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[0]));
                    this.middleImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[1]));
                    this.rightImage.setImageURI(ChatMessageUtils.toMediumImageUrl(images[2]));
                }

            }
        }
    }

    /**
     * Holder for the one-big-image layout: title, big image, tag strip, and up to three
     * related-link rows, each with a tag and a title.
     */
    class BigImgViewHolder {
        TextView titleView;
        SimpleDraweeView imageView;
        LinearLayout tagsLayout;

        LinearLayout slinksLayout;
        LinearLayout slink1Layout;
        LinearLayout slink2Layout;
        LinearLayout slink3Layout;
        TextView slink1TagView;
        TextView slink1TitleView;
        TextView slink2TagView;
        TextView slink2TitleView;
        TextView slink3TagView;
        TextView slink3TitleView;

        public BigImgViewHolder(View itemView) {
            this.titleView = (TextView) itemView.findViewById(R.id.tv_title_listview_item_yuge_news_type_one_big_img);
            this.imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_listview_item_yuge_news_type_one_big_img);
            this.tagsLayout = (LinearLayout) itemView.findViewById(R.id.ll_tags_listview_item_yuge_news_type_one_big_img);
            this.slinksLayout = (LinearLayout) itemView.findViewById(R.id.ll_slinks_container_listview_item_yuge_news_type_one_big_img);
            this.slink1Layout = (LinearLayout) itemView.findViewById(R.id.ll_slinks_1_listview_item_yuge_news_type_one_big_img);
            this.slink2Layout = (LinearLayout) itemView.findViewById(R.id.ll_slinks_2_listview_item_yuge_news_type_one_big_img);
            this.slink3Layout = (LinearLayout) itemView.findViewById(R.id.ll_slinks_3_listview_item_yuge_news_type_one_big_img);
            this.slink1TagView = (TextView) itemView.findViewById(R.id.tv_tag_slinks_1_listview_item_yuge_news_type_one_big_img);
            this.slink1TitleView = (TextView) itemView.findViewById(R.id.tv_title_slinks_1_listview_item_yuge_news_type_one_big_img);
            this.slink2TagView = (TextView) itemView.findViewById(R.id.tv_tag_slinks_2_listview_item_yuge_news_type_one_big_img);
            this.slink2TitleView = (TextView) itemView.findViewById(R.id.tv_title_slinks_2_listview_item_yuge_news_type_one_big_img);
            this.slink3TagView = (TextView) itemView.findViewById(R.id.tv_tag_slinks_3_listview_item_yuge_news_type_one_big_img);
            this.slink3TitleView = (TextView) itemView.findViewById(R.id.tv_title_slinks_3_listview_item_yuge_news_type_one_big_img);
        }

        @SuppressWarnings("deprecation")
        private void bind(final YugeNews news) {
            if (null != news) {
                if (mContext instanceof SearchYugeNewsActivity) {
                    if (keywordInput != null) {
                        SpannableString spannableString = new SpannableString(news.getTitle());
                        int startIndex = news.getTitle().indexOf(keywordInput.getText().toString());
                        if (startIndex != -1) {
                            spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                    R.color.yuge_blue)), startIndex, startIndex + keywordInput.getText().toString().length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        setTitle(spannableString.toString());
                    } else {
                        setTitle(news.getTitle());
                    }
                } else {
                    setTitle(news.getTitle());
                }
                // Same image choice as the one-small-image row: the display URL first, then the
                // plain image field.
                if (TextUtils.isEmpty(news.getImgShowUrl())) {
                    this.imageView.setImageURI(ChatMessageUtils.toMediumImageUrl(news.getImage()));
                } else {
                    this.imageView.setImageURI(ChatMessageUtils.toMediumImageUrl(news.getImgShowUrl()));
                }
                bindTags(news, this.tagsLayout);
                bindLinks(news);

            }
        }

        /**
         * Unlike the small-image holders, this title is set as given, with no ellipsize step.
         */
        private void setTitle(String title) {
            this.titleView.setText(title);
        }

        /**
         * The link rows follow the size of getLinkArray. None hides the whole container, one to
         * three show that many rows, and more than three show only the first three.
         */
        private void bindLinks(final YugeNews news){
            if (news.getLinkArray() == null || news.getLinkArray().isEmpty()) {
                slinksLayout.setVisibility(View.GONE);
            } else {
                slinksLayout.setVisibility(View.VISIBLE);
                if (news.getLinkArray().size() == 1) {
                    slink1Layout.setVisibility(View.VISIBLE);
                    // Rows beyond the link count are GONE, and a GONE view takes no clicks, so
                    // listeners left over from an earlier item cannot be reached.
                    slink2Layout.setVisibility(View.GONE);
                    slink3Layout.setVisibility(View.GONE);
                    slink1TagView.setText(news.getLinkArray().get(0).getTag());
                    slink1TitleView.setText(news.getLinkArray().get(0).getTitle());
                    // Click listeners are set again on every bind, so a recycled row opens the
                    // links of the item it now shows; each listener reads the link from news only
                    // when clicked.
                    slink1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(0).getLink());
                        }
                    });
                } else if (news.getLinkArray().size() == 2) {
                    slink1Layout.setVisibility(View.VISIBLE);
                    slink2Layout.setVisibility(View.VISIBLE);
                    slink3Layout.setVisibility(View.GONE);
                    slink1TagView.setText(news.getLinkArray().get(0).getTag());
                    slink1TitleView.setText(news.getLinkArray().get(0).getTitle());
                    slink2TagView.setText(news.getLinkArray().get(1).getTag());
                    slink2TitleView.setText(news.getLinkArray().get(1).getTitle());
                    slink1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(0).getLink());
                        }
                    });
                    slink2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(1).getLink());
                        }
                    });
                } else if (news.getLinkArray().size() >= 3) {
                    slink1Layout.setVisibility(View.VISIBLE);
                    slink2Layout.setVisibility(View.VISIBLE);
                    slink3Layout.setVisibility(View.VISIBLE);
                    slink1TagView.setText(news.getLinkArray().get(0).getTag());
                    slink1TitleView.setText(news.getLinkArray().get(0).getTitle());
                    slink2TagView.setText(news.getLinkArray().get(1).getTag());
                    slink2TitleView.setText(news.getLinkArray().get(1).getTitle());
                    slink3TagView.setText(news.getLinkArray().get(2).getTag());
                    slink3TitleView.setText(news.getLinkArray().get(2).getTitle());
                    slink1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(0).getLink());
                        }
                    });
                    slink2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(1).getLink());
                        }
                    });
                    slink3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openWebView(news.getLinkArray().get(2).getLink());
                        }
                    });
                }
            }
        }
        /**
         * Opens the link in CustomWebViewActivity, passing the URL under "webview_url" and asking
         * for the title bar to stay shown.
         */
        private void openWebView(String url) {
            Intent intent = new Intent(mContext, CustomWebViewActivity.class);
            intent.putExtra("webview_is_show_titlebar_always", true);
            intent.putExtra("webview_url", url);
            mContext.startActivity(intent);
        }
    }

    /**
     * Shared by all three holders. It clears the strip first because the row may be recycled, then
     * adds each comma-separated tag followed by a "." separator.
     */
    private void bindTags(final YugeNews news, final LinearLayout tagsLayout) {
        if (tagsLayout.getChildCount() > 0) {
            tagsLayout.removeAllViews();
        }
        if (!TextUtils.isEmpty(news.getTags())) {
            tagsLayout.setVisibility(View.VISIBLE);

            // Example: tags "news,tech" give news . tech . in the loop, and the removal after the
            // loop leaves news . tech.
            String[] tagKeys = news.getTags().split(",");
            for (int i = 0; i < tagKeys.length; i++) {
                TextView tagText = new TextView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                tagText.setLayoutParams(layoutParams);
                tagText.setTextColor(Color.parseColor("#F5A623"));
                tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                tagText.setSingleLine();
                tagText.setGravity(Gravity.CENTER);
                tagText.setPadding(2, 0, 2, 0);
                tagText.setText(tagKeys[i]);

                tagsLayout.addView(tagText);

                TextView separatorText = new TextView(mContext);
                separatorText.setLayoutParams(layoutParams);
                separatorText.setTextColor(Color.parseColor("#F5A623"));
                separatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                separatorText.setSingleLine();
                separatorText.setGravity(Gravity.CENTER);
                separatorText.setPadding(2, 0, 2, 0);
                separatorText.setText(".");
                tagsLayout.addView(separatorText);
            }

            // drop the trailing separator
            tagsLayout.removeViewAt(tagsLayout.getChildCount() - 1);
        } else {
            // INVISIBLE keeps the strip's space, so rows with and without tags line up the same.
            tagsLayout.setVisibility(View.INVISIBLE);
        }
    }

    // Cuts the text with "..." when it is wider than about lineCount lines of maxWidth.
    private String ellipsize(TextView view, int maxWidth, String text, int lineCount) {
        // Measures the whole string once with the view's paint and compares the result with the
        // allowed width.
        float textWidth = view.getPaint().measureText(text);
        // The 0.3 slack lets text run a little past the nominal line count before it is cut.
        double maxLines = lineCount + 0.3;
        if (textWidth / maxWidth > maxLines) {
            // The cut position assumes every character has the average width. Example: 40
            // characters measuring 1200 px, with maxWidth 500 and lineCount 2, give a ratio of 2.4
            // over 2.3 and 30 px per character, so the cut falls at (int)(2.3*500/30) = 38
            // characters plus "...".
            float contentWidthPerWord = textWidth / text.length();
            return text.substring(0, (int) (maxLines * maxWidth / contentWidthPerWord)) + "...";
        }
        // Empty text measures 0, so it is returned unchanged and the division by text length is
        // never reached.
        return text;
    }

}
