/*
 * Tests the menu under Robolectric: each of its three rows shows its icon and, when clicked,
 * starts its game mode, finishes the menu and plays the bubble sound; tapping the welcome face
 * also plays the bubble. sounds reads the activity's psp field and then that object's soundPool by
 * reflection, and is shared with the duel test.
 */
package com.example.finger_guessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The SoundPool behind an activity's PlaySoundPool psp.
	 */
	static ShadowSoundPool sounds(Activity activity) {
		Object psp = ReflectionHelpers.getField(activity, "psp");
		return shadowOf((SoundPool) ReflectionHelpers.getField(psp, "soundPool"));
	}

	@Test
	public void eachRowShowsItsIconAndOpensItsMode() {
		// Both arrays are indexed by row position, so they must follow the menu's row order.
		Class<?>[] modes = { DuelActivity.class, TeamActivity.class, DuelBluetoothActivity.class };
		int[] icons = { R.drawable.duel, R.drawable.team, R.drawable.duel_bluetooth };
		for (int i = 0; i < modes.length; i++) {
			// A fresh menu is built on each pass because clicking a row finishes the previous one.
			MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = menu.getListView();
			// populateItems lays out the list's child views so getChildAt can reach a row's icon.
			shadowOf(list).populateItems();
			ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.icon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());

			shadowOf(list).performItemClick(i);
			assertEquals(modes[i].getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertTrue(menu.isFinishing());
			assertTrue(sounds(menu).wasResourcePlayed(R.raw.bubble));
		}
	}

	@Test
	public void faceTapPlaysTheBubble() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		menu.findViewById(R.id.face_welcome).performClick();
		assertTrue(sounds(menu).wasResourcePlayed(R.raw.bubble));
	}
}
