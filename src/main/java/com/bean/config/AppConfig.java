/*
 * Application subclass that runs setup once per process and keeps app-wide state in static fields
 * that other code reads directly. onCreate stores the application context and copies speech model
 * and licence files from assets to external storage. It then configures the speech synthesizer
 * from those copies and starts push, map, image loading and the crash handler. Finally it either
 * exits when external storage is missing, or creates the cache directory and builds the image
 * display options. The static helpers need context to be set first, and they share the
 * preferences, user and userTypes fields.
 */
package com.bean.config;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.talviria.bean.User;
import com.talviria.bean.UserType;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.base.LoginActivity;
import com.zenmemex.service.LocationService;
import com.zenmemex.service.NoticeService;
import com.zenmemex.util.StringUtil;
import com.zenmemex.util.SysContantsUtil;
import com.ixvera.phonebus.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.util.FileUtil;
import com.zenrovel.util.ViewMeasureUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppConfig extends Application {
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static List<UserType> userTypes = new ArrayList<UserType>();
	public static UserType userType;
	/**
	 * Starts as true and is rechecked in onCreate. If the check fails the process exits, so code
	 * running afterwards can rely on sdCard and cache being set.
	 */
	public static boolean IsSDexicts = true;
	public static String sdCard = "";
	public static Context context;
	/**
	 * Stay 0 until setScreen is called with an activity.
	 */
	public static int width = 0;
	public static int height = 0;
	public static LocationService locationService;
	public static NoticeService noticeService;

	// 当前登录用户
	public static User user;
	public static BDLocation location;
	public static TransitRouteLine line;
	private static SharedPreferences userinfo;
	public static DisplayImageOptions xxroundoptions;
	public static SpeechSynthesizer mSpeechSynthesizer;
	private static final String LICENSE_FILE_NAME = "temp_license";

	private static final String ENGLISH_SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female_en.dat";
	private static final String ENGLISH_SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male_en.dat";
	private static final String ENGLISH_TEXT_MODEL_NAME = "bd_etts_text_en.dat";

	private static final String SAMPLE_DIR_NAME = "baiduTTS";
	private static final String SPEECH_FEMALE_MODEL_NAME = "bd_etts_speech_female.dat";
	private static final String SPEECH_MALE_MODEL_NAME = "bd_etts_speech_male.dat";
	private static final String TEXT_MODEL_NAME = "bd_etts_text.dat";
	/**
	 * Set by initialEnv and read by initBaiduSpeak when it builds the model and licence paths.
	 * onCreate therefore calls initialEnv first.
	 */
	private String mSampleDirPath;
	public static String cache;
	public static File cameraFile;

	public final static int REQUEST_CODE_CAMERA = 18;
	public final static int ACTION_GET_PIC_LOCAL = 19;
	public final static int ACTION_FABU = 20;
	public final static int ACTION_GET_VEDIO_LOCAL = 21;

	private static String IMEI;

	/**
	 * The ID is looked up once and cached. If the lookup returns a blank value, the next call
	 * tries again.
	 */
	public static String getIMEI() {
		if (StringUtil.isBlank(IMEI))
			IMEI = SysContantsUtil.getImei(context);
		return IMEI;
	}

	public static void setScreen(Activity context) {
		height = ViewMeasureUtil.getScreenHeight(context);// 返回屏幕的Height
		width = ViewMeasureUtil.getScreenWidth(context);// 返回屏幕的宽度
	}

	public static int filesize;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// Must come before initBaiduSpeak, which builds its file paths from mSampleDirPath. If the
		// order were swapped, those paths would start with "null".
		initialEnv();
		initBaiduSpeak();

		//初始化jpush 
		JPushInterface.init(context);
		SDKInitializer.initialize(this);
		ImageLoaderUtil.getInstance(context);// 图片加载初始化
		SWCrashHandler catchHandler = SWCrashHandler.getInstance();
		catchHandler.init(getApplicationContext());
		IsSDexicts = FileUtil.checkSDExist();
		// Exits at once after the toast, so initImageOptions and the cache directory are only
		// reached when storage exists.
		if (!IsSDexicts) {
			Toast.makeText(context, "SD不存在", Toast.LENGTH_SHORT).show();
			System.exit(5);
		} else {
			sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
			// For example, a storage root of /storage/emulated/0 gives
			// /storage/emulated/0/gongjiao/chche/.
			cache = sdCard + "/gongjiao/chche/";
			FileUtil.createPath(cache);
			initImageOptions();
		}
	}

	private void initialEnv() {
		// The path is worked out once per application instance, then the directory is created if
		// it is absent.
		if (mSampleDirPath == null) {
			String sdcardPath = Environment.getExternalStorageDirectory().toString();
			mSampleDirPath = sdcardPath + "/" + SAMPLE_DIR_NAME;
		}
		makeDir(mSampleDirPath);
		// Every call passes false, so a file that already exists at the destination is kept and
		// not overwritten. The English assets are read from an english/ subfolder but are written
		// flat into the same directory.
		copyFromAssetsToSdcard(false, SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + SPEECH_MALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, TEXT_MODEL_NAME, mSampleDirPath + "/" + TEXT_MODEL_NAME);
		copyFromAssetsToSdcard(false, LICENSE_FILE_NAME, mSampleDirPath + "/" + LICENSE_FILE_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_SPEECH_MALE_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_MALE_MODEL_NAME);
		copyFromAssetsToSdcard(false, "english/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME);
	}

	private void makeDir(String dirPath) {
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 初始化图片加载配置
	 */
	private static void initImageOptions() {
		// The same drawable is used for an empty URI, for a failed load and while loading.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// 设置图片Uri为空时显示的图片
		builder.showImageForEmptyUri(R.drawable.xx_photo_bg1);
		// 设置图片加载或解码过程中发生错误显示的图片
		builder.showImageOnFail(R.drawable.xx_photo_bg1);
		// 设置图片在下载期间显示的图片
		builder.showImageOnLoading(R.drawable.xx_photo_bg1);
		// 加载前重置视图，并将下载的图片缓存在磁盘中
		builder.resetViewBeforeLoading(true).cacheOnDisk(true);
		// 图片缩放至目标尺寸
		builder.imageScaleType(ImageScaleType.EXACTLY);
		// 设置图片以如何的编码方式显示
		builder.bitmapConfig(Bitmap.Config.RGB_565);
		// Built only on the branch of onCreate where storage is present. Code elsewhere can read
		// this single static options object.
		xxroundoptions = builder.build();
	}

	/**
	 * 将assets文件夹中的语音合成文件copy至指定路径
	 * 
	 * @param isCover
	 *            是否覆盖已存在的目标文件
	 * @param source
	 * @param dest
	 */
	private void copyFromAssetsToSdcard(boolean isCover, String source, String dest) {
		File file = new File(dest);
		// Copies when overwriting is requested, or when the destination is missing. An existing
		// file is left alone when isCover is false.
		if (isCover || (!isCover && !file.exists())) {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				is = getResources().getAssets().open(source);
				fos = new FileOutputStream(dest);
				byte[] buffer = new byte[1024];
				int size = 0;
				// read returns -1 at end of stream, which ends the loop. Each pass writes only the
				// size bytes that were actually read, so the final partial chunk is not padded.
				while ((size = is.read(buffer, 0, 1024)) >= 0) {
					fos.write(buffer, 0, size);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing the output stream
				// does not stop the input stream from closing. Copy errors are only printed, and
				// onCreate carries on.
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 百度语音播报
	private void initBaiduSpeak() {
		// 获取语音合成对象实例
		mSpeechSynthesizer = SpeechSynthesizer.getInstance();
		// 设置context
		mSpeechSynthesizer.setContext(this);
		// 设置语音合成文本模型文件
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, mSampleDirPath + "/" + TEXT_MODEL_NAME);
		// 设置语音合成声音模型文件
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, mSampleDirPath + "/" + SPEECH_FEMALE_MODEL_NAME);
		// 设置语音合成授权文件
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_LICENCE_FILE, mSampleDirPath + "/" + LICENSE_FILE_NAME);
		// 设置appId
		mSpeechSynthesizer.setAppId("YOUR_BAIDU_TTS_APP_ID");
		// 设置播音员
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");

		// 设置合成引擎的混合模式
		mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

		// 授权
		mSpeechSynthesizer.auth(TtsMode.MIX);
		// 初始化tts
		mSpeechSynthesizer.initTts(TtsMode.MIX);

		// 加载英文模型
		mSpeechSynthesizer.loadEnglishModel(mSampleDirPath + "/" + ENGLISH_TEXT_MODEL_NAME, mSampleDirPath + "/" + ENGLISH_SPEECH_FEMALE_MODEL_NAME);
	}

	/**
	 * Created on first use from the static context. This only works after onCreate has run; before
	 * that, context is null.
	 */
	public static SharedPreferences getSharedPreferences() {
		if (userinfo == null) {
			userinfo = context.getSharedPreferences("user_info", MODE_PRIVATE);
		}
		return userinfo;
	}

	/**
	 * Calls back only when the response is not null and its error code equals "0000". In that case
	 * userTypes is replaced by the parsed list before back is called. On a network error or any
	 * other code, back is never called and userTypes keeps its earlier contents.
	 */
	public static void getUserType(final Context ctx, final IBack back) {
		Map<String, String> map = new HashMap<String, String>();
		WebNetTool.getData(NetAddress.KCUserType, map, new WebNetTool.INetBack() {

			@Override
			public void error(String s) {
			}

			@Override
			public void back(MessageRespBean data) {
				if (data != null && "0000".equals(data.getErrorcode())) {
					userTypes.clear();
					userTypes.addAll(JSON.parseArray(data.getContent(), UserType.class));
					if (back != null) {
						back.back("");
					}
				}

			}
		});
	}

	/**
	 * Returns false and opens the login screen when no user is held, so callers can stop their
	 * action on false.
	 */
	public static boolean checkLogin(Context ctx) {
		if (user == null) {
			ctx.startActivity(new Intent(ctx, LoginActivity.class));
			return false;
		}
		return true;
	}

	public static void getUserInfo(final Context ctx, final IBack back) {
		// An empty stored userid means no one is logged in. The method then calls back right away
		// and sends no request.
		String userid = getSharedPreferences().getString("userid","");
		if (StringUtil.isBlank(userid)) {
			if (back != null) {
				back.back("");
			}
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		WebNetTool.getData(NetAddress.Memberbyid, map, new WebNetTool.INetBack() {

			@Override
			public void error(String s) {
				if (back != null) {
					back.back("");
				}
				DialogUtil.toast(ctx, s);
			}

			@Override
			public void back(MessageRespBean data) {
				// A null response or a code other than "0000" only shows a toast. In both cases
				// user keeps its earlier value and is not cleared.
				if (data == null) {
					DialogUtil.toast(ctx, ctx.getString(R.string.data_error));
				} else {
					if (!"0000".equals(data.getErrorcode())) {
						DialogUtil.toast(ctx, data.getErrorinfo());
					} else {
						JSONObject obj = JSONObject.parseObject(data.getContent());
						// The user object is read from the "user" field inside the JSON content,
						// not from the top level of the content.
						user = JSON.parseObject(obj.getString("user"), User.class);
					}
				}
				
				// Reached on every response, as the error callback and the blank-userid branch
				// also call back. So a caller can rely on exactly one callback per call.
				if (back != null) {
					back.back("");
				}
			}
		});
	}
}
