package com.galnovex.approval;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

/**
 * Fragment的基类
 */
@SuppressLint("NewApi")
public class MyFragment extends Fragment {
	
}
