/*
 * Hosts a preference screen: the activity puts a PrefsFragement into its content area, and the
 * fragment loads its items from a resource and looks up several of them by key. Tapping the item
 * titled "退出登录" calls ExecSql's delUser and opens TuhuaActivity, then leaves the rest of the tap
 * to default handling.
 */
package com.evmerio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.evmerio.DBHelper.ExecSql;

public class MySttrings extends Activity
{
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		PrefsFragement fragment = new PrefsFragement();
		// Replaces the whole content area, so no layout of its own is needed; it runs on every
		// onCreate, recreation included, since savedInstanceState is not checked.
		getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@SuppressLint("NewApi")
	public static class PrefsFragement extends PreferenceFragment
	{
		private static String TAG = "HelloPreference";
		private CheckBoxPreference checkbox_msg;
		private CheckBoxPreference mapply_internetPreference;
		private ListPreference depart_valuePreference;
		private EditTextPreference number_editPreference;
		private Preference mwifi_settingPreference;

		private String oldDeptId;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// 从xml中加载喜好设置资源
			addPreferencesFromResource(R.drawable.preference);

			// 得到相应enabler
			checkbox_msg = (CheckBoxPreference) findPreference("checkbox_msg");
			// Each key must exist in the XML with the matching type: a missing key gives null, and
			// a different preference class makes the cast throw ClassCastException.
			mapply_internetPreference = (CheckBoxPreference) findPreference("apply_internet");
			depart_valuePreference = (ListPreference) findPreference("depart_value");
			number_editPreference = (EditTextPreference) findPreference("number_edit");

			mwifi_settingPreference = findPreference("wifi_setting");

		}

		@Override
		public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
		{
			 
			// Matching is on the displayed title, not the key, so changing that title in the XML
			// stops the logout branch from running.
			if (preference.getTitle().equals("退出登录"))
			{
				 // 清除登录信息
				ExecSql.getExecSql(preference.getContext()).delUser();
				// This screen is not finished here, so it stays beneath TuhuaActivity.
				Intent intent = new Intent(preference.getContext(),TuhuaActivity.class);
				startActivity(intent);
			}
			// The super call runs for every tap, the logout one included, so default handling such
			// as opening nested screens still happens.
			return super.onPreferenceTreeClick(preferenceScreen, preference);
		}
	}
}
