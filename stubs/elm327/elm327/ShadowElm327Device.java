/*
 * Robolectric's part of the ELM327 stand-in: a bonded Bluetooth device whose every RFCOMM socket
 * is a fresh link to the stand-in, so reconnecting after a Disconnect works.
 */
package elm327;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowElm327Device extends ShadowBluetoothDevice {
	private static Elm327 pluggedIn;

	/** Enables Bluetooth and bonds one device of that name, behind which the stand-in answers. */
	public static void pair(Elm327 adapter, String name) {
		pluggedIn = adapter;
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bluetooth).setEnabled(true);
		BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
	}

	@Implementation
	@Override
	protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		try (ServerSocket server = new ServerSocket(0, 1, loopback)) {
			Socket appSide = new Socket(loopback, server.getLocalPort());
			Socket adapterSide = server.accept();
			((ShadowElm327Socket) Shadow.extract(socket)).link(appSide);
			pluggedIn.serve(adapterSide.getInputStream(), adapterSide.getOutputStream());
		}
		return socket;
	}
}
