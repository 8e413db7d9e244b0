/* Stand-in for the PullToNextLayout library's adapter (not served by any registry): the fragments to page through. */
package com.mingle.pulltonextlayout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class PullToNextAdapter {
	final FragmentManager fragmentManager;
	final List<Fragment> fragments;

	public PullToNextAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
	}

	public void addItem(Fragment fragment) {
		fragments.add(fragment);
	}
}
