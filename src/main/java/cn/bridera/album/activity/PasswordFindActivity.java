/*
 * Shows the recovery question kept in the "setting" preferences. When the typed answer matches the
 * stored answer, it returns RESULT_OK with find=true to the caller and closes. A wrong answer only
 * shows a toast. With no stored question, onCreate disables the confirm button, so click never
 * checks an answer.
 */
package cn.bridera.album.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bridera.album.R;
import cn.bridera.album.util.Utils;

/**
 * 找回密码：显示密码设置时留下的密保问题（setting 的 question），答案与 answer 相同时
 * 返回 find=true（验证页据此直接放行，请求码 1110），答错只提示。
 */
public class PasswordFindActivity extends BaseActivity {

	private SharedPreferences setting;
	private EditText mAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_find);
		setting = getSharedPreferences("setting", Context.MODE_PRIVATE);
		mAnswer = (EditText) findViewById(R.id.find_answer);
		String question = setting.getString("question", "");
		TextView questionView = (TextView) findViewById(R.id.find_question);
		if (TextUtils.isEmpty(question)) {
			questionView.setText(R.string.password_find_no_question);
			findViewById(R.id.find_confirm).setEnabled(false);
		} else {
			questionView.setText(question);
		}
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.find_confirm:
			String answer = setting.getString("answer", "").trim();
			// Both sides are trimmed, and the length check stops an empty stored answer from
			// matching an empty input; stored "blue" matches typed " blue ", but stored "" matches
			// nothing.
			if (answer.length() > 0 && answer.equals(mAnswer.getText().toString().trim())) {
				Intent data = new Intent();
				data.putExtra("find", true);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Utils.toast(this, R.string.password_find_wrong);
			}
			break;
		default:
			break;
		}
	}
}
