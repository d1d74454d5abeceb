/*
 * Wraps the WeChat SDK's IWXAPI in one shared instance that builds share requests for images, web
 * pages and emoji and sends them to the WeChat app. regWeixin creates and registers the handle
 * kept in mWeixin, and it must run before any send. Each sender builds a WXMediaMessage, attaches
 * one media object, wraps it in a SendMessageToWX.Req with a millisecond-timestamp transaction,
 * and hands it to mWeixin. Before sending, each sender stores an integer code in the public
 * lastMessage field, where callers can read which kind of share was last issued.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welbelix.qianming.R;
import com.welbelix.qianming.UIApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinManager {

	public IWXAPI mWeixin;
	private static WeixinManager instance;
	public int lastMessage;

	/**
	 * Creates the instance lazily under the class lock. The second null check inside the lock
	 * makes a thread that waited on the lock reuse the instance the first thread built instead of
	 * making another.
	 */
	static public WeixinManager sharedManager() {
		if (instance == null) {
			synchronized (WeixinManager.class) {
				if (instance == null) {
					instance = new WeixinManager();
				}
			}
		}
		return instance;
	}

	private WeixinManager() {
	}

	/**
	 * The same id is passed both to create the API handle and to register it, so the two must stay
	 * in step.
	 */
	public void regWeixin(Context c) {
		String APP_ID = "YOUR_WEIXIN_APP_ID";
		mWeixin = WXAPIFactory.createWXAPI(c, APP_ID, true);
		mWeixin.registerApp(APP_ID);
	}

	/*
	 * 获取当前安装的微信版本
	 */
	public static String getWeixinVersion(Context c) {
		try {
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo(
					"com.tencent.mm", 0);
			return packageInfo.versionName;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Sends an image file, with the caller's thumbnail bytes, title and description, to a chat
	 * session. mWeixin is used without a null check, so regWeixin must have been called first.
	 */
	public void sendImageReqToWeixin(String fullPath, byte[] thumbData,
			String title, String description) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.thumbData = thumbData;
		msg.title = title;
		msg.description = description;
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = fullPath;
		msg.mediaObject = imgObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		req.transaction = String.valueOf(System.currentTimeMillis());
		lastMessage = 210;
		mWeixin.sendReq(req);
	}

	/**
	 * Same as sendImageReqToWeixin, but targets the timeline scene and records a different
	 * lastMessage code.
	 */
	public void sendImageReqToSquare(String fullPath, byte[] thumbData,
			String title, String description) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.thumbData = thumbData;
		msg.title = title;
		msg.description = description;
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = fullPath;
		msg.mediaObject = imgObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		lastMessage = 211;
		mWeixin.sendReq(req);
	}

	/**
	 * Returns false before regWeixin has run, so callers can check this first without risking a
	 * null handle.
	 */
	public boolean isWeixinInstalled() {
		if (mWeixin == null) {
			return false;
		}
		return mWeixin.isWXAppInstalled();
	}

	/**
	 * 分享web到微信
	 */
	public void sendWebReqToWeixi(String url, byte[] thumb, String title,
			String desc) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.thumbData = thumb;
		msg.title = title;
		msg.description = desc;
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = url;
		msg.mediaObject = web;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = String.valueOf(System.currentTimeMillis());
		lastMessage = 201;
		mWeixin.sendReq(req);
	}

	/**
	 * 分享一张图到微信
	 * 
	 * @param isTimelineCb
	 *            是否分享到朋友圈
	 */
	public void sendImageToWeixin(boolean isTimelineCb, String imagePath) {
		// Decodes the file at full size to build the thumbnail. Any throw during building or
		// sending is logged, and nothing is sent.
		try {
			WXMediaMessage msg = new WXMediaMessage();
			msg.setThumbImage(BitmapFactory.decodeFile(imagePath));
			WXImageObject imageObject = new WXImageObject();
			imageObject.setImagePath(imagePath);
			msg.mediaObject = imageObject;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			if (isTimelineCb) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				lastMessage = 401;
			} else {
				lastMessage = 402;
			}
			req.transaction = String.valueOf(System.currentTimeMillis());
			if (mWeixin != null) {
				mWeixin.sendReq(req);
			}
		} catch (Throwable e) {
			Log.e("error", e.getLocalizedMessage());
		}
	}

	/**
	 * 发表表情
	 */
	public void sendEmotionToWeixin(boolean isTimelineCb, String filePath) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(BitmapFactory.decodeFile(filePath));
		WXEmojiObject emojiObj = new WXEmojiObject();
		emojiObj.setEmojiPath(filePath);
		msg.mediaObject = emojiObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		if (isTimelineCb) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			lastMessage = 401;
		} else {
			lastMessage = 402;
		}
		req.transaction = String.valueOf(System.currentTimeMillis());
		if (mWeixin != null) {
			mWeixin.sendReq(req);
		}
	}

	/**
	 * 分享游戏web界面到微信
	 */
	public void sendWebRequestToWeixi(boolean isTimelineCb, String url) {
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(BitmapFactory.decodeResource(UIApplication
				.getApp().getResources(), R.drawable.ic_launcher));
		msg.title = "疯狂猜电影";
		msg.description = "这个电影略有些眼熟，谁能帮我猜一下";
		WXWebpageObject web = new WXWebpageObject();
		web.webpageUrl = url;
		msg.mediaObject = web;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		if (isTimelineCb) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			lastMessage = 401;
		} else {
			lastMessage = 402;
		}
		req.transaction = String.valueOf(System.currentTimeMillis());
		if (mWeixin != null) {
			mWeixin.sendReq(req);
		}
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or the time alone when type
	 * is null.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	public void openWXApp() {
		if (mWeixin != null) {
			mWeixin.openWXApp();
		}
	}
}
