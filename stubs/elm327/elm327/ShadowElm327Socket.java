/*
 * Robolectric's part of the ELM327 stand-in: a Bluetooth socket whose streams are a loopback
 * link to the stand-in. Unlike the stock socket's pipes, any thread of the app may read or write.
 */
package elm327;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowElm327Socket extends ShadowBluetoothSocket {
	private Socket link;
	private InputStream fromAdapter;
	private OutputStream toAdapter;

	void link(Socket appSide) throws IOException {
		link = appSide;
		fromAdapter = appSide.getInputStream();
		toAdapter = appSide.getOutputStream();
	}

	@Implementation
	@Override
	protected InputStream getInputStream() {
		// Null until link has run, unlike the stock shadow, whose streams exist from the start.
		return fromAdapter;
	}

	@Implementation
	@Override
	protected OutputStream getOutputStream() {
		return toAdapter;
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		link.close();
	}
}
