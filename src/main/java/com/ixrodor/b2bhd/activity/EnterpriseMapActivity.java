/*
 * Shows the enterprise location fragment as the whole screen content.
 */
package com.ixrodor.b2bhd.activity;

import android.os.Bundle;

import com.ixrodor.b2bhd.base.BaseActivity;
import com.ixrodor.b2bhd.fragment.EnterpriseLocationFragment;

/**
 * 企业地图
 */
public class EnterpriseMapActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the earlier fragment, so adding one here
		// again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EnterpriseLocationFragment()).commit();
		}
	}
}
