/*
 * Posts a circle article to createArticleWithoutApprove, building one JSON "data" object from
 * positional args, image URLs, an optional shared web page and an optional location. args[0] is
 * the content and is always read. Later positions are optional and are read only when the array is
 * long enough, so callers pad unused slots rather than reorder them. The constructor fields stay
 * fixed for each instance, while the args vary per call.
 */
package com.oblerio.yixin.core.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.oblerio.yixin.common.network.AbsAsyncTask;
import com.oblerio.yixin.common.network.ResultCallback;
import com.oblerio.yixin.common.utils.JsonCasts;
import com.oblerio.yixin.core.ApiEndpoints;
import com.oblerio.yixin.core.model.SharedContent;

import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class CreateArticleRequest extends AbsAsyncTask {

	private List<String> imageUrls;
	private SharedContent sharedContent;
	private String[] location;
	@Override
	protected Object parseData(int resultCode, String errCode, Object content) {
		return parseResponse(resultCode, errCode, content);
	}

	public CreateArticleRequest(Context context, List<String> imageUrls,
			SharedContent sharedContent,String[] location,
			ResultCallback<JSONObject> callback) {
		super(context, callback);
		this.imageUrls = imageUrls;
		this.sharedContent = sharedContent;
		this.location = location;
	}

	@Override
	protected String getUrl() {
		return ApiEndpoints.getBaseUrl()
				+ "/im/authorize/circles/createArticleWithoutApprove";
	}

	@Override
	protected TreeMap<String, String> buildParams(String... args) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		HashMap data = new HashMap();
		data.put("content", args[0]);
		// Cover image, video URL and ext01 travel together and are sent only when at least four
		// args are given; with exactly three args, args[1] and args[2] are ignored.
		if(args.length>3){
			data.put("coverImgUrl", args[1]);
			data.put("videoUrl", args[2]);
			data.put("ext01", args[3]);
		}
		if (imageUrls != null && !imageUrls.isEmpty()) {
			data.put("imageUrlList", imageUrls);
		}
		// Copies the shared page's title, image, link and description under the h5 keys.
		if (sharedContent != null) {
			data.put("h5Title", sharedContent.getTitle());
			data.put("h5Img", sharedContent.getImageUrl());
			data.put("h5Url", sharedContent.getLinkedUrl());
			data.put("h5Descripiton", sharedContent.getDesc());
		}
		// location must hold exactly three entries, in the order coordinate, address, detail; any
		// other length drops all three fields.
		if(location!=null&&location.length==3){
			String coordinate = location[0];
			String address = location[1];
			String addressDetail = location[2];
			data.put("location_coordinate", coordinate);
			data.put("location_address", address);
			data.put("location_addressDetail", addressDetail);
		}
		// Each trailing arg is added only if present. For example, seven args send hotApply, tag
		// and ext02 but no videoDuration.
		if (args.length>4)
			data.put("hotApply", args[4]);
		if (args.length>5)
			data.put("tag", args[5]);
		if (args.length>6)
			data.put("ext02", args[6]);
		if (args.length>7){
			data.put("videoDuration", args[7]);
		}
		params.put("data", JSON.toJSONString(data));
		return params;
	}

	protected JSONObject parseResponse(int resultCode, String errCode,
			Object content) {
		return JsonCasts.asJsonObject(content);
	}

}
