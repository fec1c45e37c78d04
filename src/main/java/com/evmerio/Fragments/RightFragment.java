package com.evmerio.Fragments;

import android.support.v4.app.Fragment;

/**
 * Right-hand side menu of MainActivity: placed into right_frame but never shown, so it has no
 * content.
 */
public class RightFragment extends Fragment {
}
