/*
 * Runs a rock-paper-scissors round for two players sharing one screen, red and blue. Each side
 * taps one of its three image buttons, which locks that side and shows a "choose" image instead of
 * the pick. Once both sides have picked, the state turns READY. A tap on the duel panel then
 * scores the round, shows both fists, toasts the result and plays a cheer, and the next tap resets
 * for a new round. The fields choiceOfRed, choiceOfBlue, result and currentState carry the round
 * between these callbacks, and reset must run before any of them.
 */
package com.example.finger_guessing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class DuelActivity extends Activity {
	enum Fist {
		STONE, SCISSOR, CLOTH, NONE
	}

	enum DuelResult {
		RED_WIN, BLUE_WIN, TIE, NOTYET
	}

	/**
	 * NEW until both sides have picked, READY while the panel can be tapped to score, OVER while
	 * the result is shown; a panel tap in NEW does nothing.
	 */
	enum DuelState {
		NEW, READY, OVER
	}

	private ImageView fistRed, fistBlue;
	private ArrayList<ImageButton> redButtons, blueButtons;

	private Fist choiceOfRed, choiceOfBlue;
	private DuelResult result;
	private DuelState currentState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duel);
		// The buttons must be found before reset, which enables them.
		collectButtons();
		fistRed = (ImageView) findViewById(R.id.fistRed);
		fistBlue = (ImageView) findViewById(R.id.fistBlue);
		initAudio();
		// reset also uses fistRed and fistBlue, so it runs after they are found.
		reset();
	}

	// audio
	private PlaySoundPool psp;
	/**
	 * Keys under which the two sounds are loaded and later played.
	 */
	private final int READY = 1, CHEER = 2;

	private void initAudio() {
		psp = new PlaySoundPool(this);
		psp.loadSfx(R.raw.ready, READY);
		psp.loadSfx(R.raw.cheer, CHEER);
	}

	private void collectButtons() {
		redButtons = new ArrayList<ImageButton>();
		redButtons.add((ImageButton) findViewById(R.id.fistRedCloth));
		redButtons.add((ImageButton) findViewById(R.id.fistRedScissor));
		redButtons.add((ImageButton) findViewById(R.id.fistRedStone));

		blueButtons = new ArrayList<ImageButton>();
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueCloth));
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueStone));
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueScissor));
	}

	public void reset() {
		enableImageButtons(redButtons);
		enableImageButtons(blueButtons);
		choiceOfRed = Fist.NONE;
		choiceOfBlue = Fist.NONE;
		currentState = DuelState.NEW;
		result = DuelResult.NOTYET;
		fistRed.setImageResource(R.drawable.ready_red);
		fistBlue.setImageResource(R.drawable.ready_blue);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_duel, menu);
		return true;
	}

	// for back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first event of a press counts, so holding Back does not start the menu more
		// than once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(DuelActivity.this, MainActivity.class);
			startActivity(intent);
			// finish closes this screen so it is not left under the menu.
			finish();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private void updateDuelState() {
		if (choiceOfRed != Fist.NONE && choiceOfBlue != Fist.NONE)
			currentState = DuelState.READY;
		if (result != DuelResult.NOTYET)
			currentState = DuelState.OVER;
	}

	// START: Button callback
	public void onRedClick(View theButton) {
		// Disabling at once means a side cannot change its pick until reset enables the buttons
		// again.
		disableImageButtons(redButtons);
		fistRed.setImageResource(R.drawable.choose_red);
		switch (theButton.getId()) {
		case R.id.fistRedCloth:
			choiceOfRed = Fist.CLOTH;
			break;
		case R.id.fistRedStone:
			choiceOfRed = Fist.STONE;
			break;
		case R.id.fistRedScissor:
			choiceOfRed = Fist.SCISSOR;
			break;
		}
		updateDuelState();
		psp.play(READY, 0);
	}

	public void onBlueClick(View theButton) {
		disableImageButtons(blueButtons);
		fistBlue.setImageResource(R.drawable.choose_blue);
		switch (theButton.getId()) {
		case R.id.fistBlueScissor:
			choiceOfBlue = Fist.SCISSOR;
			break;
		case R.id.fistBlueStone:
			choiceOfBlue = Fist.STONE;
			break;
		case R.id.fistBlueCloth:
			choiceOfBlue = Fist.CLOTH;
			break;
		}
		updateDuelState();
		psp.play(READY, 0);
	}

	/**
	 * Ties are handled first, so each case below only has to tell a red win from a blue win: red
	 * STONE against blue CLOTH finds blue is not SCISSOR and gives BLUE_WIN. NONE never reaches
	 * here, because duel runs only in READY, when both sides have picked.
	 */
	private void duel() {
		if (choiceOfRed == choiceOfBlue)
			result = DuelResult.TIE;
		else
			switch (choiceOfRed) {
			case STONE:
				result = (choiceOfBlue == Fist.SCISSOR) ? DuelResult.RED_WIN
						: DuelResult.BLUE_WIN;
				break;
			case SCISSOR:
				result = (choiceOfBlue == Fist.CLOTH) ? DuelResult.RED_WIN
						: DuelResult.BLUE_WIN;
				break;
			case CLOTH:
				result = (choiceOfBlue == Fist.STONE) ? DuelResult.RED_WIN
						: DuelResult.BLUE_WIN;
				break;
			}
	}

	private void declareResult() {
		int idOfResultStr = 0;
		switch (result) {
		case RED_WIN:
			idOfResultStr = R.string.result_red_win;
			break;
		case BLUE_WIN:
			idOfResultStr = R.string.result_blue_win;
			break;
		case TIE:
			idOfResultStr = R.string.result_tie;
			break;
		}

		showFistChoices();
		Toast.makeText(getApplicationContext(), idOfResultStr, Toast.LENGTH_LONG).show();
	}

	/**
	 * Red's fists use the downward images and blue's the upward ones.
	 */
	private void showFistChoices() {
		int idOfImageRedFist = 0, idOfImageBlueFist = 0;

		switch (choiceOfRed) {
		case STONE:
			idOfImageRedFist = R.drawable.stone_downward;
			break;
		case SCISSOR:
			idOfImageRedFist = R.drawable.scissor_downward;
			break;
		case CLOTH:
			idOfImageRedFist = R.drawable.cloth_downward;
			break;
		}
		switch (choiceOfBlue) {
		case STONE:
			idOfImageBlueFist = R.drawable.stone_upward;
			break;
		case SCISSOR:
			idOfImageBlueFist = R.drawable.scissor_upward;
			break;
		case CLOTH:
			idOfImageBlueFist = R.drawable.cloth_upward;
			break;
		}
		fistRed.setImageResource(idOfImageRedFist);
		fistBlue.setImageResource(idOfImageBlueFist);
	}

	public void onDuelPanelClick(View theLayout) {
		switch (currentState) {
		case READY:
			duel();
			// OVER is set here because result has just changed; the next panel tap then goes to
			// reset.
			currentState = DuelState.OVER;
			declareResult();
			psp.play(CHEER, 0);
			break;
		case OVER:
			reset();
			break;
		}

	}

	// END: Button callback

	private void disableImageButtons(ArrayList<ImageButton> imgButtons) {
		for (int i = 0; i < imgButtons.size(); i++)
			imgButtons.get(i).setEnabled(false);
	}

	private void enableImageButtons(ArrayList<ImageButton> imgButtons) {
		for (int i = 0; i < imgButtons.size(); i++)
			imgButtons.get(i).setEnabled(true);
	}
}
