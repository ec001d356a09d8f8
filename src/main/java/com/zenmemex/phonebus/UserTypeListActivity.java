/*
 * Lists the user types held in AppConfig.userTypes and opens the review form for the one tapped.
 * On start it fetches the types through AppConfig.getUserType only when the shared list is empty,
 * then fills the adapter. A tap encodes the chosen type as JSON and adds a layout code derived
 * from its id.
 */
package com.zenmemex.phonebus;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bean.config.AppConfig;
import com.bean.config.IBack;
import com.zenmemex.adapter.UserTypeListAdapter;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BaseActivity;
import com.zenrovel.util.StrUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class UserTypeListActivity extends BaseActivity{
    @ViewInject(id = R.id.title_mid)
    private TextView title;
    @ViewInject(click = "back",id = R.id.title_left)
    private ImageView title_left;
    @ViewInject(click = "back",id = R.id.title_right)
    private ImageView title_right;

    @ViewInject(id = R.id.listview)
    private ListView listview;

    private UserTypeListAdapter adapter;

    public void back(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
        }
    }
    // maps the server-side user type id to the form layout type
    public void lineclick(int pos) {
        // The intent is built before the switch, so the type is encoded even when id 0 leads to no
        // screen.
        Intent intent =new Intent(getApplicationContext(),UserInfoShenHeActivity.class).putExtra("usertype",JSON.toJSONString(AppConfig.userTypes.get(pos)));
        // For example, id 4 opens the form with type 5 and id 7 with type 3. Id 0 opens nothing,
        // and any id not listed gets type 8.
        switch (StrUtil.nullToInt(AppConfig.userTypes.get(pos).id)) {
            case 0:
                break;
            case 1:
                startActivity(intent.putExtra("type",0));
                break;
            case 2:
                startActivity(intent.putExtra("type",1));
                break;
            case 3:
                startActivity(intent.putExtra("type",2));
                break;
            case 4:
                startActivity(intent.putExtra("type",5));
                break;
            case 5:
                startActivity(intent.putExtra("type",6));
                break;
            case 6:
                startActivity(intent.putExtra("type",7));
                break;
            case 7:
                startActivity(intent.putExtra("type",3));
                break;
            case 8:
                startActivity(intent.putExtra("type",4));
                break;
            default:
                startActivity(intent.putExtra("type",8));
                break;
        }
    }

    @Override
    protected void initComponentBase() {
        setContentView(R.layout.activity_usertype);
        initView();
        getUserType();
    }

    private void initView() {
        title.setText(R.string.usertype1);

        adapter=new UserTypeListAdapter(UserTypeListActivity.this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The list position indexes AppConfig.userTypes directly, which matches only while
                // the adapter shows that same list in order.
                lineclick(position);
            }
        });

    }



    /**
     * A non-empty cached list skips the network. The callback ignores its result string and
     * redraws from AppConfig.userTypes.
     */
    private void getUserType() {
        if (AppConfig.userTypes.size() == 0) {
            AppConfig.getUserType(this,new IBack() {
                @Override
                public void back(String result) {
                    setUsetType();
                }
            });
        } else {
            setUsetType();
        }
    }
    /**
     * Passes AppConfig.userTypes to the adapter and redraws the list.
     */
    protected void setUsetType() {
        adapter.setTs(AppConfig.userTypes);
        adapter.notifyDataSetChanged();
    }
}
