package com.evmerio.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evmerio.app.AddContactActivity;
import com.evmerio.app.EaseGroupsActivity;
import com.evmerio.app.MainActivity;
import com.evmerio.app.MygroupActivity;
import com.evmerio.app.NewFriendsMsgActivity;
import com.evmerio.app.R;
import com.evmerio.app.User;

/**
 * Side menu of MainActivity. Home and people nearby switch the centre fragment; the other entries
 * open their screens (each one checks the login itself). Every entry closes the menu.
 */
public class LeftFragment extends Fragment implements View.OnClickListener {
	private static final int[] ITEMS = { R.id.menu_home, R.id.menu_near, R.id.menu_user,
			R.id.menu_addcontact, R.id.menu_groups, R.id.menu_newfriends, R.id.menu_mygroup };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_menu, container, false);
		for (int id : ITEMS) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		MainActivity main = (MainActivity) getActivity();
		MainActivity.mSlidingMenu.showCenterView();
		Intent intent = null;
		switch (v.getId()) {
		case R.id.menu_home:
			main.setMainFragment();
			break;
		case R.id.menu_near:
			main.setNearFragment();
			break;
		case R.id.menu_user:
			// User reads its first page from "type": 0 is the message tab.
			intent = new Intent(main, User.class);
			intent.putExtra("type", 0);
			break;
		case R.id.menu_addcontact:
			intent = new Intent(main, AddContactActivity.class);
			break;
		case R.id.menu_groups:
			intent = new Intent(main, EaseGroupsActivity.class);
			break;
		case R.id.menu_newfriends:
			intent = new Intent(main, NewFriendsMsgActivity.class);
			break;
		case R.id.menu_mygroup:
			intent = new Intent(main, MygroupActivity.class);
			break;
		}
		if (intent != null)
			startActivity(intent);
	}
}
