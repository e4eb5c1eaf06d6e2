/*
 * Static helpers that share a SharedContent to Sina Weibo, WeChat chat or WeChat Moments through
 * ShareSDK. Each of the three methods runs the same steps: report the privacy grant to MobSDK,
 * reject null content, require the platform client to be installed, fill ShareParams by content
 * type, attach the caller's listener or the shared default, and then call share. A failed check
 * shows a bottom toast and ends the call without sharing. The two WeChat methods differ only in
 * the platform they fetch, while Weibo folds the title and link into the share text.
 */
package com.oblerio.yixin.share;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.MobSDK;
import com.oblerio.yixin.common.utils.Logger;
import com.oblerio.yixin.common.utils.ToastUtils;
import com.oblerio.yixin.core.model.SharedContent;
import com.oblerio.yixin.core.model.SharedContentType;

import java.util.HashMap;

/**
 * 分享的公共类
 */
public class ShareHelper {
	private static final String TAG = "a";

	/**
	 * Used whenever a caller passes no listener. It logs errors and ignores completion and
	 * cancellation.
	 */
	private static PlatformActionListener defaultListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int arg1, Throwable arg2) {
			Logger.logDebug(TAG, "onError, platform = " + platform + ", arg1 = " + arg1);
			arg2.printStackTrace();
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

		}

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}
	};

	public static void shareToSinaWeibo(Context context, SharedContent content, PlatformActionListener listener) {
		// Reports the privacy policy as granted to MobSDK before any ShareSDK platform is fetched.
		MobSDK.submitPolicyGrantResult(true, null);
		// 1. 检查内容
		if (content == null) {
			ToastUtils.showBottom(context, "分享内容不能为空");
			return;
		}

		// 2. 检查客户端, 看看是否安装了微博
		Platform sinaPlatform = cn.sharesdk.framework.ShareSDK.getPlatform(SinaWeibo.NAME);
		if (!sinaPlatform.isClientValid()) {
			ToastUtils.showBottom(context, "未安装微博客户端");
			return;
		}

		// 3. 构造参数
		Platform.ShareParams params = new Platform.ShareParams();
		if (content.getType() == SharedContentType.WEBPAGE) {
			// No share type is set for Weibo. The text is the fixed prefix followed directly by
			// the title and then the link, so title T and link L give the prefix plus TL.
			params.setText("分享@示例应用 " + content.getTitle() + content.getLinkedUrl());
			params.setImageUrl(content.getImageUrl());
		} else if (content.getType() == SharedContentType.IMAGE) {
			// Only IMAGE content requires a bitmap. Content of any other type reaches share with
			// empty params.
			if (content.getBitmap() == null) {
				ToastUtils.showBottom(context, "分享的图片不能为空");
				return;
			}
			params.setShareType(Platform.SHARE_IMAGE);
			params.setImageData(content.getBitmap());
		}

		// 4. 分享
		if (listener == null) {
			// Falling back to defaultListener means errors are still logged when the caller passes
			// no listener.
			sinaPlatform.setPlatformActionListener(defaultListener);
		} else {
			sinaPlatform.setPlatformActionListener(listener);
		}
		sinaPlatform.share(params);
	}

	public static void shareToWechat(Context context, SharedContent content, PlatformActionListener listener) {
		MobSDK.submitPolicyGrantResult(true, null);
		// 1. 检查内容
		if (content == null) {
			ToastUtils.showBottom(context, "分享内容不能为空");
			return;
		}

		// 2. 检查客户端, 看看是否安装了微信
		Platform wechatPlatform = cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME);
		if (!wechatPlatform.isClientValid()) {
			ToastUtils.showBottom(context, "未安装微信客户端");
			return;
		}

		// 3. 构造参数
		Platform.ShareParams params = new Platform.ShareParams();
		if (content.getType() == SharedContentType.WEBPAGE) {
			params.setTitle(content.getTitle());
			params.setText(content.getDesc());
			params.setImageUrl(content.getImageUrl());
			params.setUrl(content.getLinkedUrl());
			// Unlike Weibo, WeChat receives the title, description, image URL and link as separate
			// fields, with an explicit WEBPAGE share type.
			params.setShareType(Platform.SHARE_WEBPAGE);
		} else if (content.getType() == SharedContentType.IMAGE) {
			if (content.getBitmap() == null) {
				ToastUtils.showBottom(context, "分享的图片不能为空");
				return;
			}
			params.setShareType(Platform.SHARE_IMAGE);
			params.setImageData(content.getBitmap());
		}

		// 4. 分享
		if (listener == null) {
			wechatPlatform.setPlatformActionListener(defaultListener);
		} else {
			wechatPlatform.setPlatformActionListener(listener);
		}
		wechatPlatform.share(params);
	}

	public static void shareToWechatMoments(Context context, SharedContent content,
			PlatformActionListener listener) {
		MobSDK.submitPolicyGrantResult(true, null);
		// 1. 检查内容
		if (content == null) {
			ToastUtils.showBottom(context, "分享内容不能为空");
			return;
		}

		// 2. 检查客户端, 看看是否安装了微信
		Platform wechatPlatform = cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME);
		if (!wechatPlatform.isClientValid()) {
			ToastUtils.showBottom(context, "未安装微信客户端");
			return;
		}

		// 3. 构造参数
		Platform.ShareParams params = new Platform.ShareParams();
		if (content.getType() == SharedContentType.WEBPAGE) {
			params.setTitle(content.getTitle());
			params.setText(content.getDesc());
			params.setImageUrl(content.getImageUrl());
			params.setUrl(content.getLinkedUrl());
			params.setShareType(Platform.SHARE_WEBPAGE);
		} else if (content.getType() == SharedContentType.IMAGE) {
			if (content.getBitmap() == null) {
				ToastUtils.showBottom(context, "分享的图片不能为空");
				return;
			}
			params.setShareType(Platform.SHARE_IMAGE);
			params.setImageData(content.getBitmap());
		}

		// 4. 分享
		if (listener == null) {
			wechatPlatform.setPlatformActionListener(defaultListener);
		} else {
			wechatPlatform.setPlatformActionListener(listener);
		}
		// The listener attached just above receives the outcome of this share call.
		wechatPlatform.share(params);
	}

}
