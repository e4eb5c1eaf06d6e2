/*
 * Fills each row of a list of FamousDocMagazine entries, reusing row views through a holder kept
 * in each view's tag. getView inflates the row layout only when no view is offered for reuse.
 * getViewHolder then returns the holder stored in the view's tag, creating it on first use, and
 * the holder's bind copies the entity into the cached child views. Inside
 * SearchFamousDocMagazineActivity with a keyword field present, the first occurrence of the typed
 * text in the title is drawn in the yuge_blue color. Category tags are rebuilt as small text views
 * joined by dot separators.
 */
package com.oblerio.yixin.yugenews;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.oblerio.yixin.core.model.FamousDocMagazine;

public class FamousDocMagazineAdapter extends AsyncListAdapter<FamousDocMagazine> {
    /**
     * Created once from the adapter's context in the constructor and reused for every row
     * inflation.
     */
    LayoutInflater inflater;
    /**
     * Search box whose current text is read at bind time for title highlighting; null turns the
     * highlighting off.
     */
    EditText keywordInput;

    public FamousDocMagazineAdapter(Context context, AbsListView view, EditText keywordInput) {
        super(context, view);
        this.keywordInput = keywordInput;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * A recycled convertView keeps its holder in the tag, so the findViewById lookups run only
     * once per row view; bind must overwrite every child because the view may still show the
     * previous entity.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_famous_doc_magazine, null);
        }

        MagazineViewHolder viewHolder = getViewHolder(convertView);
        FamousDocMagazine entity = getItem(position);
        viewHolder.bind(mContext, entity);

        return convertView;
    }

    protected MagazineViewHolder getViewHolder(final View convertView) {

        Object holder = convertView.getTag();
        // The instanceof test gives a fresh holder to a view whose tag holds some other object,
        // and that holder then replaces the tag.
        if (holder == null || !(holder instanceof MagazineViewHolder)) {
            holder = new MagazineViewHolder(convertView);
            convertView.setTag(holder);
        }

        return (MagazineViewHolder) holder;
    }


    /**
     * Caches the child views of one row so rebinding does not search the view tree again; it reads
     * keywordInput and mContext from the enclosing adapter.
     */
    public class MagazineViewHolder {
        private SimpleDraweeView coverImage;
        private TextView titleView;
        private TextView authorView;
        private TextView introView;
        private LinearLayout tagsLayout;
        private LinearLayout nameAuthorLayout;
        private TextView nameView;
        private TextView imageAuthorView;

        public MagazineViewHolder(View convertView) {
            this.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.listview_item_famous_doc_magazine_image);
            this.titleView = (TextView) convertView.findViewById(R.id.listview_item_famous_doc_magazine_title);
            this.authorView = (TextView) convertView.findViewById(R.id.listview_item_famous_doc_magazine_author);
            this.introView = (TextView) convertView.findViewById(R.id.listview_item_famous_doc_magazine_introduction);
            this.tagsLayout = (LinearLayout) convertView.findViewById(R.id.listview_item_famous_doc_magazine_tags);
            this.nameAuthorLayout = (LinearLayout) convertView.findViewById(R.id.ll_image_magazine_name_author);
            this.nameView = (TextView) convertView.findViewById(R.id.tv_image_magazine_name);
            this.imageAuthorView = (TextView) convertView.findViewById(R.id.tv_image_magazine_author);
        }

        public void bind(Context context, FamousDocMagazine entity) {
            this.coverImage.setImageURI(ChatMessageUtils.encodeImageUrl(entity.getImage()));
            // Only a visible value of exactly 1 shows the name/author overlay; INVISIBLE hides it
            // but keeps its space in the row.
            if (entity.getVisible() == 1) {
                nameAuthorLayout.setVisibility(View.VISIBLE);
                this.nameView.setText(entity.getName() );
                this.imageAuthorView.setText(TextUtils.isEmpty(entity.getOnwnerName()) ? "" : entity.getOnwnerName());
            } else {
                nameAuthorLayout.setVisibility(View.INVISIBLE);
                // Clearing the texts matters for recycled rows, which would otherwise keep the
                // previous entity's name and owner.
                this.nameView.setText("" );
                this.imageAuthorView.setText("");
            }
            if (context instanceof SearchFamousDocMagazineActivity) {
                if (keywordInput != null) {
                    SpannableString spannableString = new SpannableString(entity.getName() );
                    // The keyword is read from the field on every bind, so rows bound after the
                    // user edits it use the new text, and only the first match is colored.
                    // Example: name "Spring Notes" with keyword "Notes" gives startIndex 7 and a
                    // span over 7..12.
                    int startIndex = entity.getName().indexOf(keywordInput.getText().toString());
                    if (startIndex != -1) {
                        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
                                R.color.yuge_blue)), startIndex, startIndex + keywordInput.getText().toString().length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    this.titleView.setText(spannableString);
                } else {
                    this.titleView.setText(entity.getName() );
                }
            } else {
                this.titleView.setText(entity.getName() );
            }

            this.authorView.setText(TextUtils.isEmpty(entity.getOnwnerName()) ? "" : entity.getOnwnerName());
            this.introView.setText(!TextUtils.isEmpty(entity.getDescription()) ? entity.getDescription() : "");
            // Tag views from the previous entity must go before new ones are added, otherwise a
            // recycled row would pile up tags.
            if (this.tagsLayout.getChildCount() > 0) {
                this.tagsLayout.removeAllViews();
            }
            if (entity.getCategory() != 0) {
                this.tagsLayout.setVisibility(View.VISIBLE);
                // FamousDocMagazineActivity.getTagName turns the category number into a
                // comma-separated label string, and each label gets its own text view.
                String[] tagKeys = FamousDocMagazineActivity.getTagName(entity.getCategory()).split(",");
                // Each label adds two children, the label and then a "." separator. For "a,b" the
                // loop leaves a . b . and the removal after the loop leaves a . b.
                for (int i = 0; i < tagKeys.length; i++) {
                    TextView tagText = new TextView(mContext);
                    // The tag and its separator share this one LayoutParams instance.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
                    tagText.setLayoutParams(layoutParams);
                    tagText.setTextColor(Color.parseColor("#F5A623"));
                    tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    tagText.setSingleLine();
                    tagText.setGravity(Gravity.CENTER);
                    tagText.setPadding(2, 0, 2, 0);
                    tagText.setText(tagKeys[i]);

                    this.tagsLayout.addView(tagText);

                    TextView separatorText = new TextView(mContext);
                    separatorText.setLayoutParams(layoutParams);
                    separatorText.setTextColor(Color.parseColor("#F5A623"));
                    separatorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    separatorText.setSingleLine();
                    separatorText.setGravity(Gravity.CENTER);
                    separatorText.setPadding(2, 0, 2, 0);
                    separatorText.setText(".");
                    this.tagsLayout.addView(separatorText);
                }

                // drop the trailing separator
                this.tagsLayout.removeViewAt(this.tagsLayout.getChildCount() - 1);
            } else {
                // A category of 0 hides the tag strip but keeps its space, so rows with and
                // without tags stay the same height.
                this.tagsLayout.setVisibility(View.INVISIBLE);
            }

        }
    }


}
