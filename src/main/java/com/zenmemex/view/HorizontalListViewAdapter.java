/*
 * Renders each cell of a station strip for one bus line. The name comes from the item at the same
 * position in Ts, and the bus markers come from the entry at that position in tss, which a caller
 * sets through setTss. getView recycles row views by keeping a MyHolder in each view's tag, then
 * hands the holder to getStationView. That method first sets the name and the start, middle or end
 * marker. Only when tss has an entry for the position does it then set the in-station,
 * out-of-station and first-cell bus rows. The public selectItem field picks which cell is labeled
 * as the nearest one.
 */
package com.zenmemex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talviria.bean.StationInfo;
import com.ixvera.phonebus.R;
import com.zenrovel.base.BAdapter;
import com.zenrovel.base.ViewUtil;
import com.zenrovel.util.StrUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class HorizontalListViewAdapter extends BAdapter<StationInfo>{
    /**
     * Starts empty, so until setTss is called no cell shows any bus data.
     */
    private List<StationInfo> tss = new ArrayList<StationInfo>();  
    private static final String TAG = "HorizontalListViewAdapter";  

	public HorizontalListViewAdapter(Context context) {
		super(context);
	}
	public List<StationInfo> getTss() {
		return tss;
	}
	public void setTss(List<StationInfo> tss) {
		this.tss = tss;
	}

	/**
	 * The default of -1 matches no position, so no cell gets the orange "(最近)" label until a
	 * caller sets it.
	 */
	public int selectItem = -1;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		// A view is inflated only when none is offered for reuse; a recycled view gets back the
		// holder stored in its tag, so ViewUtil.inject binds the fields once per view.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_busline_station_h, null);
			holder = new MyHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// The size passed here lets getStationView tell the first and last cells apart.
		getStationView(holder,position,Ts.size());
		return convertView;
	}
	
	public class MyHolder {		
		@ViewInject(id=R.id.text1) TextView text1;
		/**
		 * Field names and ids are crossed: num1 is bound to R.id.num11 and num11 to R.id.num1, and
		 * likewise for 2, 3 and 4 (num4 to R.id.num41). In getStationView each numN field gets the
		 * "N辆" count and each numNN field gets the first bus number.
		 */
		@ViewInject(id=R.id.num11) TextView num1;
		@ViewInject(id=R.id.num1) TextView num11;
		@ViewInject(id=R.id.num33) TextView num3;
		@ViewInject(id=R.id.num3) TextView num33;
		@ViewInject(id=R.id.num22) TextView num2;
		@ViewInject(id=R.id.num2) TextView num22;
		@ViewInject(id=R.id.line2) View line2;
		@ViewInject(id=R.id.line3) View line3;
		@ViewInject(id=R.id.stationnumber) TextView stationnumber;
		@ViewInject(id=R.id.view2) View view2;
		@ViewInject(id=R.id.view0) View view0;
		@ViewInject(id=R.id.line4) View line4;
		@ViewInject(id=R.id.num41) TextView num4;
		@ViewInject(id=R.id.num4) TextView num44;
		public MyHolder(View v) {
			ViewUtil.inject(this, v);
		}
	}
	
	
	// Fills one station cell: name, position marker and the bus counts from the realtime list tss
	private void getStationView(MyHolder holder,int pos,int size){
		// pos is taken to be within Ts; tss is checked on its own below because it can be shorter.
		StationInfo item = Ts.get(pos);
		StationInfo item1 = null;
		// item1 stays null past the end of tss.
		if(pos < tss.size())item1 = tss.get(pos);
		// For example, with selectItem 3 the cell at position 3 shows its name in orange with
		// "(最近)" appended. Every other cell is set back to dark grey, which a recycled view needs.
		if(selectItem==pos){
			holder.text1.setTextColor(Color.parseColor("#ec6925"));
			holder.text1.setText(StrUtil.nullToStr(item.station_name)+"(最近)");
		}else{
			holder.text1.setTextColor(Color.parseColor("#333333"));
			holder.text1.setText(StrUtil.nullToStr(item.station_name));
		}
		
		// With a single station, size is 1 and position 0 takes this branch, so it shows the start
		// marker rather than the end one. line4 is shown only here, in step with the first-cell
		// bus row set at the bottom.
		if(pos == 0){
			holder.line4.setVisibility(View.VISIBLE);
	    	holder.view2.setVisibility(View.VISIBLE);
	    	holder.stationnumber.setBackgroundResource(R.drawable.line_start);
	    	holder.stationnumber.setText("");
		}else if(pos == size-1){
			holder.line4.setVisibility(View.GONE);
	    	holder.view2.setVisibility(View.INVISIBLE);
	    	holder.stationnumber.setBackgroundResource(R.drawable.line_end);
	    	holder.stationnumber.setText("");  
		}else{
			holder.line4.setVisibility(View.GONE);
	    	holder.view2.setVisibility(View.VISIBLE);
	    	// Middle cells show their 1-based number, e.g. position 4 shows "5".
	    	holder.stationnumber.setBackgroundResource(R.drawable.text_poi_blue);
	    	holder.stationnumber.setText(""+(pos+1));  
		}	 
		// Without a tss entry, none of the bus views below are touched.
		if(item1!=null){
			// One bus shows only its number. Two or more show the count plus the first bus number.
			// Zero or negative hides the marker and clears the number.
			if (item1.inStation == 1) {
	        	holder.view0.setVisibility(View.GONE);
	        	holder.num1.setVisibility(View.VISIBLE);
	        	holder.num11.setVisibility(View.VISIBLE);
	        	holder.num1.setText("");
	        	if(item1.inStationlist.size()>0){
					holder.num11.setText(""+item1.inStationlist.get(0).bus_no);
				}else{
					holder.num11.setText("");
				}
	        } else if (item1.inStation > 0) {
	        	holder.view0.setVisibility(View.VISIBLE);
	        	holder.num11.setVisibility(View.VISIBLE);
	        	holder.num1.setVisibility(View.VISIBLE);
	        	holder.num1.setText(item1.inStation+"辆");
	        	if(item1.inStationlist.size()>0){
					holder.num11.setText(""+item1.inStationlist.get(0).bus_no);
				}else{
					holder.num11.setText("");
				}
	        } else {
	        	// view0 is hidden only for exactly one bus; here num11 keeps its visibility and is
	        	// only emptied.
	        	holder.view0.setVisibility(View.VISIBLE);
	        	holder.num1.setVisibility(View.INVISIBLE);
	        	holder.num11.setText("");
	        }		
	        
			// positionState picks the out-of-station row. A value of 1 drives line2, num2 and
			// num22, and 2 drives line3, num3 and num33. Any other value hides both lines and
			// leaves num2 and num3 as they were. Within a row, outStation follows the same one,
			// many or none rule as inStation.
			if (item1.positionState == 1) {			    
		    		holder.line3.setVisibility(View.INVISIBLE);
		    		holder.line2.setVisibility(View.VISIBLE);
		    		
					if (item1.outStation == 1) {
						holder.num2.setVisibility(View.VISIBLE);
						holder.num2.setText("");
						if(item1.outStationlist.size()>0){
							holder.num22.setText(""+item1.outStationlist.get(0).bus_no);
						}else{
							holder.num22.setText("");
						}
					} else if (item1.outStation > 0) {
						holder.num2.setVisibility(View.VISIBLE);
						holder.num2.setText(""+item1.outStation+"辆");
						if(item1.outStationlist.size()>0){
							holder.num22.setText(""+item1.outStationlist.get(0).bus_no);
						}else{
							holder.num22.setText("");
						}
					} else 	{
		    			holder.num2.setVisibility(View.INVISIBLE);
		    			holder.num22.setText("");
		    		}
		    }else if (item1.positionState == 2) {
		    		holder.line2.setVisibility(View.INVISIBLE);
		    		holder.line3.setVisibility(View.VISIBLE);
		    		if(item1.outStation == 1){
		    			holder.num3.setVisibility(View.VISIBLE);
	    				holder.num3.setText("");
		    			if(item1.outStationlist.size()>0){
		    				holder.num33.setText(""+item1.outStationlist.get(0).bus_no);
		    			}else{
		    				holder.num33.setText("");
		    			}
		    		}else if(item1.outStation > 0){
		    			holder.num3.setVisibility(View.VISIBLE);
	    				holder.num3.setText(""+item1.outStation+"辆");
		    			if(item1.outStationlist.size()>0){
		    				holder.num33.setText(""+item1.outStationlist.get(0).bus_no);
		    			}else{
		    				holder.num33.setText("");
		    			}
		    		}else{
		    			holder.num3.setVisibility(View.INVISIBLE);
		    			holder.num33.setText("");
		    		}
		    	}else {
		    		holder.line2.setVisibility(View.INVISIBLE); 
		    		holder.line3.setVisibility(View.INVISIBLE);
		    	}
			    // The fourth row, fed by insta and inStalist with the same rule, appears only on
			    // the first cell; every other position hides it and clears its bus number.
			    if(pos == 0){
			    	if (item1.insta == 1) {
			    		holder.num4.setVisibility(View.VISIBLE);
			    		holder.num4.setText("");
		    			if(item1.inStalist.size()>0){
		    				holder.num44.setText(""+item1.inStalist.get(0).bus_no);
		    				Log.i(TAG, "4Bus:"+item1.inStalist.get(0).bus_no+"pos:"+pos);
		    			}else{
		    				holder.num44.setText("");
		    			}
		    		}else if(item1.insta > 0){
		    			holder.num4.setVisibility(View.VISIBLE);
		    			holder.num4.setText(""+item1.insta+"辆");
		    			if(item1.inStalist.size()>0){
		    				holder.num44.setText(""+item1.inStalist.get(0).bus_no);
		    				Log.i(TAG, "4Bus:"+item1.inStalist.get(0).bus_no+"pos:"+pos);
		    			}else{
		    				holder.num44.setText("");
		    			}
		    		}else{
		    			holder.num4.setVisibility(View.INVISIBLE);
		    			holder.num44.setText("");
		    		}
			    }else{
			    	holder.num4.setVisibility(View.INVISIBLE);
			    	holder.num44.setText("");
			    }  
		}
	    
	}

}
