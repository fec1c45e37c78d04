package com.evmerio.Widgets;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText to at most maxLen characters: whatever an edit adds beyond that is cut off,
 * and the cursor stays where the cut was made.
 */
public class MaxLengthWatcher implements TextWatcher {
	private int maxLen;
	private EditText editText;
	private int start, count;

	public MaxLengthWatcher(int maxLen, EditText editText) {
		this.maxLen = maxLen;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		this.start = start;
		this.count = count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() <= maxLen)
			return;
		int end = Math.min(start + count, s.length());
		int from = Math.max(start, end - (s.length() - maxLen));
		s.delete(from, end);
		if (s.length() > maxLen)
			s.delete(maxLen, s.length());
		editText.setSelection(Math.min(from, s.length()));
	}
}
