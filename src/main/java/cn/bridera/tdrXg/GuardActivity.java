package cn.bridera.tdrXg;

import android.app.Activity;
import android.os.Bundle;

public class GuardActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeGuard.start(this, null, 1);
    }

    public void onBackPressed() {
        NativeGuard.start(this, null, 2);
    }
}
