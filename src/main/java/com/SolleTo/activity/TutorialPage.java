package com.SolleTo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.SolleTo.ui.TutorialFragmentAdapter;
import com.taltalia.app.android.R;

/**
 * Pages through the three tutorial pages; page 3's start button ends it. Once shown, the editor
 * does not open it by itself again (MyPreferences' HaveShownPrefs).
 */
public class TutorialPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial_page);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TutorialFragmentAdapter(getSupportFragmentManager()));
		getSharedPreferences("MyPreferences", MODE_PRIVATE).edit()
				.putBoolean("HaveShownPrefs", true).apply();
	}
}
