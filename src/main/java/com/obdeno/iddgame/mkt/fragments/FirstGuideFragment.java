/*
 * Shows one static guide page: it inflates its layout without a parent view, and both animation
 * hooks required by the guide base fragment do nothing.
 */
package com.obdeno.iddgame.mkt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdeno.iddgame.mkt.R;

public class FirstGuideFragment extends GuideBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_first_guide, null);
	}

	@Override
	public void startAnimation() {

	}

	@Override
	public void stopAnimation() {

	}

}
