/*
 * Lets the user pick a time of day on two wheels and returns it to the calling activity as a
 * zero-padded "HH:mm" string. The hour wheel holds 0–23 and the minute wheel 0–59. onCreate fills
 * each wheel through its own NumberAdapter, attaches one shared selection listener, then moves
 * both wheels to the current clock time. Each selection event calls formatData, which rebuilds
 * timetext from the two wheel positions and shows it. btn_Click either returns timetext under the
 * "gettime" extra and finishes, or moves the wheels back to the current time.
 */
package com.evmerio.app;

import android.app.Activity;
import android.content.Context;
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class WheelViewTimeActivity extends Activity {
    WheelView mWheelHour = null;
    WheelView mWheelMinute = null;
    TextView mTextView = null;
    View mDecorView = null;

    boolean mStart = false;

    ArrayList<Integer> harray;
    ArrayList<Integer> marray;

    String timetext;
    NumberFormat formatter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wheel_time);
        // Pads to at least two digits without grouping separators, so 7 becomes "07" and 0 becomes
        // "00".
        formatter = NumberFormat.getNumberInstance();
        formatter.setMinimumIntegerDigits(2);
        formatter.setGroupingUsed(false);
        harray = new ArrayList<Integer>();
        marray = new ArrayList<Integer>();

        // Index i holds value i in both lists, so a selected position can be used directly as the
        // hour or minute.
        for (int i = 0; i < 24; i++) {
            harray.add(i);
        }
        for(int i =0;i<60;i++){

            marray.add(i);
        }
        mTextView = (TextView)this.findViewById(R.id.sel_date);
        mWheelHour = (WheelView)this.findViewById(R.id.wheel_hour);
        mWheelMinute = (WheelView)this.findViewById(R.id.wheel_minute);

        mWheelHour.setScrollCycle(true);
        mWheelMinute.setScrollCycle(true);

        NumberAdapter hadapter = new NumberAdapter();
        hadapter.setData(harray);
        NumberAdapter madapter = new NumberAdapter();
        madapter.setData(marray);
        mWheelHour.setAdapter(hadapter);
        mWheelMinute.setAdapter(madapter);
        mWheelHour.setOnItemSelectedListener(mListener);
        mWheelMinute.setOnItemSelectedListener(mListener);
        // Runs once before the wheels are moved, so timetext and the label hold a value even
        // before any selection event arrives.
        formatData();

        Calendar calendar = Calendar.getInstance();
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        // Calendar values are used as positions, which works only because position equals value;
        // for example, 14:05 selects hour position 14 and minute position 5.
        mWheelHour.setSelection(h, true);
        mWheelMinute.setSelection(m, true);


        mDecorView = getWindow().getDecorView();
    }

    /**
     * One listener serves both wheels; it ignores which wheel changed and recomputes the whole
     * string from both positions.
     */
    private TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(TosAdapterView<?> parent, View view,
                                   int position, long id) {

            formatData();
        }

        @Override
        public void onNothingSelected(TosAdapterView<?> parent) {

        }
    };
    /**
     * btn_OK returns timetext with RESULT_OK and closes this screen. btn_now reselects the current
     * hour and minute from a fresh Calendar.
     */
    public  void btn_Click(View v){
        switch (v.getId()){
            case R.id.btn_OK:
                Intent intent=new Intent();
                intent.putExtra("gettime",timetext);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.btn_now:
                Calendar calendar = Calendar.getInstance();
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);
                mWheelHour.setSelection(h, true);
                mWheelMinute.setSelection(m, true);
                break;

        }
    }
    private void formatData() {
        int hour = mWheelHour.getSelectedItemPosition();
        int minute = mWheelMinute.getSelectedItemPosition();
        // Uses positions rather than item values; for example, hour position 9 and minute position
        // 3 give "09:03".
        timetext=formatter.format(hour) + ":" + formatter.format(minute);
        mTextView.setText(timetext);
    }


    /**
     * Shows each Integer in mData as a centered, black, 25dp TextView of fixed size; getItem and
     * getItemId return placeholders, so callers must not rely on them.
     */
    private class NumberAdapter extends BaseAdapter {

        int mHeight = 60;

        ArrayList<Integer> mData = null;

        int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;

        public NumberAdapter() {

            // The default height of 60 is treated as dp and converted to pixels once; at density
            // 2.0 it becomes 120 px.
            mHeight = (int) dpToPixel(WheelViewTimeActivity.this, mHeight);
        }

        @Override
        public int getCount() {

            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Width is taken as given (pixels or a LayoutParams constant), but height is converted
         * from dp; only views created after this call use the new size.
         */
        public void setItemSize(int w, int h) {

            mWidth = w;
            mHeight = (int) dpToPixel(WheelViewTimeActivity.this, h);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView txtView = null;

            // A view is created and styled only when none is offered for reuse; a recycled view
            // keeps its earlier style and only gets new text.
            if (convertView == null) {
                convertView = new TextView(WheelViewTimeActivity.this);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                txtView = (TextView) convertView;
                txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
                txtView.setTextColor(Color.BLACK);
                txtView.setGravity(Gravity.CENTER);
            }
             String text=String.valueOf(mData.get(position));
            // Adds a leading zero to single-digit values, for example 5 becomes "05", matching
            // formatData's output.
            if(text.length()==1){
                text="0"+text;
            }
            // On the recycled path txtView is still null, so it is recovered by casting
            // convertView.
            txtView = txtView == null ? (TextView) convertView : txtView;
            txtView.setText(text);
            return convertView;
        }

        public void setData(ArrayList<Integer> d) {

            mData = d;
            notifyDataSetChanged();
        }
    }

    /**
     * Multiplies the input by the display density, so the input is in dp and the result is in
     * pixels; 25 at density 1.5 gives 37.5.
     */
    public static float dpToPixel(Context context, float pixelValue) {

        final float scale = context.getResources().getDisplayMetrics().density;

        return pixelValue * scale;

    }
}
