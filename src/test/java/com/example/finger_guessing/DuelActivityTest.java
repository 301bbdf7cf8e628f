/*
 * Drives the local two-player duel screen under Robolectric the way players reach and use it: it
 * is opened from the menu's first row, each side picks by clicking its red or blue fist buttons,
 * and a round moves on by clicking the panel around the fist images. Results are checked through
 * the drawable resource id each fist image was created from, the latest toast text and the sounds
 * recorded by the SoundPool shadow. The arrays and the helpers shown and tapDuelPanel are static
 * because the Bluetooth duel test reuses them.
 */
package com.example.finger_guessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DuelActivityTest {
	/**
	 * Both arrays run stone, scissor, cloth, and eachPairOfPicksGivesItsResult indexes its result
	 * table by these positions, so the order has to match the table's rows and columns.
	 */
	static final int[] RED_BUTTONS = { R.id.fistRedStone, R.id.fistRedScissor, R.id.fistRedCloth };
	static final int[] BLUE_BUTTONS = { R.id.fistBlueStone, R.id.fistBlueScissor, R.id.fistBlueCloth };

	/**
	 * Compares resource ids rather than Drawable objects, reading the id back from the drawable's
	 * shadow; a view id that is not an ImageView fails with a cast exception.
	 */
	static int shown(Activity activity, int imageViewId) {
		return shadowOf(((ImageView) activity.findViewById(imageViewId)).getDrawable())
				.getCreatedFromResId();
	}

	/**
	 * Reaches the clickable panel as the parent of the red fist image, so it depends on fistRed
	 * sitting directly inside that panel in the layout.
	 */
	static void tapDuelPanel(Activity activity) {
		((View) activity.findViewById(R.id.fistRed).getParent()).performClick();
	}

	static void assertButtonsEnabled(Activity activity, int[] buttons, boolean enabled) {
		for (int id : buttons)
			assertEquals(enabled, activity.findViewById(id).isEnabled());
	}

	/**
	 * Builds the duel from the intent the menu actually started after clicking row 0, so a change
	 * to the menu's row order or intent fails here rather than going unnoticed.
	 */
	private DuelActivity openFromMenu() {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(0);
		return Robolectric.buildActivity(DuelActivity.class, shadowOf(menu).getNextStartedActivity())
				.setup().get();
	}

	@Test
	public void aRoundAsThePlayersPlayIt() {
		DuelActivity duel = openFromMenu();
		// Once both sides have picked, each shows its choose image instead of the pick, and all
		// six fist buttons are disabled.
		duel.findViewById(R.id.fistRedStone).performClick();
		duel.findViewById(R.id.fistBlueScissor).performClick();
		assertEquals(R.drawable.choose_red, shown(duel, R.id.fistRed));
		assertEquals(R.drawable.choose_blue, shown(duel, R.id.fistBlue));
		assertButtonsEnabled(duel, RED_BUTTONS, false);
		assertButtonsEnabled(duel, BLUE_BUTTONS, false);

		// The first tap reveals the picks, red drawn downward and blue upward; stone beats
		// scissor, so red wins, which also plays the cheer sound.
		tapDuelPanel(duel);
		assertEquals(R.drawable.stone_downward, shown(duel, R.id.fistRed));
		assertEquals(R.drawable.scissor_upward, shown(duel, R.id.fistBlue));
		assertEquals(duel.getString(R.string.result_red_win), ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivityTest.sounds(duel).wasResourcePlayed(R.raw.cheer));

		// A second tap clears the round back to the ready images and enables all buttons again.
		tapDuelPanel(duel);
		assertEquals(R.drawable.ready_red, shown(duel, R.id.fistRed));
		assertEquals(R.drawable.ready_blue, shown(duel, R.id.fistBlue));
		assertButtonsEnabled(duel, RED_BUTTONS, true);
		assertButtonsEnabled(duel, BLUE_BUTTONS, true);

		// Back from the duel starts the menu activity and finishes this one.
		duel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(),
				shadowOf(duel).getNextStartedActivity().getComponent().getClassName());
		assertTrue(duel.isFinishing());
	}

	/**
	 * Example from the table: red scissor (row 1) against blue cloth (column 2) is a red win.
	 */
	@Test
	public void eachPairOfPicksGivesItsResult() {
		// Rows: red stone, scissor, cloth; columns: blue stone, scissor, cloth.
		int[][] results = {
				{ R.string.result_tie, R.string.result_red_win, R.string.result_blue_win },
				{ R.string.result_blue_win, R.string.result_tie, R.string.result_red_win },
				{ R.string.result_red_win, R.string.result_blue_win, R.string.result_tie } };
		DuelActivity duel = openFromMenu();
		// Covers all nine pairs; the second tap at the end of each pass resets the round, without
		// which the next picks would hit disabled buttons.
		for (int red = 0; red < 3; red++)
			for (int blue = 0; blue < 3; blue++) {
				duel.findViewById(RED_BUTTONS[red]).performClick();
				duel.findViewById(BLUE_BUTTONS[blue]).performClick();
				tapDuelPanel(duel);
				// The message names the pair under test, so a failure shows which combination
				// broke.
				assertEquals("red " + red + ", blue " + blue, duel.getString(results[red][blue]),
						ShadowToast.getTextOfLatestToast());
				tapDuelPanel(duel);
			}
	}

	@Test
	public void aTapBeforeBothHavePickedDoesNothing() {
		// With only red picked, a tap changes nothing: red still shows its choose image, blue
		// stays ready with its buttons enabled, and no toast is raised.
		DuelActivity duel = openFromMenu();
		duel.findViewById(R.id.fistRedCloth).performClick();
		tapDuelPanel(duel);
		assertEquals(R.drawable.choose_red, shown(duel, R.id.fistRed));
		assertEquals(R.drawable.ready_blue, shown(duel, R.id.fistBlue));
		assertButtonsEnabled(duel, BLUE_BUTTONS, true);
		assertNull(ShadowToast.getLatestToast());
	}
}
