package cn.bridera.album.view.wheelview;

import cn.bridera.album.util.LunarManager;

public class NlDayWheelAdapter implements WheelAdapter {
	 
    private int minValue;
    private int maxValue;
    private LunarManager lunarManger;

    public NlDayWheelAdapter(int minValue, int maxValue,LunarManager lunarManger) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.lunarManger = lunarManger;
    }
    
    @Override
    public String getItem(int index) {
    	lunarManger.setLunarDay(index+1);
    	return lunarManger.getSLunarDayString();
    }
 
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
    
    public int getMaximumLength() {
        return 4;
    }
}
