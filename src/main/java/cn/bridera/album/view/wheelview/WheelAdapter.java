package cn.bridera.album.view.wheelview;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    
    String getItem(int index);
    
    int getItemsCount();
   
    int getMaximumLength();
}
