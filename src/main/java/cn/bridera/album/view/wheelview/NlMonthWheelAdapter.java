package cn.bridera.album.view.wheelview;

import android.content.Context;

import cn.bridera.album.R;
import cn.bridera.album.util.LunarManager;

public class NlMonthWheelAdapter implements WheelAdapter {
	Context context;
    private int minValue;
    private int maxValue;
    private int tempMonth;
    private LunarManager lunarManger;
 
    public NlMonthWheelAdapter(Context con,int min, int max,LunarManager lunarManger,int nlyear) {
    	this.context = con;
        this.minValue = min;
        this.maxValue = max;
        this.lunarManger = lunarManger;
        this.tempMonth = lunarManger.getLunarLeapMonth(nlyear);
    }
 
    @Override
    public String getItem(int index) {
    	String ret = null;
    	if(tempMonth!=0){
    		if(tempMonth>index)
    			ret = lunarManger.getLunarMonthString2(index+1);
    		else if(tempMonth==index)
    			ret = new StringBuilder().append(context.getString(R.string.run)).append(lunarManger.getLunarMonthString2(index)).toString();
    		else if(tempMonth<index)
    			ret = lunarManger.getLunarMonthString2(index);
    	}else
    		ret = lunarManger.getLunarMonthString2(index+1);
    		
    	return ret;
    }
 
    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        return 4;
    }
}
