/*
 * Checks that the menu's second row opens the team screen with its layout set as the single child
 * of the content view, and that back from it starts the menu and finishes the team screen.
 */
package com.example.finger_guessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {
	@Test
	public void opensFromTheMenuAndBackReturnsToIt() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(1);
		Intent intent = shadowOf(menu).getNextStartedActivity();
		TeamActivity team = Robolectric.buildActivity(TeamActivity.class, intent).setup().get();
		// One child under the content view shows that onCreate set a layout.
		assertEquals(1, ((ViewGroup) team.findViewById(android.R.id.content)).getChildCount());

		// The back key sends the user to the menu and finishes the team screen.
		team.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(),
				shadowOf(team).getNextStartedActivity().getComponent().getClassName());
		assertTrue(team.isFinishing());
	}
}
