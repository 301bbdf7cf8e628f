/*
 * Plays the same rock-paper-scissors round as the shared-screen duel, but this device is always
 * blue, and red's pick arrives over a Bluetooth RFCOMM link from another device running this
 * screen. Each blue pick is sent as one byte, its Fist ordinal, and the other side reads it as its
 * own red pick. A LinkThread either listens for the peer or connects to a paired device chosen in
 * the spinner, then reads bytes. It posts every event to the UI thread, where picks and link
 * changes count only if they come from the current link. A lost link goes back to listening.
 */
package com.example.finger_guessing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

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
	 * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 3;
	private Spinner spnDevices;
	/**
	 * Kept index for index with strDeviceList, so a spinner position selects the device at the
	 * same index.
	 */
	private ArrayList<BluetoothDevice> btDeviceList;
	private ArrayList<String> strDeviceList;
	private ArrayAdapter<String> arrAdapter;

	// used for the link with the other device
	/**
	 * Both devices wait and connect on this UUID.
	 */
	private static final UUID DUEL_UUID = UUID
			.fromString("5c7d2f0e-93a1-4b6e-8d42-1f0a9c3e7b58");
	private Button btnConnection;
	private TextView labelConnectDevice;
	/**
	 * The thread that waits for or makes the connection, then reads red's picks. Only the current
	 * one changes the screen; what a closed one still reports is dropped.
	 */
	private LinkThread link;
	/**
	 * Set while a connection is up.
	 */
	private BluetoothSocket btSocket;
	/**
	 * A pick that came while red had already picked in this round, as when the other player
	 * starts the next round first. It counts for the next round.
	 */
	private Fist nextChoiceOfRed = Fist.NONE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_duel_bluetooth);
		collectButtons();
		fistRed = (ImageView) findViewById(R.id.fistRed);
		fistBlue = (ImageView) findViewById(R.id.fistBlue);
		spnDevices = (Spinner) findViewById(R.id.spinner_device);
		btnConnection = (Button) findViewById(R.id.btn_connection);
		labelConnectDevice = (TextView) findViewById(R.id.label_connect_device);
		btDeviceList = new ArrayList<BluetoothDevice>();
		strDeviceList = new ArrayList<String>();

		initAudio();
		// reset runs before Bluetooth is set up, so the round state exists before any pick can
		// arrive.
		reset();
		initBlueTooth();
	}

	private void initBlueTooth() {
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without Bluetooth there is no game here.
		if (btAdapter == null) {
			backToMenu();
			return;
		}
		// When Bluetooth is off, the user is asked to turn it on. Listening starts only from
		// onActivityResult once they agree, and a refusal goes back to the menu.
		if (!btAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else
			waitForConnection();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode == RESULT_OK)
				waitForConnection();
			else
				backToMenu();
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
		// A pick that arrived early for this round is applied now; choiceOfRed was just cleared,
		// so receiveChoiceOfRed takes it at once.
		if (nextChoiceOfRed != Fist.NONE)
			receiveChoiceOfRed(nextChoiceOfRed);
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
		// Refreshing is the only way the device list is filled, so it must happen before a
		// connection can be made from this device.
		case R.id.menu_refresh_devices:
			refreshDevices();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refreshDevices() {
		// Only paired devices are listed; with none, both lists end up empty and the connect
		// button does nothing.
		Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
		btDeviceList.clear();
		strDeviceList.clear();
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
			backToMenu();
			handled = true;
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	private void backToMenu() {
		Intent intent = new Intent();
		intent.setClass(DuelBluetoothActivity.this,
				MainActivity.class);
		startActivity(intent);
		// finish closes this screen, and onDestroy then closes the link.
		finish();
	}

	// Leaving the screen closes the connection and stops the waiting.
	@Override
	protected void onDestroy() {
		// Closing the sockets makes the thread's blocking accept or read fail, which ends it.
		closeLink();
		super.onDestroy();
	}

	private void updateDuelState() {
		// READY also needs choiceOfRed, which comes from the other device.
		if (choiceOfRed != Fist.NONE && choiceOfBlue != Fist.NONE)
			currentState = DuelState.READY;
		if (result != DuelResult.NOTYET)
			currentState = DuelState.OVER;
	}

	// START: Button callback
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
		// The other device takes this pick as red's.
		if (btSocket != null)
			try {
				// The bytes are STONE 0, SCISSOR 1 and CLOTH 2. The reader maps a byte back
				// through Fist.values(), so the enum order must match on both devices. A failed
				// write is ignored here.
				btSocket.getOutputStream().write(choiceOfBlue.ordinal());
			} catch (IOException e) {
			}
	}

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
		Toast.makeText(getApplicationContext(), idOfResultStr, Toast.LENGTH_LONG)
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
		// While connected, the button disconnects and goes back to listening. Otherwise it
		// connects to the selected device, and with an empty list (no refresh yet) it does
		// nothing.
		if (btSocket != null) {
			closeLink();
			waitForConnection();
		} else if (!btDeviceList.isEmpty()) {
			// Stops the waiting before connecting to the chosen device.
			closeLink();
			startLink(new LinkThread(null, btDeviceList.get(spnDevices
					.getSelectedItemPosition())));
		}
	}

	// END: Button callback

	/**
	 * While no connection is up, the other device may connect to this one.
	 */
	private void waitForConnection() {
		try {
			startLink(new LinkThread(btAdapter.listenUsingRfcommWithServiceRecord(
					getString(R.string.app_name), DUEL_UUID), null));
		} catch (IOException e) {
		}
	}

	private void startLink(LinkThread newLink) {
		// link is set before start, so the identity checks in the thread's posted callbacks see
		// this thread as current.
		link = newLink;
		link.start();
	}

	private void closeLink() {
		if (link != null)
			link.close();
		// Clearing link makes any callback the closed thread still posts do nothing, including its
		// own onLinkDown.
		link = null;
		btSocket = null;
		btnConnection.setText(R.string.bluetooth_connect);
		labelConnectDevice.setText(R.string.none);
	}

	private void onLinkUp(LinkThread upLink) {
		// A link that came up after being replaced is closed at once, so only one connection is
		// kept.
		if (upLink != link) {
			upLink.close();
			return;
		}
		btSocket = upLink.socket;
		btnConnection.setText(R.string.bluetooth_disconnect);
		labelConnectDevice.setText(upLink.device.getName());
		// Both screens start a new round together.
		nextChoiceOfRed = Fist.NONE;
		reset();
	}

	private void onLinkDown(LinkThread downLink) {
		// Only a drop of the current link restarts listening; links closed on purpose have already
		// been replaced or cleared.
		if (downLink == link) {
			closeLink();
			waitForConnection();
		}
	}

	private void receiveChoiceOfRed(Fist fist) {
		// Red has already picked, as when the peer reset and picked first while this screen still
		// shows the result. The pick waits in nextChoiceOfRed until reset, and only the latest
		// early pick is kept.
		if (choiceOfRed != Fist.NONE) {
			nextChoiceOfRed = fist;
			return;
		}
		nextChoiceOfRed = Fist.NONE;
		choiceOfRed = fist;
		fistRed.setImageResource(R.drawable.choose_red);
		// The round turns READY if blue has also picked.
		updateDuelState();
	}

	/**
	 * Waits on server for the other device when device is null, else connects to device. Then
	 * each byte read is a pick of the other player, passed to the UI thread.
	 */
	private class LinkThread extends Thread {
		/**
		 * Null when connecting out; a null device is what selects listening in run.
		 */
		private final BluetoothServerSocket server;
		/**
		 * volatile because it is set on this thread after accept and read by onLinkUp on the UI
		 * thread.
		 */
		private volatile BluetoothDevice device;
		private volatile BluetoothSocket socket;

		LinkThread(BluetoothServerSocket server, BluetoothDevice device) {
			this.server = server;
			this.device = device;
		}

		@Override
		public void run() {
			try {
				if (device == null) {
					// Blocks until a peer connects; the server socket is closed right after, so
					// this device stops listening once linked.
					socket = server.accept();
					server.close();
					device = socket.getRemoteDevice();
				} else {
					socket = device.createRfcommSocketToServiceRecord(DUEL_UUID);
					socket.connect();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						onLinkUp(LinkThread.this);
					}
				});
				InputStream in = socket.getInputStream();
				// read returns one byte as 0 to 255, or -1 at the end of the stream, which ends
				// the loop just as an IOException does. For example, byte 2 becomes CLOTH.
				for (int pick = in.read(); pick >= 0; pick = in.read()) {
					final Fist fist = Fist.values()[pick];
					runOnUiThread(new Runnable() {
						public void run() {
							if (link == LinkThread.this)
								receiveChoiceOfRed(fist);
						}
					});
				}
			} catch (IOException e) {
			}
			// Reached whether the peer closed the stream, a connect or read failed, or close() was
			// called; onLinkDown decides whether it matters.
			runOnUiThread(new Runnable() {
				public void run() {
					onLinkDown(LinkThread.this);
				}
			});
		}

		void close() {
			// Each stream is closed on its own, with its error ignored, so a failure on the server
			// does not keep the socket open. Either may be null, depending on the mode and how far
			// run got.
			for (Closeable closeable : new Closeable[] { server, socket })
				try {
					if (closeable != null)
						closeable.close();
				} catch (IOException e) {
				}
		}
	}

	private void disableImageButtons(ArrayList<ImageButton> imgButtons) {
		for (int i = 0; i < imgButtons.size(); i++)
			imgButtons.get(i).setEnabled(false);
	}

	private void enableImageButtons(ArrayList<ImageButton> imgButtons) {
		for (int i = 0; i < imgButtons.size(); i++)
			imgButtons.get(i).setEnabled(true);
	}
}
