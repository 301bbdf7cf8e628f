package com.example.finger_guessing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Set;

/**
 * Same game as DuelActivity, but only blue picks on this device. Red has no buttons here, and
 * paired Bluetooth devices are listed in a spinner.
 */
public class DuelBluetoothActivity extends Activity {
	enum Fist {
		STONE, SCISSOR, CLOTH, NONE
	}

	enum DuelResult {
		RED_WIN, BLUE_WIN, TIE, NOTYET
	}

	enum DuelState {
		NEW, READY, OVER
	}

	private ImageView fistRed, fistBlue;

	private ArrayList<ImageButton> blueButtons;

	private Fist choiceOfRed, choiceOfBlue;
	private DuelResult result;
	private DuelState currentState;

	// used for bluetooth connection
	private BluetoothAdapter btAdapter;
	/**
	 * Request code sent with the enable-Bluetooth request, so its answer can be recognised in the
	 * activity result callback.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	private Spinner spnDevices;
	/**
	 * Kept index-aligned with strDeviceList: spinner entry i describes device i in this list.
	 */
	private ArrayList<BluetoothDevice> btDeviceList;
	private ArrayList<String> strDeviceList;
	private ArrayAdapter<String> arrAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duel_bluetooth);
		collectButtons();
		fistRed = (ImageView) findViewById(R.id.fistRed);
		fistBlue = (ImageView) findViewById(R.id.fistBlue);
		spnDevices = (Spinner) findViewById(R.id.spinner_device);
		btDeviceList = new ArrayList<BluetoothDevice>();
		strDeviceList = new ArrayList<String>();

		initAudio();
		// reset runs before Bluetooth setup, so the board is drawn even while the enable prompt is
		// showing.
		reset();
		initBlueTooth();
	}

	private void initBlueTooth() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
		}
		// If Bluetooth is off, the system is asked to turn it on, and the user may refuse.
		if (!btAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	// audio
	private PlaySoundPool psp;
	private final int READY = 1, CHEER = 2;

	private void initAudio() {
		psp = new PlaySoundPool(this);
		psp.loadSfx(R.raw.ready, READY);
		psp.loadSfx(R.raw.cheer, CHEER);
	}

	/**
	 * Only blue buttons are collected here. reset and the click handler work on this list alone.
	 */
	private void collectButtons() {

		blueButtons = new ArrayList<ImageButton>();
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueCloth));
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueStone));
		blueButtons.add((ImageButton) findViewById(R.id.fistBlueScissor));
	}

	public void reset() {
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
		getMenuInflater().inflate(R.menu.activity_duel_bluetooth, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// After refreshing, the item is still passed to super, which keeps the platform's default
		// handling.
		case R.id.menu_refresh_devices:
			refreshDevices();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only bonded devices are listed, and no discovery is started.
	 */
	private void refreshDevices() {
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		// Both lists are cleared together so their indexes keep matching.
		btDeviceList.clear();
		strDeviceList.clear();
		// With no paired devices, the spinner is not given a new adapter.
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				btDeviceList.add(device);
				strDeviceList
						.add(device.getName() + " " + device.getAddress());
				arrAdapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, strDeviceList);
				arrAdapter
						.setDropDownViewResource(
								android.R.layout.simple_spinner_dropdown_item);
				spnDevices.setAdapter(arrAdapter);
			}
		}
	}

	// for back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(DuelBluetoothActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private void updateDuelState() {
		// READY also needs choiceOfRed to be set, and no button in this activity sets it.
		if (choiceOfRed != Fist.NONE && choiceOfBlue != Fist.NONE)
			currentState = DuelState.READY;
		if (result != DuelResult.NOTYET)
			currentState = DuelState.OVER;
	}

	// START: Button callback
	public void onBlueClick(View theButton) {
		// Blue picks once per round, and the buttons come back only through reset.
		disableImageButtons(blueButtons);
		// A neutral image keeps blue's pick hidden until showFistChoices.
		fistBlue.setImageResource(R.drawable.choose_blue);
		switch (((ImageButton) theButton).getId()) {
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

	private void duel() {
		// Equal picks tie. Otherwise each case names the only blue pick that red beats. Red
		// SCISSOR against blue CLOTH gives RED_WIN.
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

		// The picks are shown only once the result is decided.
		showFistChoices();
		Toast.makeText(getApplicationContext(), idOfResultStr, 3)
				.show();
	}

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
		// A tap in NEW does nothing. READY runs the duel, and OVER starts a new round.
		switch (currentState) {
		case READY:
			duel();
			currentState = DuelState.OVER;
			declareResult();
			psp.play(CHEER, 0);
			break;
		case OVER:
			reset();
			break;
		}

	}

	public void onConnectionClick(View theButton) {
	}

	// END: Button callback

	private void disableImageButtons(ArrayList<ImageButton> imgButtons) {
		Object[] arrBtns = imgButtons.toArray();
		for (int i = 0; i < imgButtons.size(); i++)
			((ImageButton) arrBtns[i]).setEnabled(false);
	}

	private void enableImageButtons(ArrayList<ImageButton> imgButtons) {
		Object[] arrBtns = imgButtons.toArray();
		for (int i = 0; i < imgButtons.size(); i++)
			((ImageButton) arrBtns[i]).setEnabled(true);
	}
}
