package cn.bridera.album.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有页面的基类: 支持包的FragmentActivity (子类用getSupportFragmentManager()).
 */
public class BaseActivity extends FragmentActivity {

}
