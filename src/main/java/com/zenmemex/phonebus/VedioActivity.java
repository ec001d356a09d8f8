/*
 * Plays a video given by the path and img intent extras and, for a logged-in user viewing an ad
 * that still pays, counts down a required viewing time before asking the server to credit the ad
 * reward. The countdown runs on handler messages with what 11, one per second, and shows the
 * seconds left in title_right2. Reaching zero calls getXXMoney, which posts the ad id and, on a
 * type 0 reply, updates the cached user balance, announces the amount and runs the coin-rain
 * animation for two seconds. The static XXInfoDetailActivity.isShow flag gates that request and is
 * cleared before it is sent.
 */
package com.zenmemex.phonebus;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bean.config.AppConfig;
import com.talviria.bean.AdInfo;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.xx.XXInfoDetailActivity;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.DialogUtil;
import com.zenrovel.view.VideoFragment;

import java.util.HashMap;
import java.util.Map;

import mvp_master.view.GiftRainView;

import net.tsz.afinal.annotation.view.ViewInject;

public class VedioActivity extends BaseActivity {

    @ViewInject(id = R.id.title_mid)
    private TextView title;
    @ViewInject(id = R.id.t)
    private View t;
    @ViewInject(id = R.id.title_left, click = "back")
    private ImageView title_left;
    @ViewInject(id = R.id.title_right, click = "back")
    private ImageView title_right;
    @ViewInject(id = R.id.dropview) //飞金币动画view
    private GiftRainView dropview;
    @ViewInject(id = R.id.title_right2)
    private TextView title_right2;
    private AdInfo adInfo;

    public void back(View v) {

        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;

        }

    }

    /**
     * The window feature and flags are set before setContentView, because requestWindowFeature
     * must be called before content is added.
     */
    @Override
    protected void initComponentBase() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_vedio);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so handleMessage is not called again from them after the
        // screen is gone.
        handler.removeMessages(11);
    }

    private VideoFragment fragment;
    /**
     * Seconds the user must stay on the video, taken from the stateTime extra with a default of 0
     * and decremented once per tick.
     */
    private int stateTime;

    private void initView() {
        title_right2.setVisibility(View.VISIBLE);
        title_right2.setText("");

        title.setText("视频播放");
        dropview.setImages(R.drawable.ico_money, R.drawable.ico_gold_money);
        String path = getIntent().getStringExtra("path");
        String img = getIntent().getStringExtra("img");
        stateTime = getIntent().getIntExtra("stateTime", 0);
        // adInfo comes from JSON in the adInfo extra; its fields are read below only when
        // AppConfig.user is set.
        adInfo = JSON.parseObject(getIntent().getStringExtra("adInfo"), AdInfo.class);
        // fragment1 must be a VideoFragment in activity_vedio, because the cast and the setPath
        // call rely on it.
        fragment = (VideoFragment) getFragmentManager().findFragmentById(
                R.id.fragment1);
        fragment.setPath(path, img);

        if (AppConfig.user == null) {
            toastShow("只有登录后才能浏览广告赚钱");
        } else {
            // The checks run in order: a nonzero finished means no reward, an earn of 0 means
            // already paid, and only otherwise does a positive stateTime start the countdown; with
            // stateTime 0 nothing starts.
            if(adInfo.finished != 0){
                toastShow("此条广告无奖励金");
            }else if (adInfo.earn==0){
                toastShow("此条广告已经赚过钱");
            }else if (stateTime > 0){
                // The first tick is sent at once, so with stateTime 3 the label shows 2
                // immediately, then 1, and the third tick, two seconds later, reaches 0 and
                // triggers the reward.
                handler.sendEmptyMessage(11);
            }

        }
        CheckBox ppp = (CheckBox) findViewById(R.id.ppp);
        ppp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    t.setVisibility(View.GONE);
                } else {
                    t.setVisibility(View.VISIBLE);
                }

            }

        });
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message counts one second; while time remains, the next tick is scheduled one
            // second later, and at zero the chain stops and the label is cleared.
            stateTime--;
            Log.i("MainActivity", "TIME:" + stateTime);
            if (stateTime <= 0) {
                // The reward request is made only if XXInfoDetailActivity.isShow is true; clearing
                // it first means a later countdown end sends nothing until the flag is set again.
                if (XXInfoDetailActivity.isShow == true) {
                    XXInfoDetailActivity.isShow = false;
                    getXXMoney(adInfo);
                }
                title_right2.setText("");
            } else {
                handler.sendEmptyMessageDelayed(11, 1000);
                title_right2.setText("停留:" + stateTime + "秒");
            }
        }
    };

    protected void getXXMoney(AdInfo info) {
        Map<String, String> params = new HashMap<>();
        // The ad is identified to the server only by its id, sent as a string.
        params.put("aid", info.id + "");
        WebNetTool.getData(NetAddress.KCAddAdVisitor,
                params, new WebNetTool.INetBack() {

                    @Override
                    public void error(String error) {
                        DialogUtil.toast(getApplicationContext(),
                                error);
                    }

                    @Override
                    public void back(MessageRespBean data) {
                        // A null reply or any errorcode other than "0000" only shows a toast and
                        // leaves the balance unchanged.
                        if (data == null) {
                            DialogUtil.toast(
                                    getApplicationContext(),
                                    getString(R.string.data_error));
                        } else if (!"0000".equals(data.getErrorcode())) {
                            DialogUtil.toast(
                                    getApplicationContext(),
                                    data.getErrorinfo());
                        } else {
                            JSONObject jsonObject = JSONObject
                                    .parseObject(data.getContent());
                            float balance = jsonObject
                                    .getFloatValue("balance");
                            // A type of 0 means the reward was credited, and the balance from the
                            // reply replaces the cached user's balance; any other type is reported
                            // as already earned.
                            int type = jsonObject.getIntValue("type");
                            if (type == 0) {// 成功
                                AppConfig.user.setBalance(balance);
                                toastShow("赚取" + info.auction);
                                // AppConfig.mSpeechSynthesizer must be set at this point, or this
                                // call throws.
                                AppConfig.mSpeechSynthesizer.speak("赚取" + info.auction + "元");
                                dropview.startRain();
                                // The rain stops and its view is hidden two seconds after it
                                // starts, posted on the same handler as the countdown.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dropview.stopRainDely();
                                        dropview.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            } else {
                                toastShow("该广告已经赚过钱");
                            }

                        }

                    }
                });
    }

}
