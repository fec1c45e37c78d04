/*
 * Search entry screen where the right-hand button's label also serves as its mode. The text
 * watcher sets the label to "搜索" while the box holds text and to "取消" when it is empty. Pressing
 * the button then either opens SearchList with the keyword or closes the screen, and the 'x'
 * empties the box.
 */
package com.evmerio.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

//搜索页面
public class SearchActivity extends BaseActivity {
	private TextView tv_search_button, tv_search_cancel_press;
	private EditText et_search_prompt_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.search_layout);

		tv_search_button = (TextView) findViewById(R.id.tv_search_button);// 取消/搜索显示。
		tv_search_cancel_press = (TextView) findViewById(R.id.tv_search_cancel_press);// 搜索框中的'x'
		et_search_prompt_text = (EditText) findViewById(R.id.et_search_prompt_text);// 搜索输入框

		// et_search_prompt_text的点击事件
		et_search_prompt_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the box shows the button even before anything is typed.
				tv_search_button.setVisibility(View.VISIBLE);
			}
		});

		// et_search_prompt_text的内容改变监听
		et_search_prompt_text.addTextChangedListener(textWatcher);

		// tv_search_button的点击事件
		tv_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on the label the watcher or the 'x' last set, so the same view either
				// searches or cancels.
				if (tv_search_button.getText().equals("搜索")) {
					intent = new Intent(context, SearchList.class);
					Bundle bundle = new Bundle();
					// The keyword is passed untrimmed, and SearchList reads it under "keyword".
					bundle.putString("keyword", et_search_prompt_text.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});

		// tv_search_cancel_press的点击事件
		tv_search_cancel_press.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text also fires the watcher, which hides the 'x'.
				et_search_prompt_text.setText("");
				tv_search_button.setText("取消");
			}
		});

	}

	// EditText的内容监听事件
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The text left, not the characters just typed: a deletion may leave a keyword.
			if (s.length() >= 1) {
				tv_search_button.setVisibility(View.VISIBLE);
				tv_search_cancel_press.setVisibility(View.VISIBLE);
				tv_search_button.setText("搜索");
			} else {
				// The button stays visible, now as cancel.
				tv_search_cancel_press.setVisibility(View.GONE);
				tv_search_button.setText("取消");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
