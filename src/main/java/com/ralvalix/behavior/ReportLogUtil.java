/*
 * Builds signed telemetry records for ad events, error logs and normal behaviour logs, and posts
 * each one to the report host's /api/apm endpoint. The three methods take the same steps in the
 * same order. Each takes a timestamp in seconds, fills a JSON body with the caller's fields plus
 * device and game fields read from GameConstants, and signs the timestamp and body together. It
 * then puts the timestamp and signature in the query string and posts asynchronously, only logging
 * the reply. GameConstants.init should run first; otherwise reportHost is still "" and fields such
 * as deviceModel and gcpCode are still null.
 */
package com.ralvalix.behavior;

import com.ralvalix.constant.GameConstants;
import com.ralvalix.d.http.HttpUtil;
import com.ralvalix.d.http.ResponseCallback;
import com.ralvalix.util.CryptoUtil;
import com.ralvalix.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

//用户行为上报功能
public class ReportLogUtil
{

	/**
	 * 广告行为上报
	 * @param action 广告请求行为类型
	 * @param adParam 广告参数
	 *
	 */
	public static void reportAdLog(String action,String adParam){

		// Whole seconds since the epoch, as a decimal string. The same string goes into the body,
		// the signature and the query, so all three carry the same value.
		String mTimestamp = System.currentTimeMillis() / 1000 + "";
		// reportHost is loaded by GameConstants.init; before that the URL is only the relative
		// path "/api/apm".
		String url = GameConstants.reportHost + "/api/apm";

		// On Android's org.json, putting a null value removes the key, so any GameConstants field
		// that is still null is simply absent from the body.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("action", action);
			jsonObject.put("ad_param", adParam);
			jsonObject.put("cs_ver", GameConstants.sdkVersion);
			jsonObject.put("device_model",GameConstants.deviceModel);
			jsonObject.put("device_ver",GameConstants.osVersion);
			jsonObject.put("game_code",GameConstants.gameCode);
			jsonObject.put("gcp_code",GameConstants.gcpCode);
			jsonObject.put("ifa",GameConstants.ifa);
			jsonObject.put("log_type","ad_log");
			jsonObject.put("package_name", GameConstants.packageName);
			jsonObject.put("system",GameConstants.systemName);
			jsonObject.put("timestamp",mTimestamp);
			jsonObject.put("sp_code", GameConstants.spCode);
		}
		catch (JSONException e)
		{
			// If a put fails, the partly filled object is still signed and sent below.
			e.printStackTrace();
		}

		// The signature covers the timestamp and this exact serialised text; the object is not
		// changed between here and the post, so the second toString() sends the same text that was
		// signed.
		String sign = CryptoUtil.generateSign(mTimestamp, jsonObject.toString());
		String mUrl = url + "?timestamp=" + mTimestamp + "&sign=" + sign;
		// Returns at once, because HttpUtil.post only starts a worker thread. The callback runs on
		// the main thread and only logs the reply body or the failure message.
		HttpUtil.post(mUrl, jsonObject.toString(), new ResponseCallback.StringCallback() {
				@Override
				public void onFailure(int i, String s)
				{
					Logger.i(s);

				}

				@Override
				public void onSuccess(String s)
				{
					Logger.i(s);
				}
			});

	}



	/**
	 * 上报基座自定义日志错误信息
	 * @param action 接口名称
	 * @param reqName 与字段action值一致
	 * @param reqParam json字符串的错误信息
	 */

	public static void reportErrorLog(String action,String reqName,String reqParam){

	String mTimestamp = System.currentTimeMillis() / 1000 + "";
	String url = GameConstants.reportHost + "/api/apm";

	JSONObject jsonObject = new JSONObject();
	try
	{
		jsonObject.put("action", action);
		jsonObject.put("cs_ver", GameConstants.sdkVersion);
		jsonObject.put("device_model",GameConstants.deviceModel);
		jsonObject.put("device_ver",GameConstants.osVersion);
		jsonObject.put("game_code",GameConstants.gameCode);
		jsonObject.put("gcp_code",GameConstants.gcpCode);
		jsonObject.put("ifa",GameConstants.ifa);
		jsonObject.put("log_type","sdk_log_err"); //自定义错误日志类型sdk_log_err
		jsonObject.put("package_name", GameConstants.packageName);
		// HttpRequestTask passes the same URL segment for both action and reqName.
		jsonObject.put("req_name",reqName);
		// reqParam is stored as a string value, so its JSON is escaped inside the body rather than
		// nested as an object.
		jsonObject.put("req_param",reqParam);
		jsonObject.put("system",GameConstants.systemName);
		jsonObject.put("timestamp",mTimestamp);
	}
	catch (JSONException e)
	{
		e.printStackTrace();
	}

	String sign = CryptoUtil.generateSign(mTimestamp, jsonObject.toString());
	String mUrl = url + "?timestamp=" + mTimestamp + "&sign=" + sign;
	// Failures of this post are not reported again, because HttpRequestTask skips error reports
	// for URLs that start with reportHost.
	HttpUtil.post(mUrl, jsonObject.toString(), new ResponseCallback.StringCallback() {
			@Override
			public void onFailure(int i, String s)
			{
				Logger.i(s);

			}

			@Override
			public void onSuccess(String s)
			{
				Logger.i(s);
			}
		});

	}
	
	
	/**
	 * 上报正常log日志
	 * @param action 上报的用户行为类型
	 * @param reqName 与字段action值一致
	 * @param reqParam json字符串的请求参数
	 *
	 * 
	 */
	public static void reportNormalLog(String action,String reqName,String reqParam){
		
		String mTimestamp = System.currentTimeMillis() / 1000 + "";
		String url = GameConstants.reportHost + "/api/apm";

		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("action", action);
			jsonObject.put("cs_ver", GameConstants.sdkVersion);
			jsonObject.put("device_model",GameConstants.deviceModel);
			jsonObject.put("device_ver",GameConstants.osVersion);
			jsonObject.put("game_code",GameConstants.gameCode);
			jsonObject.put("gcp_code",GameConstants.gcpCode);
			jsonObject.put("ifa",GameConstants.ifa);
			// Only log_type and the absence of ad_param separate this body from the other two
			// reports.
			jsonObject.put("log_type","sdk_log"); //sdk_log 上报行为数据
			jsonObject.put("package_name", GameConstants.packageName);
			jsonObject.put("req_name",reqName);
			jsonObject.put("req_param",reqParam);
			jsonObject.put("system",GameConstants.systemName);
			jsonObject.put("timestamp",mTimestamp);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		String sign = CryptoUtil.generateSign(mTimestamp, jsonObject.toString());
		String mUrl = url + "?timestamp=" + mTimestamp + "&sign=" + sign;
		// Same fire-and-forget post as the other reports; the outcome is only logged.
		HttpUtil.post(mUrl, jsonObject.toString(), new ResponseCallback.StringCallback() {
				@Override
				public void onFailure(int i, String s)
				{
					Logger.i(s);

				}

				@Override
				public void onSuccess(String s)
				{
					Logger.i(s);
				}
			});
		
	}

	
	
}
