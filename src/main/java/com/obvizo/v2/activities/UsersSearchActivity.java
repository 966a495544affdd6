/*
 * Hosts a users search fragment for the section passed as "sectionId" in a single container, and
 * plays a swipe animation when leaving with back.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvizo.v2.fragments.users.UsersSearchFragment;
import com.sophiasoftdev.chapelledesvainqueurs.R;

public class UsersSearchActivity extends FragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		

        FragmentManager fm = getSupportFragmentManager();
        Fragment search = fm.findFragmentById(R.id.container);

        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only when the container is empty.
        if (search == null) 
        {
            fm.beginTransaction().add(R.id.container, UsersSearchFragment.newInstance(getIntent().getStringExtra("sectionId"))).commit();
        }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

}
