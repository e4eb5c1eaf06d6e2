/*
 * Renders rows for a list of document articles, each with a medium-size image, a title and a row
 * of tag labels. getView inflates a row or reuses a recycled one. getViewHolder caches the row's
 * child views in the view tag, and ViewHolder.bind fills them from one DocArticleInfo. Inside
 * SearchDocArticleActivity, when a search field was passed in, bind colors the first match of the
 * typed text within the title.
 */
package com.oblerio.yixin.yugenews;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.R;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DocArticleInfo;
import com.oblerio.yixin.core.model.DocArticleInnerTag;

import java.util.List;

/**
 * Items come from the AsyncListAdapter base. The inherited mContext is what bind uses to look up
 * colors and to create the tag views.
 */
public class DocArticleAdapter extends AsyncListAdapter<DocArticleInfo> {
    private LayoutInflater inflater;
    private EditText searchInput;
    private String keyword = "";

    public DocArticleAdapter(Context context, AbsListView abListView, EditText searchInput) {
        super(context, abListView);
        // searchInput may be null, and then bind always shows plain titles.
        this.searchInput = searchInput;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated only when there is no recycled view to reuse.
            convertView = inflater.inflate(R.layout.listview_item_doc_article_list, null);
        }
        ViewHolder holder = getViewHolder(convertView);
        DocArticleInfo articleInfo = getItem(position);
        holder.bind(mContext, articleInfo);
        return convertView;
    }

    protected ViewHolder getViewHolder(View view) {
        Object object = view.getTag();
        // The instanceof test already rejects null, so a row whose tag is missing or holds another
        // object gets a new holder stored on it. Reused rows skip the findViewById lookups.
        if (object == null || !(object instanceof ViewHolder)) {
            object = new ViewHolder(view);
            view.setTag(object);
        }
        return (ViewHolder) object;
    }

    public class ViewHolder {
        private SimpleDraweeView image;
        private TextView title;
        private LinearLayout tagsLayout;

        public ViewHolder(View view) {
            image = (SimpleDraweeView) view.findViewById(R.id.listview_item_doc_article_list_image);
            title = (TextView) view.findViewById(R.id.listview_item_doc_article_list_title);
            tagsLayout = (LinearLayout) view.findViewById(R.id.listview_item_doc_article_list_tags);
        }

        public void bind(Context context, DocArticleInfo docArticleInfo) {
            image.setImageURI(ChatMessageUtils.toMediumImageUrl(docArticleInfo.getArticleImg()));

            // Highlighting needs both conditions: the adapter must run in the search screen and a
            // search field must have been supplied.
            if (context instanceof SearchDocArticleActivity && searchInput != null) {
                SpannableString ss = new SpannableString(docArticleInfo.getTitle());
                // indexOf finds only the first exact-case occurrence. For example, the title
                // "river fish" with the query "fish" gives index 6, so characters 6 to 10 get the
                // blue span.
                int index = docArticleInfo.getTitle().indexOf(searchInput.getText().toString());
                if (index != -1) {
                    ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yuge_blue)), index, index + searchInput.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                title.setText(ss);
            } else {
                title.setText(docArticleInfo.getTitle());
            }

            // Rows are recycled, so the labels added for the previous article must be cleared
            // before this article's tags are added.
            tagsLayout.removeAllViews();
            tagsLayout.setVisibility(View.VISIBLE);

            List<DocArticleInnerTag> articleTagsList = docArticleInfo.getArticleTagsList();
            // Each tag adds two children, the label and then a dot separator, and both share one
            // LayoutParams object. An empty tag list leaves the layout empty but visible.
            for (int i = 0; i < articleTagsList.size(); i++) {
                TextView tagTextView = new TextView(mContext);
                LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tagTextView.setLayoutParams(tagParams);
                tagTextView.setTextColor(Color.parseColor("#F5A623"));
                tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10f);
                tagTextView.setSingleLine();
                tagTextView.setGravity(Gravity.CENTER);
                tagTextView.setPadding(2, 0, 2, 0);
                tagTextView.setText(articleTagsList.get(i).getName());
                tagTextView.setEllipsize(TextUtils.TruncateAt.END);
                tagsLayout.addView(tagTextView);
                TextView spot = new TextView(mContext);
                spot.setLayoutParams(tagParams);
                spot.setTextColor(Color.parseColor("#F5A623"));
                spot.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10f);
                spot.setSingleLine();
                spot.setGravity(Gravity.CENTER);
                spot.setPadding(2, 0, 2, 0);
                spot.setText(".");
                tagsLayout.addView(spot);
            }
            // drop the separator after the last tag
            if (tagsLayout.getChildCount() > 0) {
                // With 2 tags there are 4 children: label, dot, label, dot. Removing index 3
                // leaves label, dot, label.
                tagsLayout.removeViewAt(tagsLayout.getChildCount() - 1);
            }
        }
    }
}
