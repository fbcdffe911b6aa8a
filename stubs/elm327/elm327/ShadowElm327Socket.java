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
	Socket link;

	@Implementation
	@Override
	protected InputStream getInputStream() {
		try {
			return link.getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	@Override
	protected OutputStream getOutputStream() {
		try {
			return link.getOutputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	@Override
	protected void close() throws IOException {
		super.close();
		link.close();
	}
}
