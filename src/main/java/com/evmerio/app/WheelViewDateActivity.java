/*
 * Three wheels pick a year, a month and a day, and every selection change recomputes the date text
 * that OK returns. formatData is the one place that fits the day wheel to the chosen month,
 * shrinking or growing its adapter, and builds the yyyy-MM-dd string. showToday and the shared
 * wheel listener both call it.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evmerio.Widgets.TosAdapterView;
import com.evmerio.Widgets.TosGallery;
import com.evmerio.Widgets.WheelView;

import java.util.Calendar;

/**
 * 年月日滚轮，确定后返回 "getdate"（yyyy-MM-dd），与 WheelViewTimeActivity 配套。
 */
public class WheelViewDateActivity extends Activity {
	/**
	 * Covers the years 1990 through 2050; position p stands for 1990 + p.
	 */
	private static final int YEAR_FROM = 1990, YEAR_COUNT = 61;
	private WheelView mWheelYear, mWheelMonth, mWheelDay;
	private NumberAdapter dayAdapter;
	private TextView mTextView;
	private String datetext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wheel_date);
		mTextView = (TextView) findViewById(R.id.sel_date);
		mWheelYear = (WheelView) findViewById(R.id.wheel_year);
		mWheelMonth = (WheelView) findViewById(R.id.wheel_month);
		mWheelDay = (WheelView) findViewById(R.id.wheel_day);
		// The month and day wheels wrap around when scrolled; the year wheel does not.
		mWheelMonth.setScrollCycle(true);
		mWheelDay.setScrollCycle(true);
		mWheelYear.setAdapter(new NumberAdapter(YEAR_FROM, YEAR_COUNT));
		mWheelMonth.setAdapter(new NumberAdapter(1, 12));
		dayAdapter = new NumberAdapter(1, 31);
		mWheelDay.setAdapter(dayAdapter);
		mWheelYear.setOnItemSelectedListener(mListener);
		mWheelMonth.setOnItemSelectedListener(mListener);
		mWheelDay.setOnItemSelectedListener(mListener);
		showToday();
	}

	private void showToday() {
		Calendar calendar = Calendar.getInstance();
		mWheelYear.setSelection(calendar.get(Calendar.YEAR) - YEAR_FROM, true);
		// Calendar.MONTH is zero-based, which matches the month adapter, where position 0 shows
		// 01.
		mWheelMonth.setSelection(calendar.get(Calendar.MONTH), true);
		// A day's position is one less than the day, so the 15th is position 14.
		mWheelDay.setSelection(calendar.get(Calendar.DAY_OF_MONTH) - 1, true);
		formatData();
	}

	private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			formatData();
		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
		}
	};

	public void btn_Click(View v) {
		switch (v.getId()) {
		case R.id.btn_OK:
			Intent intent = new Intent();
			intent.putExtra("getdate", datetext);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_now:
			showToday();
			break;
		}
	}

	/** 按所选年月调整天数（闰年二月 29 天），再生成日期文字。 */
	private void formatData() {
		int year = YEAR_FROM + mWheelYear.getSelectedItemPosition();
		int month = mWheelMonth.getSelectedItemPosition();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// The calendar is set to day 1 so the month cannot roll over. February 2024 gives 29 days
		// and February 2023 gives 28.
		int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (dayAdapter.getCount() != days) {
			// getCount returns count, so changing count and notifying resizes the wheel without
			// building a new adapter.
			dayAdapter.count = days;
			dayAdapter.notifyDataSetChanged();
			// Moving from the 31st into a 30-day month selects position 29, which is the 30th.
			if (mWheelDay.getSelectedItemPosition() >= days) {
				mWheelDay.setSelection(days - 1, true);
			}
		}
		// min caps the day at the month's last day even if the reported position is still past it;
		// a position of 30 in April yields day 30.
		int day = Math.min(mWheelDay.getSelectedItemPosition(), days - 1) + 1;
		// For example, year 2024 with month position 1 and day position 8 gives "2024-02-09".
		datetext = String.format("%04d-%02d-%02d", year, month + 1, day);
		mTextView.setText(datetext);
	}

	private class NumberAdapter extends BaseAdapter {
		int from, count;
		/**
		 * A row height of 50 dp, converted to pixels for the display's density.
		 */
		int mHeight = (int) (50 * getResources().getDisplayMetrics().density);

		NumberAdapter(int from, int count) {
			this.from = from;
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return from + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtView = (TextView) convertView;
			if (txtView == null) {
				txtView = new TextView(WheelViewDateActivity.this);
				txtView.setLayoutParams(new TosGallery.LayoutParams(-1, mHeight));
				txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
				txtView.setTextColor(Color.BLACK);
				txtView.setGravity(Gravity.CENTER);
			}
			// Two-digit padding turns 5 into "05"; four-digit years are not changed.
			txtView.setText(String.format("%02d", from + position));
			return txtView;
		}
	}
}
