/*
 * Runs server requests on a worker pool and hands each result back to the calling thread through a
 * Handler and an INetBack callback. Each public method serialises its params map to JSON with
 * fastjson and calls one ZzBusClient method on a worker thread. getData and getData1 use getcon,
 * getDataBase uses getconBase, and getDataBase1 uses getconBase2. The raw reply is posted as
 * message 0, or as -1 when an IOException escapes. The handler parses the reply into
 * MessageRespBean and either calls the callback or, for error code "9998", broadcasts "silogin".
 * All four methods share one static three-thread pool, so at most three requests run at once and
 * later ones queue.
 */
package com.zenmemex.net;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.ixvera.phonebus.R;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.NetUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**计算机网络的任务分接口调用层*/
public class WebNetTool {
	//进行所有的网络访问工作
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	
	 /***
	  * 
	  * @param params 请求参数自己封装为map(把对应的java对象封装为map)使用对应的请求方法
	  * @param back INetBack回调接口 back反回结构体为对应的JAVA对象
	  */
	 public static void getData1(final String mothod,final Map<String,Object> params,final INetBack back) {
			// The no-argument Handler binds to the Looper of the thread that calls getData1, so
			// this method must be called from a thread that has a Looper; the callback then runs
			// on that thread.
			final Handler mHandler=new Handler(){
				public void handleMessage(android.os.Message msg) {
		    		switch (msg.what) {
					case 0:
						//成功获得数据
						if(back!=null){
							// getcon catches its own failures and returns null, so a lost
							// connection or an unparseable user id usually arrives here as message
							// 0 with null and is reported as data_error1, not net_error.
							if(msg.obj==null||"".equals(msg.obj)){
								back.error(AppConfig.context.getString(R.string.data_error1));
							}else{
								Log.i("MainActivity", mothod+"：：："+msg.obj.toString());
								try {
									// Error code "9998" sends the "silogin" broadcast and calls
									// neither back nor error, so the caller gets no callback for
									// this request. The reply text is parsed twice, once for this
									// check and once for back.
									if("9998".equals(JSON.parseObject(msg.obj.toString(),MessageRespBean.class).getErrorcode())){
										AppConfig.context.sendBroadcast(new Intent("silogin"));
								}else{
									back.back(JSON.parseObject(msg.obj.toString(),MessageRespBean.class));
								}
								} 
								 catch (Exception e) {
									 // This catch covers a JSON parse failure and also any
									 // exception thrown inside the caller's own back method, so a
									 // failing callback is followed by error(data_error2).
									 e.printStackTrace();
									 //不规则数据
									 back.error(AppConfig.context.getString(R.string.data_error2));
								}
							}
						}
						break;
					// Message -1 is posted only when getcon lets an IOException escape to the
					// Runnable.
					case -1:
						if(back!=null){
							back.error(AppConfig.context.getString(R.string.net_error));
						}
						break;
					}
		    		super.handleMessage(msg);
				  };
			};
			// With no connection only a centred toast is shown, and the callback is never invoked,
			// so a caller that waits for back or error (for example, to hide a progress view)
			// keeps waiting.
			if(NetUtil.hasInternet(AppConfig.context))
				executorService.execute(new Runnable(){
					 
				    public void run() {
				    	try {
							mHandler.obtainMessage(0,new ZzBusClient().getcon(mothod, JSON.toJSONString(params))).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.obtainMessage(-1,"").sendToTarget();
						}
						}
					});
			else{
				DialogUtil.toastCenter(AppConfig.context, "世界最遥远的距离就是没有网");
			}
		}
	
	 /**
	  * Both methods run on the thread that called the request method. Usually exactly one of them
	  * is called once per request. error also follows a back that throws, and neither is called
	  * when offline, on "9998", or when the callback is null.
	  */
	 public interface INetBack{
		 /***
		  * 正常返回对应的JAVA对象,已经自动转换
		  * @param response
		  */
		 public void back(MessageRespBean response);
		 /***
		  * 请求数据失败
		  * @param message
		  */
		 public void error(String message);
	 }
	 /***
	  * 
	  * @param params 请求参数自己封装为map(把对应的java对象封装为map)使用对应的请求方法
	  * @param back INetBack回调接口 back反回结构体为对应的JAVA对象
	  */
	 public static void getData(final String mothod,final Map<String,String> params,final INetBack back) {
			// getData works the same as getData1 but takes a map of String values; its Handler
			// must also be created on a thread that has a Looper.
			final Handler mHandler=new Handler(){
				public void handleMessage(android.os.Message msg) {
		    		switch (msg.what) {
					case 0:
						//成功获得数据
						if(back!=null){
							if(msg.obj==null||"".equals(msg.obj)){
								back.error(AppConfig.context.getString(R.string.data_error1));
							}else{
								Log.i("MainActivity", mothod+"：：："+msg.obj.toString());
								try {
									// A null callback skips this whole branch, including the
									// "9998" broadcast.
									if("9998".equals(JSON.parseObject(msg.obj.toString(),MessageRespBean.class).getErrorcode())){
										AppConfig.context.sendBroadcast(new Intent("silogin"));
								}else{
									back.back(JSON.parseObject(msg.obj.toString(),MessageRespBean.class));
								}
								} 
								 catch (Exception e) {
									 e.printStackTrace();
									 //不规则数据
									 back.error(AppConfig.context.getString(R.string.data_error2));
								}
							}
						}
						break;
					case -1:
						if(back!=null){
							back.error(AppConfig.context.getString(R.string.net_error));
						}
						break;
					}
		    		super.handleMessage(msg);
				  };
			};
			// With no connection only the toast is shown, so no callback is made.
			if(NetUtil.hasInternet(AppConfig.context))
				executorService.execute(new Runnable(){
					 
				    public void run() {
				    	try {
							mHandler.obtainMessage(0,new ZzBusClient().getcon(mothod, JSON.toJSONString(params))).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.obtainMessage(-1,"").sendToTarget();
						}
						}
					});
			else{
				DialogUtil.toastCenter(AppConfig.context, "世界最遥远的距离就是没有网");
			}
		}
	 /***
	  * 通过getconBase获取数据
	  * @param mothod 方法
	  * @param params 模型
	  * @param back 接口
	  */
	 public static void getDataBase(final String mothod,final Map<String,String> params,final INetBack back) {
			// getDataBase differs only in calling getconBase, which always uses the built-in
			// default host and port and also sends the stored user type.
			final Handler mHandler=new Handler(){
				public void handleMessage(android.os.Message msg) {
		    		switch (msg.what) {
					case 0:
						//成功获得数据
						if(back!=null){
							if(msg.obj==null||"".equals(msg.obj)){
								back.error(AppConfig.context.getString(R.string.data_error1));
							}else{
								Log.i("MainActivity", mothod+"：：："+msg.obj.toString());
								try {
									if("9998".equals(JSON.parseObject(msg.obj.toString(),MessageRespBean.class).getErrorcode())){
										AppConfig.context.sendBroadcast(new Intent("silogin"));
								}else{
									back.back(JSON.parseObject(msg.obj.toString(),MessageRespBean.class));
								}
								} 
								 catch (Exception e) {
									 e.printStackTrace();
									 //不规则数据
									 back.error(AppConfig.context.getString(R.string.data_error2));
								}
							}
						}
						break;
					case -1:
						if(back!=null){
							back.error(AppConfig.context.getString(R.string.net_error));
						}
						break;
					}
		    		super.handleMessage(msg);
				  };
			};
			if(NetUtil.hasInternet(AppConfig.context))
				executorService.execute(new Runnable(){
					 
				    public void run() {
				    	try {
							// getconBase returns null instead of throwing on failure, so this path
							// reports failures as data_error1.
							mHandler.obtainMessage(0,new ZzBusClient().getconBase(mothod, JSON.toJSONString(params))).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.obtainMessage(-1,"").sendToTarget();
						}
						}
					});
			else{
				DialogUtil.toastCenter(AppConfig.context, "世界最遥远的距离就是没有网");
			}
		}
	 /***
	  * 通过getconBase2获取数据
	  * @param mothod 方法
	  * @param params 模型
	  * @param back 接口
	  */
	 public static void getDataBase1(final String mothod,final Map<String,String> params,final INetBack back) {
			// getDataBase1 differs only in calling getconBase2, which builds the same request as
			// getconBase.
			final Handler mHandler=new Handler(){
				public void handleMessage(android.os.Message msg) {
		    		switch (msg.what) {
					case 0:
						//成功获得数据
						if(back!=null){
							if(msg.obj==null||"".equals(msg.obj)){
								back.error(AppConfig.context.getString(R.string.data_error1));
							}else{
								Log.i("MainActivity", mothod+"：：："+msg.obj.toString());
								try {
									if("9998".equals(JSON.parseObject(msg.obj.toString(),MessageRespBean.class).getErrorcode())){
										AppConfig.context.sendBroadcast(new Intent("silogin"));
								}else{
									back.back(JSON.parseObject(msg.obj.toString(),MessageRespBean.class));
								}
								} 
								 catch (Exception e) {
									 e.printStackTrace();
									 //不规则数据
									 back.error(AppConfig.context.getString(R.string.data_error2));
								}
							}
						}
						break;
					case -1:
						if(back!=null){
							back.error(AppConfig.context.getString(R.string.net_error));
						}
						break;
					}
		    		super.handleMessage(msg);
				  };
			};
			if(NetUtil.hasInternet(AppConfig.context))
				executorService.execute(new Runnable(){
					 
				    public void run() {
				    	try {
							// A null reply from getconBase2 reaches the handler as message 0 and
							// is reported as data_error1.
							mHandler.obtainMessage(0,new ZzBusClient().getconBase2(mothod, JSON.toJSONString(params))).sendToTarget();
						} catch (IOException e) {
							e.printStackTrace();
							mHandler.obtainMessage(-1,"").sendToTarget();
						}
						}
					});
			else{
				DialogUtil.toastCenter(AppConfig.context, "世界最遥远的距离就是没有网");
			}
		}
}
