/*
 * Lets the user edit the text passed in the "content" extra. Saving returns the trimmed text and
 * the textview_type extra (default 1) with result code 1026, while back closes without setting a
 * result.
 */
package cn.bridera.album.printing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.bridera.album.R;

public class TimesMouldTextActivity extends Activity {
	private String content;
	private int textview_type;
	private EditText add_update_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_times_mould_text);

		Intent intent = getIntent();
		content = intent.getStringExtra("content");
		textview_type = intent.getIntExtra("textview_type", 1);
		add_update_tv = (EditText) findViewById(R.id.add_update_tv);
		add_update_tv.setText(content);
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.save:
			content = add_update_tv.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("content", content);
			intent.putExtra("textview_type", textview_type);
			// textview_type is returned unchanged beside the edited text.
			this.setResult(1026, intent);
			this.finish();
			break;
		default:
			break;
		}

	}

}
