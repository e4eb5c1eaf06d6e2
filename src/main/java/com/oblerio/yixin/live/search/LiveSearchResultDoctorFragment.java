/*
 * Doctor page of the search results. It fetches doctor detail records for the keyword and id list
 * in its arguments, shows each as an avatar, a name and a hospital, department and title line, and
 * opens a web page for the tapped doctor. The base fragment handles paging, the loading dialog and
 * the empty state; this class supplies the adapter and the request and hands the callback result
 * to onDataLoaded or onLoadFailed. loadData does nothing unless a non-empty keyword is present.
 */
package com.oblerio.yixin.live.search;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.oblerio.yixin.ActivityUtils;
import com.oblerio.yixin.R;
import com.oblerio.yixin.common.callback.ResultCallback;
import com.oblerio.yixin.core.BusinessLogic;
import com.oblerio.yixin.core.FrescoImageLoader;
import com.oblerio.yixin.core.chat.ChatMessageUtils;
import com.oblerio.yixin.core.component.AsyncListAdapter;
import com.oblerio.yixin.core.model.DocDetailInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveSearchResultDoctorFragment extends LiveSearchResultBaseFragment
{
    /**
     * The "keyword" and "ids" keys set here are read back by loadData and by the base initView, so
     * the fragment must be created through this factory.
     */
    public static LiveSearchResultDoctorFragment newInstance(String keyword, ArrayList<String> ids)
    {
        LiveSearchResultDoctorFragment fragment = new LiveSearchResultDoctorFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putStringArrayList("ids", ids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View view)
    {
        super.initView(view);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View itemView, int position, long id)
            {
                // Item positions count header views, so the header count is subtracted to reach
                // the adapter index. For example, with one header, list position 3 is adapter item
                // 2.
                int questionHeader = listView.getHeaderViewsCount();
                DocDetailInfo doctor = (DocDetailInfo) (adapter.getItem(position - questionHeader));
                // The doctor's account id becomes the dId value in a fixed web address opened in
                // the app's custom web view.
                String docId = doctor.getBasicInfo().getAccountId();
                String title = "";
                ActivityUtils.startCustomWebView(context, title, String.format("https://m.app.example/authorize/dist/view/foreignLive.html?dId=%s#/detailJump", docId));
            }
        });
    }

    @Override
    protected AsyncListAdapter createAdapter()
    {
        return new DoctorListAdapter(context, listView);
    }

    @Override
    protected void loadData(final boolean loadMore)
    {
        final String keyword = getArguments().getString("keyword");
        // Without a keyword, the method returns before updatePageIndex, so no dialog is shown and
        // the page number stays as it was.
        if (TextUtils.isEmpty(keyword))
            return;

        // Must run before the request, so page + "" carries the updated page number.
        updatePageIndex(loadMore);

        BusinessLogic.fetchDocDetailInfos(ids, sinceId, lastKey, keyword, page + "", "", new ResultCallback()
        {
            @Override
            public void onSuccess(Object result)
            {
                // The callback delivers an untyped Object, which is cast to a list of doctor
                // records before being handed to the base class.
                handleResult((List<DocDetailInfo>) result);
            }

            public void handleResult(final List<DocDetailInfo> list)
            {
                onDataLoaded(loadMore, list);
            }

            @Override
            public void onFail(int step, String message)
            {
                // The dialog is dismissed here because onLoadFailed only ends the list footer and
                // does not close it.
                loadingHelper.dismiss();
                onLoadFailed(loadMore);
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_live_search_result_doctor;
    }

    /**
     * Recycles rows by keeping a DoctorViewHolder in each row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    private class DoctorListAdapter extends AsyncListAdapter
    {
        public DoctorListAdapter(Context context, AbsListView listView)
        {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            DoctorViewHolder holder = null;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.listview_item_live_search_result_doctor, null);
                holder = new DoctorViewHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (DoctorViewHolder) convertView.getTag();
            }

            // The adapter holds the DocDetailInfo records added by onDataLoaded, so the cast
            // matches what the request returned.
            DocDetailInfo doctorDetailInfo = (DocDetailInfo) getItem(position);
            holder.bind(doctorDetailInfo);

            return convertView;
        }
    }

    class DoctorViewHolder
    {
        SimpleDraweeView avatarView;
        TextView nameView;
        TextView descView;

        public DoctorViewHolder(View view)
        {
            avatarView = (SimpleDraweeView) view.findViewById(R.id.listview_item_live_search_doctor_head_view);
            nameView = (TextView) view.findViewById(R.id.listview_item_live_search_doctor_name_view);
            descView = (TextView) view.findViewById(R.id.listview_item_live_search_doctor_desc_view);
        }

        public void bind(DocDetailInfo doctorDetailInfo)
        {
            // The default head image is used when the account image is null or empty. Otherwise
            // the image value is turned into its medium-size URL through ChatMessageUtils.
            Uri defaultAvatar = FrescoImageLoader.resourceToUri(R.drawable.ic_default_head_image_doc);
            Uri imageUri = !TextUtils.isEmpty(doctorDetailInfo.getBasicInfo().getAccountImage()) ? Uri.parse(ChatMessageUtils.getMediumImageUrl(doctorDetailInfo.getBasicInfo().getAccountImage())) : defaultAvatar;
            avatarView.setImageURI(imageUri);

            nameView.setText(doctorDetailInfo.getName());
            // Joins hospital, department and professional title with single spaces in that order.
            descView.setText(doctorDetailInfo.getHospitalNameForDoc() + " " + doctorDetailInfo.getDepartmentNameForDoc() + " " + doctorDetailInfo.getProfressionalNameForDoc());
        }
    }
}
