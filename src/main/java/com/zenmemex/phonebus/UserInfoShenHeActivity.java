/*
 * Collects a user's identity details and document photos for review, then uploads them. initView
 * reads the chosen user type and a layout code from the launching intent and shows or hides form
 * rows for that code, and load later checks only the rows that are visible. Tapping a photo slot
 * records it in clickView and opens a popup to pick a camera or gallery source; onActivityResult
 * passes the picked path to setimage, which stores it in imageurl by slot. load validates the
 * form, has ReadImageFileAsyncTask process the eight paths, posts a field map to the submit
 * endpoint and closes the screen on success.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.talviria.bean.UserType;
import com.zenmemex.net.MessageRespBean;
import com.zenmemex.net.NetAddress;
import com.zenmemex.net.WebNetTool;
import com.zenmemex.phonebus.bus.GSChoiceActivity;
import com.zenmemex.phonebus.bus.LineChoiceActivity;
import com.zenmemex.util.MyIntentUtil;
import com.zenmemex.util.ReadImageFileAsyncTask;
import com.zenmemex.util.StringUtil;
import com.zenmemex.view.PopView;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.base.ImageLoaderUtil;
import com.zenrovel.util.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoShenHeActivity extends BaseActivity{
    @ViewInject(id = R.id.title_mid)
    private TextView title;
    @ViewInject(id = R.id.usertt)
    private TextView usertt;
    @ViewInject(id = R.id.usertype)
    private TextView usertype;

    @ViewInject(id = R.id.line1)
    private View line1;
    @ViewInject(id = R.id.line2)
    private View line2;
    @ViewInject(id = R.id.line3)
    private View line3;
    @ViewInject(id = R.id.line4)
    private View line4;
    @ViewInject(id = R.id.shenfenline)
    private View shenfenline;
    @ViewInject(id = R.id.xianluline)
    private View xianluline;
    @ViewInject(id = R.id.gsline)
    private View gsline;
    @ViewInject(click = "txtclick",id = R.id.gs)
    private TextView gs;
    @ViewInject(click = "txtclick",id = R.id.lineline)
    private TextView lineline;
    @ViewInject(id = R.id.phonenumber)
    private EditText phonenumber;
    @ViewInject(id = R.id.name)
    private EditText name;
    @ViewInject(id = R.id.sfzCode)
    private EditText sfzCode;
    @ViewInject(click = "photoclick",id = R.id.photo1)
    private ImageView photo1;
    @ViewInject(click = "photoclick",id = R.id.photo2)
    private ImageView photo2;
    @ViewInject(click = "photoclick",id = R.id.photo3)
    private ImageView photo3;
    @ViewInject(click = "photoclick",id = R.id.photo4)
    private ImageView photo4;
    @ViewInject(click = "photoclick",id = R.id.photo5)
    private ImageView photo5;
    @ViewInject(click = "photoclick",id = R.id.photo6)
    private ImageView photo6;
    @ViewInject(click = "photoclick",id = R.id.photo7)
    private ImageView photo7;
    @ViewInject(click = "photoclick",id = R.id.photo8)
    private ImageView photo8;

    @ViewInject(id = R.id.title1)
    private TextView title1;
    @ViewInject(id = R.id.title2)
    private TextView title2;

    @ViewInject(id = R.id.home1)
    private TextView home1;
    @ViewInject(id = R.id.home2)
    private TextView home2;
    @ViewInject(id = R.id.school1)
    private TextView school1;
    @ViewInject(id = R.id.school2)
    private TextView school2;


    @ViewInject(id = R.id.homeline1)
    private View homeline1;
    @ViewInject(id = R.id.homeline2)
    private View homeline2;

    @ViewInject(id = R.id.schoolline1)
    private View schoolline1;
    @ViewInject(id = R.id.schoolline2)
    private View schoolline2;

    @ViewInject(click = "back",id = R.id.title_left)
    private ImageView title_left;
    @ViewInject(click = "back",id = R.id.title_right)
    private ImageView title_right;

    @ViewInject(click = "load",id = R.id.load)
    private View load;

    /**
     * Layout code from the intent's "type" extra, 0 to 8. It picks which rows initView shows and
     * which prompt load uses when a document photo is missing.
     */
    private int type;
    /**
     * User type decoded from the intent's JSON "usertype" extra. Its typeName labels the form and
     * its id is sent to the server as usertype.
     */
    private UserType selectedType;
    /**
     * Local file paths for the eight photo slots, where photoN fills index N-1. Slots never picked
     * stay null, and the whole array, nulls included, is handed to ReadImageFileAsyncTask.
     */
    private String[] imageurl = new String[8];
    /**
     * The photo slot tapped last. setimage reads it when a picture comes back, so photoclick must
     * run before any camera or gallery result arrives.
     */
    private View clickView;
    /**
     * Popup that offers the picture sources. Each of its buttons dismisses it before acting.
     */
    private PopupWindow popView;

    public void back(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
    public void txtclick(View v) {
        switch (v.getId()) {
            case R.id.gs:
                // Request codes 12 and 11 are matched in onActivityResult, which fills the company
                // or line text from the returned "str" extra.
                startActivityForResult(new Intent(getApplicationContext(),GSChoiceActivity.class),12);
                break;
            case R.id.lineline:
                startActivityForResult(new Intent(getApplicationContext(),LineChoiceActivity.class),11);
                break;
        }
    }
    private List<String> imgstrs=new ArrayList<String>();
    /**
     * Checks run in a fixed order, and the first failure shows one prompt and returns. Photo,
     * ID-number, company, line, staff and school checks apply only when their row is visible,
     * while name and phone are always required.
     */
    public void load(View v) {
        if (photo1.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[0])) {
            toastShow(R.string.please_choice_personphoto);
            return;
        }
        // Indices 1 and 2 belong to the line1 row. The prompt resource depends on type: for
        // example, type 5 uses please_choice_hukouben and types 0 to 4 use
        // please_choice_jiashizheng.
        if (line1.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[1])) {
            if(type==0||type==1||type==2||type==3||type==4){
                toastShow(R.string.please_choice_jiashizheng);
            }else if(type==5){
                toastShow(R.string.please_choice_hukouben);
            }else if(type==6){
                toastShow(R.string.please_choice_biyezheng);
            }else if(type==7){
                toastShow(R.string.please_choice_biyezheng1);
            }
            return;
        }
        if (line1.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[2])) {
            if(type==0||type==1||type==2||type==3||type==4){
                toastShow(R.string.please_choice_jiashizheng01);
            }else if(type==5){
                toastShow(R.string.please_choice_hukouben01);
            }else if(type==6){
                toastShow(R.string.please_choice_biyezheng01);
            }else if(type==7){
                toastShow(R.string.please_choice_biyezheng11);
            }
            return;
        }
        if (line2.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[3])) {
            toastShow(R.string.please_choice_shenfenzheng);
            return;
        }
        if (line2.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[4])) {
            toastShow(R.string.please_choice_shenfenzheng01);
            return;
        }
        if (line3.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[5])) {
            toastShow(R.string.please_choice_canji);
            return;
        }
        if (line3.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[6])) {
            toastShow(R.string.please_choice_canji01);
            return;
        }
        // Index 7 belongs to line4, which initView makes visible for type 7. Only type 7 gets a
        // prompt here.
        if (line4.getVisibility()==View.VISIBLE&&StringUtil.isBlank(imageurl[7])) {
            if(type==0||type==1||type==2||type==3||type==4||type==5||type==6){

            }else if(type==7){
                toastShow(R.string.please_choice_danju);
            }
            return;
        }
        // initView hides the ID-number row for types 0, 5, 6 and 7, so this check is skipped for
        // them.
        if (shenfenline.getVisibility()==View.VISIBLE&&StringUtil.isBlank(sfzCode.getText().toString())) {
            toastShow(R.string.please_choice_shenfenzhengnum);
            return;
        }
        if (StringUtil.isBlank(name.getText().toString())) {
            toastShow(R.string.please_choice_shenhename);
            return;
        }
        if (StringUtil.isBlank(phonenumber.getText().toString())) {
            toastShow(R.string.please_choice_shenhephone);
            return;
        }
        if (gsline.getVisibility()==View.VISIBLE&&StringUtil.isBlank(gs.getText().toString())) {
            toastShow(R.string.please_choice_shenhegs);
            return;
        }
        if (xianluline.getVisibility()==View.VISIBLE&&StringUtil.isBlank(lineline.getText().toString())) {
            toastShow(R.string.please_choice_shenheline);
            return;
        }
        // initView shows the two staff rows for type 4 and the two school rows for types 5 to 7.
        // These prompts are literal strings, not resources.
        if (homeline1.getVisibility()==View.VISIBLE&&StringUtil.isBlank(home1.getText().toString())) {
            toastShow("请输入职工姓名");
            return;
        }
        if (homeline2.getVisibility()==View.VISIBLE&&StringUtil.isBlank(home2.getText().toString())) {
            toastShow("请输入职工关系");
            return;
        }
        if (schoolline1.getVisibility()==View.VISIBLE&&StringUtil.isBlank(school1.getText().toString())) {
            toastShow("请输入学校");
            return;
        }
        if (schoolline2.getVisibility()==View.VISIBLE&&StringUtil.isBlank(school2.getText().toString())) {
            toastShow("请输入年级");
            return;
        }


        // The task receives all eight paths and returns the image list in end. The dialog opened
        // in start is cancelled in both network callbacks, so it closes on error as well as on a
        // reply.
        new ReadImageFileAsyncTask(new ReadImageFileAsyncTask.DataBack(){
            @Override
            public void start() {
                dialog.show("数据提交中");
            }

            @Override
            public void end(List<String> imgs) {
                imgstrs.clear();
                // Every field is sent even when its row is hidden; in that case it carries
                // whatever trimmed text the view holds.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("idCard",sfzCode.getText().toString().trim());
                // The server gets selectedType.id as a string. The local layout code in type is
                // not sent.
                map.put("usertype",selectedType.id+"");
                map.put("companycode",gs.getText().toString().trim());
                map.put("lineNo",lineline.getText().toString().trim());
                map.put("mobile",phonenumber.getText().toString().trim());
                map.put("name",name.getText().toString().trim());
                map.put("school",school1.getText().toString().trim());
                map.put("fullclass",school2.getText().toString().trim());
                map.put("relativename",home1.getText().toString().trim());
                map.put("relatimve",home2.getText().toString().trim());
                map.put("images", imgs);
                WebNetTool.getData1(NetAddress.KCUserSubmit,map, new WebNetTool.INetBack() {
                    @Override
                    public void error(String error) {
                        dialog.cancel();
                        DialogUtil.toast(UserInfoShenHeActivity.this, error);
                    }

                    @Override
                    public void back(MessageRespBean data) {
                        dialog.cancel();
                        // Three outcomes are told apart: a null reply, an errorcode other than
                        // "0000", and success. Only success shows the server's content text and
                        // closes the screen.
                        if (data == null) {
                            DialogUtil.toast(UserInfoShenHeActivity.this,
                                    getString(R.string.data_error));
                        } else if (!"0000".equals(data.getErrorcode())) {
                            DialogUtil.toast(UserInfoShenHeActivity.this, data.getErrorinfo());
                        } else {
                            toastShow("已提交审核");
                            DialogUtil.toast(UserInfoShenHeActivity.this, data.getContent());
                            finish();
                        }
                    }
                });
            }
        }).execute(imageurl);
    }

    /**
     * Remembers which slot was tapped and shows the source popup at the bottom of the window. The
     * chosen image comes back later through onActivityResult.
     */
    public void photoclick(View v){
        clickView=v;
        popView = PopView.getList(UserInfoShenHeActivity.this, getPicView());
        popView.showAtLocation(getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }
    /**
     * text1 launches the camera, text2 the local picker, and text3 only cancels. onActivityResult
     * handles the returns under AppConfig.REQUEST_CODE_CAMERA and AppConfig.ACTION_GET_PIC_LOCAL.
     */
    private View getPicView() {
        View view = View.inflate(UserInfoShenHeActivity.this, R.layout.view_picture, null);
        view.findViewById(R.id.text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popView != null) {
                    popView.dismiss();
                }
                MyIntentUtil.SysTools.takePhoto(UserInfoShenHeActivity.this);
            }
        });
        view.findViewById(R.id.text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popView != null) {
                    popView.dismiss();
                }
                MyIntentUtil.SysTools.selectFromLocal(UserInfoShenHeActivity.this);
            }
        });
        view.findViewById(R.id.text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popView != null) {
                    popView.dismiss();
                }
            }
        });
        return view;
    }

    @Override
    protected void initComponentBase() {
        setContentView(R.layout.activity_usershenhe);
        // initView reads the injected views, so it runs after the layout is set.
        initView();

    }

    private DisplayMetrics outMetrics;
    /**
     * Views a case does not touch keep their layout visibility. Type 8 matches no case, so the
     * layout's defaults apply unchanged.
     */
    private void initView() {
        // usertype is a JSON-encoded UserType. type defaults to 0 when the extra is absent.
        selectedType=JSON.parseObject(getIntent().getStringExtra("usertype"),UserType.class);
        type=getIntent().getIntExtra("type",0);

        title.setText(R.string.shenhe);
        usertype.setText(selectedType.typeName);

        outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        // show only the fields required for the selected user type
        switch (type) {
            // Type 0 shows the line and company rows here, which makes both required in load.
            case 0:
                line3.setVisibility(View.GONE);
                xianluline.setVisibility(View.VISIBLE);
                gsline.setVisibility(View.VISIBLE);
                shenfenline.setVisibility(View.GONE);
                break;
            case 1:
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                break;
            case 2:
                line3.setVisibility(View.VISIBLE);
                line1.setVisibility(View.GONE);
                break;
            case 3:
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                break;
            case 4:
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                homeline1.setVisibility(View.VISIBLE);
                homeline2.setVisibility(View.VISIBLE);
                break;
            case 5:
                title2.setText(R.string.please_enter_hukouben);
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                shenfenline.setVisibility(View.GONE);
                schoolline1.setVisibility(View.VISIBLE);
                schoolline2.setVisibility(View.VISIBLE);
                break;
            case 6:
                title2.setText(R.string.please_enter_biyezheng);
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                shenfenline.setVisibility(View.GONE);
                schoolline1.setVisibility(View.VISIBLE);
                schoolline2.setVisibility(View.VISIBLE);
                break;
            // Type 7 also shows line4, the row whose photo fills slot index 7.
            case 7:
                title2.setText(R.string.please_enter_chuzhong);
                line3.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
                line4.setVisibility(View.VISIBLE);
                shenfenline.setVisibility(View.GONE);
                schoolline1.setVisibility(View.VISIBLE);
                schoolline2.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, such as a cancelled picker, are ignored and leave every slot unchanged.
        if (resultCode == RESULT_OK) {
            // The camera result carries no path in the intent. The file location is read from the
            // shared AppConfig.cameraFile.
            if (requestCode == AppConfig.REQUEST_CODE_CAMERA) {
                setimage(AppConfig.cameraFile.getAbsolutePath());
            } else if (requestCode == AppConfig.ACTION_GET_PIC_LOCAL) {
                //获取照片路径
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
                        if (cursor != null) {
                            // A picker without the DATA column, or without a row, gives no path.
                            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
                            cursor.close();
                            // The literal text "null" is treated the same as a missing path.
                            if (picturePath != null && !picturePath.equals("null")) {
                                setimage(picturePath);
                            } else {
                                Toast toast = Toast.makeText(this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        } else {
                            // Without a cursor, the URI's own path is used as a file path, and
                            // only a file that exists is accepted.
                            File file = new File(selectedImage.getPath());
                            if (!file.exists()) {
                                Toast toast = Toast.makeText(this, getString(R.string.cannot_find_photo), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            } else {
                                setimage(selectedImage.getPath());
                            }
                        }
                    }
                }
            } else if (requestCode==11) {//线路选择返回
                // Requests 11 and 12 come from txtclick, and the picked text arrives in the "str"
                // extra.
                lineline.setText(data.getStringExtra("str"));
            } else if (requestCode==12) {//公司选择返回
                gs.setText(data.getStringExtra("str"));
            }
        }
    }
    private void setimage(String picturePath){
        switch (clickView.getId()) {
            case R.id.photo1:
                imageurl[0] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[0],photo1,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo2:
                imageurl[1] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[1],photo2,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo3:
                imageurl[2] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[2],photo3,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo4:
                imageurl[3] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[3],photo4,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo5:
                imageurl[4] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[4],photo5,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo6:
                imageurl[5] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[5],photo6,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo7:
                imageurl[6] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[6],photo7,ImageLoaderUtil.roundoptions);
                break;
            case R.id.photo8:
                imageurl[7] = picturePath;
                Log.i("MainActivity", "ImgURL:" + imageurl);
                ImageLoaderUtil.imageLoader.displayImage("file://" + imageurl[7],photo8,ImageLoaderUtil.roundoptions);
                break;
        }
    }
}
