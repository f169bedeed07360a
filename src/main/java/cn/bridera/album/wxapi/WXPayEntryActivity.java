package cn.bridera.album.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    
	private IWXAPI api;
	
	private SharedPreferences setting;
	private SharedPreferences.Editor editor;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setting = getSharedPreferences("setting",MODE_PRIVATE);
        editor = setting.edit();
        api = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		
		Log.e("msgs", "onPayFinish, errCode = " + resp.errCode);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 支付成功
	        if (resp.errCode == 0) {  
	           editor.putBoolean("ispayed", true);
	           editor.commit();
	           finish();
	          } else if (resp.errCode == -1) {
	        	  Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
	        	  finish();
	          } else {
	        	  Toast.makeText(this, "支付取消", Toast.LENGTH_LONG).show();
	        	  finish();
	     }
	}	     
	}
}
