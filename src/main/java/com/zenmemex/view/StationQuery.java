/*
 * Lets the user pick a station, either from the saved search history of the current city or from
 * remote search results, and returns the pick to the caller. With blank input, getzdlist rebuilds
 * the list from DB111. Typed text goes through the TextWatcher to ResultTask, which posts the
 * query with HttpConnection and appends the Gson-parsed results. Scrolling to the bottom asks for
 * the next page. The fields list and data hold rows at the indexes the list view shows, while
 * isfresh, pageindex and rt coordinate paging and cancelling. A tap saves the station to history
 * and finishes with result code 22 plus its name, lat and lng.
 */
package com.zenmemex.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.QueryAdapter1;
import com.adapter.ZDHistoryAdapter;
import com.bean.config.AppConfig;
import com.bean.config.CXXX;
import com.bean.config.MainCXXX;
import com.db.DB111;
import com.google.gson.Gson;
import com.zenmemex.util.HttpConnection;
import com.ixvera.phonebus.R;

import java.util.ArrayList;
import java.util.List;

public class StationQuery extends Activity{
	Intent it ;
	List<String> data; 
	EditText text;
    ListView hcstationlist = null;
  	QueryAdapter1 dataAdapter;
    TextView tvqx;
    SharedPreferences userInfo;
    ImageView ivcx;
    /**
     * Static, so the last picked name stays readable from other classes after this activity
     * finishes.
     */
    public static String station = "";
    /**
     * First visible position and its top offset, restored after each result replaces the adapter.
     */
    int index,top;
    /**
     * Row objects looked up by position in the click handler, so their order must match the rows
     * shown.
     */
    List<CXXX> list;
    DB111 db111 = new DB111(this);
    LinearLayout more;
    ResultTask rt;
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.hcstationquery1);     
        data = new ArrayList<String>();
        it = getIntent();
        Bundle bd=it.getExtras();
        userInfo=AppConfig.getSharedPreferences();
        text=(EditText) findViewById(R.id.text);
        hcstationlist=(ListView) findViewById(R.id.hcstationlist);   
        tvqx=(TextView) findViewById(R.id.tvqx);     
        ivcx=(ImageView) findViewById(R.id.ivcx);
        // Inflated once, and attached as a footer only while a next page is loading.
        more = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.foot, null);
        tvqx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel returns RESULT_CANCELED, so no endpoint is set; a pick returns 22.
				setResult(RESULT_CANCELED,it);
				finish(); 
				
			}
		});
        hcstationlist=(ListView) findViewById(R.id.hcstationlist);        
        hcstationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				 		// The history's clear row carries a (0,0) location, so it passes this
				 		// check and is then recognised by its label.
				 		if(list.get(position).getLocation()!=null){
					 		if(list.get(position).getName().equals("清空搜索历史")){
								new AlertDialog.Builder(StationQuery.this).setTitle("手机公交提醒您").setCancelable(false)
								.setMessage("要清空记录吗？")
								.setPositiveButton("清空", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Deletes the history of the stored city, or of "怀化" when
										// none is stored. The list is reloaded either way, and
										// with no history left it has no clear row.
										if(db111.deleteallzds(AppConfig.getSharedPreferences().getString("cityinfo", "怀化"))){
								 			Toast.makeText(StationQuery.this, "删除成功", Toast.LENGTH_SHORT).show();
								 		}
										getzdlist();
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
								
								
							}else{
								
								station =  list.get(position).getName();
								CXXX.Location location = new CXXX.Location();
								location.lat = list.get(position).getLocation().lat;
								location.lng =  list.get(position).getLocation().lng;
								// Saved to the same per-city history before returning, so it
								// appears next time the input is blank.
								db111.inserZds(station, AppConfig.getSharedPreferences().getString("cityinfo", "怀化"),location.lat+"",location.lng+"");
								
								 
								// Coordinates go back as strings under "lat" and "lng", next to
								// the name under "value".
								Bundle bundle = new Bundle();
							    bundle.putString("value",station);
							    double lat = list.get(position).getLocation().lat;
								double lon = list.get(position).getLocation().lng;
								
								bundle.putString("lat",lat+"");
								bundle.putString("lng",lon+"");
								
								Log.i("MainActivity", "lat"+lat+"::::lon"+lon);	
								it.putExtras(bundle);			
								setResult(22, it);							 
								finish();
							}
				 
				 		}else{
				 			Toast.makeText(getApplicationContext(), "输入的地址不合法", Toast.LENGTH_SHORT).show();
				 		}
			 }
		 });
        hcstationlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					
					// Saved here so onPostExecute can put the list back at the same scroll
					// position after swapping in a new adapter.
					index =hcstationlist.getFirstVisiblePosition();
					View v = hcstationlist.getChildAt(0);
					top = (v == null) ? 0 : v.getTop();
					
					
					// 判断滚动到底部
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// isfresh is set in onPreExecute, so repeated idle events at the bottom
						// start only one request at a time. Blank text shows the history, which
						// has no next page.
						if(!isfresh && !text.getText().toString().trim().equals("")){
						// The loading footer takes no taps: list has no row for it.
						hcstationlist.addFooterView(more, null, false);
						// Passes the current page and then advances it. After a fresh search for
						// page 0, pageindex is 1, so the first bottom reach asks for page 1 and
						// leaves 2.
						linelist(text.getText().toString(), pageindex++);
						}
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// Dragging the list hides the soft keyboard.
					InputMethodManager imm1 = (InputMethodManager)getApplicationContext().getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
					 imm1.hideSoftInputFromWindow(text.getWindowToken(), 0);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					
					break;
				}
				
				
			} 
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});

        text.addTextChangedListener(watcher);	 
        // The watcher is already attached, so setting a passed "linename" starts a remote search;
        // otherwise the history is shown.
        if(bd!=null){
		    text.setText(bd.getString("linename"));
		}else{
			getzdlist();	 
		}
        
        
    }
    public static String tojson(Object object) {
 		return new Gson().toJson(object);
 	}
    /*
     * 获取保存在数据库中的站点
     */
    List<String> linesdata = new ArrayList<String>();
    
    void getzdlist(){
    	 	Cursor cur = db111.getzdlist(AppConfig.getSharedPreferences().getString("cityinfo", "怀化"));
    	 	list = new ArrayList<CXXX>();
	    	List<CXXX> list1 = new ArrayList<CXXX>();
	    	data = new ArrayList<String>();
	    	linesdata = new ArrayList<String>();
	    	while(cur.moveToNext()){
	    		CXXX cxxx = new CXXX();	
	    		CXXX.Location location = new CXXX.Location();
	    		// lat and lng are stored as text and parsed back; a value Double.parseDouble
	    		// cannot read throws here.
	    		location.lat = Double.parseDouble(cur.getString(cur.getColumnIndex("lat")));
	    		location.lng =  Double.parseDouble(cur.getString(cur.getColumnIndex("lng")));
	    		linesdata.add(cur.getString(cur.getColumnIndex("zdname")));
	    		cxxx.setName(cur.getString(cur.getColumnIndex("zdname")));
	    		cxxx.setLocation(location);
	    		list1.add(cxxx);
	    		
	    	}
	    	// Copies the rows in reverse, e.g. cursor rows A, B, C give C, B, A, keeping data and
	    	// list in the same order.
	    	for(int i=0;i<linesdata.size();i++){
	    		data.add(linesdata.get(linesdata.size()-i-1));
	    		list.add(list1.get(list1.size()-i-1));
	    	}
	    	
    		// The clear row is added only when there is history.
    		if(data.size()>0){
    			String clearLabel = "清空搜索历史";
    			data.add(clearLabel);
    			CXXX cxxx = new CXXX();	
	    		CXXX.Location location = new CXXX.Location();
	    		location.lat = 0;
	    		location.lng =  0;
    			cxxx.setName(clearLabel);
    			cxxx.setLocation(location);
    			list.add(cxxx);
    		 
    		}
    		
    		// The adapter shows data while clicks index into list, which is why both are built in
    		// step.
    		ZDHistoryAdapter historyAdapter = new ZDHistoryAdapter(this,data,false);
    		 
    		hcstationlist.setAdapter(historyAdapter);
    		
    }
    /*
     * 网络加载地址数据，支持自动补全
     */
    void linelist(String netstationname,int pageindex){
    	// A new task for every request; rt keeps only the latest, so the watcher can cancel it.
    	rt=new ResultTask();
        rt.execute(new String[]{netstationname,pageindex+""});
    }
    class ResultTask extends AsyncTask<String, String, String>{
    	int pageindex;
		@Override
		protected String doInBackground(String... params) {
			// Any exception from the post leaves null, which onPostExecute treats as no results.
			String temp =null;
    		try{
    			pageindex =Integer.parseInt(params[1]);
    			temp =HttpConnection.post(params[0],userInfo,pageindex);   			
    		}catch(Exception e){
    		}
    		
    		return temp;
		}
		@Override
		protected void onCancelled() {
			// Called instead of onPostExecute after cancel(true).
			super.onCancelled();
			// A cancelled next-page request takes its loading footer with it.
			hcstationlist.removeFooterView(more);
		}
		@Override
		protected void onPostExecute(String result) {
 			try{
 				// Cleared first, so an error further down cannot block later page loads.
 				isfresh = false;
 				try{
 					hcstationlist.removeFooterView(more);
 				}catch(Exception e){}
 	    		if(result != null){
 	    			hcstationlist.setVisibility(View.VISIBLE);
 		    		MainCXXX maincxxx = new Gson().fromJson(result, MainCXXX.class); 	    			 
	 	    			// Results are appended. list was reset by the watcher for page 0, so later
	 	    			// pages extend the earlier ones.
	 	    			for(int i=0;i<maincxxx.getResults().size();i++){
	    					data.add(maincxxx.getResults().get(i).getName());
	    					list.add(maincxxx.getResults().get(i));		 
	    					
	    				} 
	 	    			// A new adapter over the whole list resets the scroll, which
	 	    			// setSelectionFromTop then puts back.
	 	    			dataAdapter = new QueryAdapter1(StationQuery.this,list); 
	    	    		hcstationlist.setAdapter(dataAdapter);  
	    	    		hcstationlist.setVisibility(View.VISIBLE);
	    	    		hcstationlist.setSelectionFromTop(index, top);
 	    		}else{
 	    			// A null result hides the list; the next result with data shows it again.
 	    			hcstationlist.setVisibility(View.GONE);
 	    			 
 	    		}
    	    		
 			}catch(Exception e){
 				e.printStackTrace();
 			}
		}

		@Override
		protected void onPreExecute() {
			try{
				isfresh= true;
			}catch(Exception e){
				e.printStackTrace();
			}		
		}
    	


    }
 
	/**
	 * True from onPreExecute until onPostExecute, guarding the bottom-of-list load.
	 */
	boolean isfresh = false;
    /**
     * The next page to request, restarting at 0 for each new search text.
     */
    int pageindex = 0;
	private TextWatcher watcher = new TextWatcher() {
	    @Override
	    public void afterTextChanged(Editable s) {
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    	 
	    }
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) 
	    {	 
	    	// The search for the earlier text is cancelled, so its stations never reach this list.
	    	if(rt != null) rt.cancel(true);
	    	String str =text.getText().toString().trim();
	    	// Blank or whitespace-only text goes back to the history list.
	    	if(str.equals("")){
	    		 getzdlist();
	    	}else{
	    		// A new search starts from an empty list and page 0.
	    		list = new ArrayList<CXXX>();
	    		pageindex=0;
	    		linelist(str,pageindex++);
	    	}
	    }
	     
	};
	

     
}
