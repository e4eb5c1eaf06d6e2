/*
 * Shows one recommended item as a single row and opens its detail page when tapped. setData clears
 * the layout and asks RecommendListviewType for the row kind. It then inflates the matching layout
 * and fills it through a one-shot holder that parses the item's JSON payload into a news, article
 * or live-stream model. The tap handler routes by the item's type code: news and articles open
 * CustomWebViewActivity with a formatted URL, and live streams open an IM live page.
 */
package com.oblerio.yixin.common.mainpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.CustomWebViewActivity;
import com.oblerio.yixin.common.URLConfig;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.LiveStreamInfo;
import com.oblerio.yixin.core.model.RecommendNews;
import com.oblerio.yixin.core.model.YugeNews;

public class RecommendListItemLayout extends LinearLayout {

    private LayoutInflater inflater ;

    public RecommendListItemLayout(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public void setData(final RecommendNews news){
        removeAllViews();
        View view = createItemView(news);
        addView(view);
        // The item is also kept as the view's tag.
        setTag(news);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = news.getType(); // wz 文章 zx 资讯 zb 直播
                // getType() must be non-null here, since equals is called on it. Types other than
                // the three below make the tap do nothing.
                if(type.equals("zx")){
                    Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
                    intent.putExtra("webview_is_show_titlebar_always", true);
                    // News opens in the web view with the title bar forced on, using newsByIdUrl
                    // filled with the related id.
                    intent.putExtra("webview_url", String.format(ApiEndpoints.newsByIdUrl, news.getRelId()));
                    getContext().startActivity(intent) ;
                }else if(type.equals("wz")){
                    // The article URL also needs the tag, which is read from the JSON payload, so
                    // the payload must parse to a DocArticleInfo.
                    DocArticleInfo docArticleInfo = JSON.parseObject(news.getJsonData(), DocArticleInfo.class);
                    Intent intent = new Intent(getContext(), CustomWebViewActivity.class);
                    intent.putExtra("webview_is_show_titlebar_always", true);
                    intent.putExtra("webview_url", String.format(ApiEndpoints.articleDetailUrl,news.getRelId(),docArticleInfo.getTag()));
                    getContext().startActivity(intent) ;
                }else if(type.equals("zb")){
                    String streamId = news.getRelId();
                    // For example, stream id 42 gives the dynamic IM base URL plus "/im/live/42",
                    // opened with an empty title.
                    String url = URLConfig.Protocal.DYNAMIC.getHttpIMBaseUrl() + "/im/live/" + streamId;
                    ActivityUtils.startCustomWebView(getContext(), "", url);
                }
            }
        });
    }

    public int getViewType(RecommendNews news){

        // createItemView compares against ordinals of this same enum, so the two stay in step if
        // the enum is reordered.
        return RecommendListviewType.getListViewType(news).ordinal() ;
    }

    /**
     * Inflates the layout for the row kind and fills it through a fresh holder that is not kept,
     * so every call rebuilds the row. Kinds without a branch, such as UNKNOW, return null.
     */
    public View createItemView(RecommendNews news){
        int viewType = getViewType(news) ;
        View view = null ;
        if(viewType==RecommendListviewType.LIVE_LIVING.ordinal()){
            view = inflater.inflate(R.layout.listview_item_live_fragment_type_living, null, false) ;
            new LiveLivingHolder(view).bind(news);
        }else if(viewType== RecommendListviewType.LIVE_NORMAL.ordinal()){
            view = inflater.inflate(R.layout.listview_item_live_fragment_type_normal, null, false) ;
            new LiveNormalHolder(view).bind(news);
        }else if(viewType==RecommendListviewType.DOC_ARTICLE.ordinal()){
            view = inflater.inflate(R.layout.listview_item_main_doc_article_list, null, false) ;
            new DocArticleHolder(view).bind(news);
        }else if(viewType==RecommendListviewType.NEWS_ONE_PIC.ordinal()){
            view = inflater.inflate(R.layout.listview_item_main_news_type_one_small_img, null, false) ;
            new OneSmallImgHolder(view).bind(news);
        }else if(viewType==RecommendListviewType.NEWS_THREE_PIC.ordinal()){
            view = inflater.inflate(R.layout.listview_item_main_news_type_three_small_img, null, false) ;
            new ThreeSmallImgHolder(view).bind(news);
        }
        return view ;
    }

    class ThreeSmallImgHolder {
        TextView titleView;
        LinearLayout imgContainer;
        SimpleDraweeView leftImg;
        SimpleDraweeView middleImg;
        SimpleDraweeView rightImg;
        TextView descView;

        public ThreeSmallImgHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title_listview_item_main_news_type_three_small_img);
            imgContainer = (LinearLayout) view.findViewById(R.id.layout_img_listview_item_main_news_type_three_small_img);
            leftImg = (SimpleDraweeView) view.findViewById(R.id.iv_left_listview_item_main_news_type_three_small_img);
            middleImg = (SimpleDraweeView) view.findViewById(R.id.iv_middle_listview_item_main_news_type_three_small_img);
            rightImg = (SimpleDraweeView) view.findViewById(R.id.iv_right_listview_item_main_news_type_three_small_img);
            descView = (TextView) view.findViewById(R.id.tv_desc_listview_item_main_news_type_three_small_img);
        }

        /**
         * Parses the payload as YugeNews and fills the title, images and summary.
         */
        private void bind(RecommendNews itemDataNews) {
            if (itemDataNews != null) {
                YugeNews yugeNews = JSON.parseObject(itemDataNews.getJsonData(),YugeNews.class) ;
                setTitle(yugeNews.getTitle());
                bindImages(yugeNews);
                descView.setText(yugeNews.getSummary());
            }
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }

        private void bindImages(YugeNews yugeNews) {
            if (yugeNews != null) {
                // The container is only hidden here and never made visible again; each bind works
                // on a freshly inflated row.
                if (TextUtils.isEmpty(yugeNews.getImgShowUrl())) {
                    imgContainer.setVisibility(View.GONE);
                } else {
                    // imgShowUrl is a comma-separated list. For example, "a.jpg,b.jpg" splits into
                    // two and fills the left and middle slots.
                    String[] arr = yugeNews.getImgShowUrl().split(",") ;
                    if(arr.length==1){
                        leftImg.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the empty slots' space, so the images
                        // shown keep their positions.
                        middleImg.setVisibility(View.INVISIBLE);
                        rightImg.setVisibility(View.INVISIBLE);
                        leftImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[0]));
                    }else if(arr.length== 2){
                        leftImg.setVisibility(View.VISIBLE);
                        middleImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.INVISIBLE);
                        leftImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[0]));
                        middleImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[1]));
                    }else if(arr.length>=3){
                        leftImg.setVisibility(View.VISIBLE);
                        middleImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                        leftImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[0]));
                        middleImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[1]));
                        rightImg.setImageURI(ChatMessageUtils.toMediumImageUrl(arr[2]));
                    }
                }
            } else {
                imgContainer.setVisibility(View.GONE);
            }
        }



    }

    class OneSmallImgHolder{

        TextView titleView ;
        SimpleDraweeView img ;
        TextView descView ;

        public OneSmallImgHolder(View view){
            titleView = (TextView)view.findViewById(R.id.tv_title_listview_item_main_news_type_one_small_img) ;
            img = (SimpleDraweeView)view.findViewById(R.id.iv_listview_item_main_news_type_one_small_img) ;
            descView = (TextView)view.findViewById(R.id.tv_desc_listview_item_main_news_type_one_small_img) ;
        }

        private void bind(RecommendNews news){
            if (news != null) {
                YugeNews itemDataNews = JSON.parseObject(news.getJsonData(), YugeNews.class);
                setTitle(itemDataNews.getTitle());

                // Falls back to the image field when imgShowUrl is empty. Otherwise the whole
                // imgShowUrl string is used, without splitting on commas.
                if(TextUtils.isEmpty(itemDataNews.getImgShowUrl())){
                    img.setImageURI(ChatMessageUtils.toMediumImageUrl(itemDataNews.getImage()));
                }else{
                    img.setImageURI(ChatMessageUtils.toMediumImageUrl(itemDataNews.getImgShowUrl()));
                }

                descView.setText(itemDataNews.getSummary());
            }
        }

        private void setTitle(String text){
            titleView.setText(text);
        }
    }

    public class DocArticleHolder {

        private TextView titleView;
        private SimpleDraweeView docHeadImg;
        private TextView descView;
        private SimpleDraweeView articleImg;
        private TextView articleDescView;

        public DocArticleHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.listview_item_main_doc_article_list_title);
            descView = (TextView) view.findViewById(R.id.listview_item_main_doc_article_list_doc_desc);
            docHeadImg = (SimpleDraweeView) view.findViewById(R.id.listview_item_main_doc_article_list_doc_image);
            articleImg = (SimpleDraweeView) view.findViewById(R.id.listview_item_main_doc_article_list_image);
            articleDescView = (TextView) view.findViewById(R.id.listview_item_main_doc_article_list_desc);
        }

        public void bind(RecommendNews recommendNews) {

            // recommendNews must be non-null here. Article fields come from the parsed payload,
            // while the doctor's head image and description come from RecommendNews itself.
            DocArticleInfo docArticleInfo = JSON.parseObject(recommendNews.getJsonData(), DocArticleInfo.class);
            articleImg.setImageURI(ChatMessageUtils.toMediumImageUrl(docArticleInfo.getArticleImg()));
            titleView.setText(docArticleInfo.getTitle());
            // The head image URL is used as given, without the medium-size conversion applied to
            // the article image.
            docHeadImg.setImageURI(recommendNews.getDocHeadImgUrl());
            descView.setText(recommendNews.getDocDesc());
            articleDescView.setText(docArticleInfo.getArticleDesc());
        }


    }

    class LiveLivingHolder {

        TextView titleView;
        SimpleDraweeView img;
        ImageView needPayIcon;
        ImageView livingIcon;

        public LiveLivingHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_live_stream_title);
            img = (SimpleDraweeView) view.findViewById(R.id.iv_listview_item_live_fragment_living_img);
            needPayIcon = (ImageView) view.findViewById(R.id.iv_live_need_pay) ;
            livingIcon = (ImageView) view.findViewById(R.id.iv_live_living) ;
        }

        private void bind(RecommendNews news) {
            if (news != null) {
                LiveStreamInfo liveStreamInfo = JSON.parseObject(news.getJsonData(), LiveStreamInfo.class);
                titleView.setText(liveStreamInfo.getTitle());
                img.setImageURI(ChatMessageUtils.getMediumImageUrl(liveStreamInfo.getLookBackImgCh()));
                // The pay icon appears only for a price above 0; the living icon is always shown
                // for this row kind.
                needPayIcon.setVisibility(liveStreamInfo.getPrice()>0 ? View.VISIBLE : View.GONE);
                livingIcon.setVisibility(View.VISIBLE);
            }
        }


    }

    class LiveNormalHolder{

        TextView titleView ;
        SimpleDraweeView img ;
        TextView stateView ;
        TextView timeView ;
        ImageView needPayIcon ;

        public LiveNormalHolder(View view){
            titleView = (TextView)view.findViewById(R.id.tv_title_listview_item_live_fragment_normal) ;
            img = (SimpleDraweeView)view.findViewById(R.id.iv_listview_item_live_fragment_normal_img) ;
            stateView = (TextView)view.findViewById(R.id.tv_state_listview_item_live_fragment_normal) ;
            timeView = (TextView)view.findViewById(R.id.tv_time_listview_item_live_fragment_normal) ;
            needPayIcon = (ImageView)view.findViewById(R.id.iv_live_need_pay) ;
        }

        private void bind(RecommendNews news){
            if (news != null) {
                LiveStreamInfo liveStreamInfo = JSON.parseObject(news.getJsonData(), LiveStreamInfo.class);
                titleView.setText(liveStreamInfo.getTitle());
                img.setImageURI(ChatMessageUtils.getMediumImageUrl(liveStreamInfo.getLookBackImgCh()));
                // The state label is always hidden for this row, and the time field shows the
                // stream's notice text.
                stateView.setVisibility(View.GONE);
                timeView.setText(liveStreamInfo.getNotice());
                needPayIcon.setVisibility(liveStreamInfo.getPrice()>0 ? View.VISIBLE : View.GONE);
            }
        }
    }
}
