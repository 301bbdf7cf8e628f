/*
 * Tests the Bluetooth duel screen, opened from menu row 2 after setting the default adapter's
 * shadow to on or off with a given set of paired devices. Linking runs on another thread, so
 * waitUntil sleeps and drains the main looper until the screen reaches the expected state. A fist
 * crosses the link as a single byte, its enum ordinal: receive writes into the shadow socket's
 * input feeder, and a local pick is read back from the socket's output sink. Here the local player
 * is blue and the remote player red. The private fields btSocket, link, server and nextChoiceOfRed
 * are read by reflection, so renaming them breaks these tests.
 */
package com.example.finger_guessing;

import static com.example.finger_guessing.DuelActivityTest.shown;
import static com.example.finger_guessing.DuelActivityTest.tapDuelPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DuelBluetoothActivityTest {
	/**
	 * When the default adapter is null the shadow setup is skipped; a LinkedHashSet keeps the
	 * paired devices in argument order, which is the order the spinner positions are expected to
	 * follow.
	 */
	private DuelBluetoothActivity openFromMenu(boolean bluetoothOn, BluetoothDevice... paired) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			shadowOf(adapter).setEnabled(bluetoothOn);
			shadowOf(adapter).setBondedDevices(new LinkedHashSet<BluetoothDevice>(Arrays.asList(paired)));
		}
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(menu.getListView()).performItemClick(2);
		return Robolectric.buildActivity(DuelBluetoothActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
	}

	/**
	 * The name set here is what the screen later shows in label_connect_device once linked.
	 */
	private static BluetoothDevice device(String address, String name) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		return device;
	}

	/**
	 * Lets the link thread's messages reach the UI thread until done holds.
	 */
	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about five seconds; the sleep lets the link thread
		// run and idle delivers the messages it posted to the main thread, and the final assert
		// fails the test if the state never arrived.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity activity, int textViewId) {
		return ((TextView) activity.findViewById(textViewId)).getText().toString();
	}

	/**
	 * write(int) sends only the low eight bits, which holds the small ordinal; the flush hands the
	 * byte to the screen's reader.
	 */
	private static void receive(BluetoothSocket socket, DuelBluetoothActivity.Fist fist) throws Exception {
		OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
		feeder.write(fist.ordinal());
		feeder.flush();
	}

	/**
	 * Refreshing lists both paired devices; selecting position 1 picks the second, so the label
	 * must show its name once the button has turned to disconnect.
	 */
	@Test
	public void aRoundWithTheChosenPairedDevice() throws Exception {
		final DuelBluetoothActivity duel = openFromMenu(true, device("00:11:22:33:44:01", "甲"),
				device("00:11:22:33:44:02", "乙"));
		shadowOf(duel).clickMenuItem(R.id.menu_refresh_devices);
		Spinner spinner = (Spinner) duel.findViewById(R.id.spinner_device);
		assertEquals(2, spinner.getCount());

		spinner.setSelection(1);
		duel.findViewById(R.id.btn_connection).performClick();
		waitUntil(() -> text(duel, R.id.btn_connection).equals(duel.getString(R.string.bluetooth_disconnect)));
		assertEquals("乙", text(duel, R.id.label_connect_device));

		// Blue cloth is sent as CLOTH's ordinal the moment it is clicked; the remote STONE then
		// arrives and shows red as the hidden choose image.
		BluetoothSocket socket = ReflectionHelpers.getField(duel, "btSocket");
		duel.findViewById(R.id.fistBlueCloth).performClick();
		assertEquals(DuelBluetoothActivity.Fist.CLOTH.ordinal(), shadowOf(socket).getOutputStreamSink().read());
		receive(socket, DuelBluetoothActivity.Fist.STONE);
		waitUntil(() -> shown(duel, R.id.fistRed) == R.drawable.choose_red);

		// Revealing gives red stone against blue cloth, and cloth beats stone, so blue wins.
		tapDuelPanel(duel);
		assertEquals(R.drawable.stone_downward, shown(duel, R.id.fistRed));
		assertEquals(R.drawable.cloth_upward, shown(duel, R.id.fistBlue));
		assertEquals(duel.getString(R.string.result_blue_win), ShadowToast.getTextOfLatestToast());

		// Disconnecting resets the button and label at once, without waiting on the link thread.
		duel.findViewById(R.id.btn_connection).performClick();
		assertEquals(duel.getString(R.string.bluetooth_connect), text(duel, R.id.btn_connection));
		assertEquals(duel.getString(R.string.none), text(duel, R.id.label_connect_device));
	}

	/**
	 * With no paired devices the screen only listens; deviceConnected on the listening server
	 * socket stands in for the other phone dialling in, and the label then shows that device's
	 * name.
	 */
	@Test
	public void anIncomingConnectionAndAPickForTheNextRound() throws Exception {
		final DuelBluetoothActivity duel = openFromMenu(true);
		Object link = ReflectionHelpers.getField(duel, "link");
		BluetoothServerSocket server = ReflectionHelpers.getField(link, "server");
		BluetoothSocket socket = shadowOf(server).deviceConnected(device("00:11:22:33:44:03", "丙"));
		waitUntil(() -> text(duel, R.id.label_connect_device).equals("丙"));
		assertEquals(duel.getString(R.string.bluetooth_disconnect), text(duel, R.id.btn_connection));

		receive(socket, DuelBluetoothActivity.Fist.SCISSOR);
		waitUntil(() -> shown(duel, R.id.fistRed) == R.drawable.choose_red);
		duel.findViewById(R.id.fistBlueStone).performClick();
		tapDuelPanel(duel);
		assertEquals(R.drawable.scissor_downward, shown(duel, R.id.fistRed));

		// The other player starts the next round while this screen still shows the result.
		receive(socket, DuelBluetoothActivity.Fist.CLOTH);
		// A pick arriving while the result is still shown is held in nextChoiceOfRed, and red
		// keeps showing scissor; the next tap clears the round and shows red as already chosen, so
		// this round resolves to cloth.
		waitUntil(() -> ReflectionHelpers.getField(duel, "nextChoiceOfRed") == DuelBluetoothActivity.Fist.CLOTH);
		assertEquals(R.drawable.scissor_downward, shown(duel, R.id.fistRed));
		tapDuelPanel(duel);
		assertEquals(R.drawable.choose_red, shown(duel, R.id.fistRed));
		duel.findViewById(R.id.fistBlueStone).performClick();
		tapDuelPanel(duel);
		assertEquals(R.drawable.cloth_downward, shown(duel, R.id.fistRed));
	}

	/**
	 * With Bluetooth off the screen asks to enable it; cancelling that request sends the user back
	 * to the menu and finishes the screen.
	 */
	@Test
	public void withoutBluetoothTheScreenReturnsToTheMenu() {
		DuelBluetoothActivity refused = openFromMenu(false);
		Intent request = shadowOf(refused).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
		shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(refused).getNextStartedActivity().getComponent().getClassName());
		assertTrue(refused.isFinishing());

		// With no Bluetooth support at all the screen goes straight back to the menu.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		DuelBluetoothActivity unsupported = openFromMenu(false);
		assertEquals(MainActivity.class.getName(),
				shadowOf(unsupported).getNextStartedActivity().getComponent().getClassName());
		assertTrue(unsupported.isFinishing());
	}

	/**
	 * Refreshing with nothing paired leaves the spinner empty, so a connect click keeps the same
	 * listening link and the button still offers connect.
	 */
	@Test
	public void aConnectClickWithNoDeviceListedDoesNothing() {
		DuelBluetoothActivity duel = openFromMenu(true);
		shadowOf(duel).clickMenuItem(R.id.menu_refresh_devices);
		Object waiting = ReflectionHelpers.getField(duel, "link");
		duel.findViewById(R.id.btn_connection).performClick();
		assertEquals(waiting, ReflectionHelpers.getField(duel, "link"));
		assertEquals(duel.getString(R.string.bluetooth_connect), text(duel, R.id.btn_connection));
	}
}
