/*
 * Binds DoctorArticle items to recycled list rows, filling the cover image, title, shortened time
 * text and a row of tag labels separated by dots. Only when the list belongs to the signed-in
 * account does it show the edit/delete controls. Delete asks for confirmation, calls
 * BusinessLogic.deleteDoctorArticle and on success removes the row's item from the adapter data
 * and refreshes the list. Edit opens the article editor for a result, but only when the hosting
 * context is DocArticlesListActivity. ViewHolder caches each row's child views so a reused row
 * skips the lookups.
 */
package com.oblerio.yixin.common;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.common.component.CustomAlertDialog;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DoctorArticle;

import org.json.JSONObject;

/**
 * 文章列表
 */
public class DoctorArticleAdapter extends AsyncListAdapter<DoctorArticle> {
    /**
     * The owner of the listed articles; compared with the session account id on every bind to
     * decide whether the edit/delete controls appear.
     */
    private String currentUserId;

    public DoctorArticleAdapter(Context context, AbsListView absListView, String userId) {
        super(context, absListView);
        this.currentUserId = userId;
    }

    @SuppressWarnings("AccessStaticViaInstance")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder viewHolder;
        // A new row is inflated and its ViewHolder is stored as the tag; a recycled row gets its
        // holder back from that tag instead.
        if (convertView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_doctor_article, null);
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ViewHolder) itemView.getTag();
        }
        final DoctorArticle article = getItem(position);
        // Rows are reused, so the image must be made visible again explicitly after an earlier
        // item hid it.
        if(TextUtils.isEmpty(article.getArticleImg())){
            viewHolder.image.setVisibility(View.GONE);
        }else{
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.image.setImageURI(article.getArticleImg());
        }
        viewHolder.title.setText(article.getTitle());
        // Only the first 10 characters of the time text are shown; text shorter than 10 characters
        // is replaced by an empty string instead of being shown partly.
        if(!TextUtils.isEmpty(article.getCreateTimetxt()) && article.getCreateTimetxt().length() >= 10){
            viewHolder.time.setText(article.getCreateTimetxt().substring(0, 10));
        }else{
            viewHolder.time.setText("");
        }
        // A recycled row still holds the labels of the item it showed before, so they are cleared
        // before new ones are added.
        if(viewHolder.tags.getChildCount() > 0){
            viewHolder.tags.removeAllViews();
        }
        // The single tag value is shown as its category name via getCatagoryNameById, followed by
        // a dot separator.
        if(!TextUtils.isEmpty(article.getTag())){
            TextView textView = new TextView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setTextColor(Color.parseColor("#F5A623"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(2,0,2,0);
            textView.setText(article.getCatagoryNameById(article.getTag()));
            viewHolder.tags.addView(textView);

            TextView dotTv = new TextView(mContext);
            dotTv.setLayoutParams(params);
            dotTv.setTextColor(Color.parseColor("#F5A623"));
            dotTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            dotTv.setSingleLine();
            dotTv.setGravity(Gravity.CENTER);
            dotTv.setPadding(2,0,2,0);
            dotTv.setText(".");
            viewHolder.tags.addView(dotTv);
        }
        // Each comma-separated entry of the list tags becomes its own label, also followed by a
        // dot.
        if(!TextUtils.isEmpty(article.getListTags())){
            String[] tags = article.getListTags().split(",");
            for (int i = 0; i < tags.length; i++) {
                TextView textView = new TextView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(params);
                textView.setTextColor(Color.parseColor("#F5A623"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                textView.setSingleLine();
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(2,0,2,0);
                textView.setText(tags[i]);
                viewHolder.tags.addView(textView);

                TextView dotTv = new TextView(mContext);
                dotTv.setLayoutParams(params);
                dotTv.setTextColor(Color.parseColor("#F5A623"));
                dotTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                dotTv.setSingleLine();
                dotTv.setGravity(Gravity.CENTER);
                dotTv.setPadding(2,0,2,0);
                dotTv.setText(".");
                viewHolder.tags.addView(dotTv);
            }
        }
        // 去掉末尾多余的分隔点
        if(viewHolder.tags.getChildCount() >= 2){
            viewHolder.tags.removeViewAt(viewHolder.tags.getChildCount() - 1);
        }

        // Edit/delete controls appear only when the list's user is the signed-in account;
        // otherwise the whole button area is hidden.
        if(TextUtils.equals(currentUserId, SessionStore.getAccountId(mContext))){
            viewHolder.button.setVisibility(View.VISIBLE);
            // Editing is offered only when the article has non-empty JSON content.
            if(article.getContentJsonArray() != null && !article.getContentJsonArray().isEmpty()){
                viewHolder.editButton.setVisibility(View.VISIBLE);
            }else{
                viewHolder.editButton.setVisibility(View.GONE);
            }
        }else{
            viewHolder.button.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so a recycled row acts on the current article and
        // position, not the one it showed before.
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAlertDialog.showConfirmDialog(mContext, "提示", "是否删除此文章？", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is sent as text by joining it with an empty string.
                        BusinessLogic.deleteDoctorArticle(""+article.getID(), new ResultCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                removeItem((JSONObject)obj);
                            }

                            @SuppressWarnings("ConstantConditions")
                            public void removeItem(org.json.JSONObject data){
                                // Removes the entry at the position captured when this row was
                                // bound; the response object passed in is not read.
                                getData().remove(position);
                                notifyDataSetChanged();
                            }
                            @Override
                            public void onFail(int code, String message) {
                                // Uses the server message when there is one, else a default
                                // failure text.
                                ToastUtils.showBottom(mContext, TextUtils.isEmpty(message)?"删除失败，请稍后再试":message);
                            }
                        });
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing cancel closes every open alert dialog through
                        // CustomAlertDialog.dismissAll.
                        CustomAlertDialog.dismissAll();
                    }
                });
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onClick(View v) {
                // The editor is launched for a result from the list activity, so the edit button
                // does nothing under any other host context.
                if(mContext instanceof DocArticlesListActivity){
                    ActivityUtils.startWriteArticleActivityForResult((DocArticlesListActivity)mContext, article);
                }
            }
        });
        return itemView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row in the constructor.
     */
    public class ViewHolder{
        private SimpleDraweeView image;
        private TextView title;
        private TextView time;
        private LinearLayout tags;
        private View button;
        private TextView editButton;
        private TextView deleteButton;

        public ViewHolder(View itemView) {
            image = (SimpleDraweeView) itemView.findViewById(R.id.listview_item_doctor_article_image);
            title = (TextView) itemView.findViewById(R.id.listview_item_doctor_article_title);
            time = (TextView) itemView.findViewById(R.id.listview_item_doctor_article_time);
            tags = (LinearLayout) itemView.findViewById(R.id.listview_item_doctor_article_tags);
            button = itemView.findViewById(R.id.listview_item_doctor_article_btn);
            editButton = (TextView) itemView.findViewById(R.id.listview_item_doctor_article_edit_btn);
            deleteButton = (TextView) itemView.findViewById(R.id.listview_item_doctor_article_delete_btn);
        }
    }

}
