/*
 * Adapts HttpURLConnection to the HttpConnection interface. The constructor opens a connection for
 * a URL and enables input and output by mode, and each method forwards to that connection. The
 * request method and headers must be set before a stream is opened, and release disconnects.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

final class HttpConnection2 implements HttpConnection {
	
	/**
	 * Mode 1 enables input, 2 output and 3 both; any other value enables neither. If opening fails
	 * the exception is dropped and connection stays null, so later calls throw
	 * NullPointerException.
	 */
	protected HttpConnection2(final String path, final int mode) {
		final boolean useInput = (mode == 1 || mode == 3);
		final boolean useOutput = (mode == 2 || mode == 3);
		try {
			connection = (HttpURLConnection) new URL(path).openConnection();
			connection.setUseCaches(false);
			connection.setDoInput(useInput);
			connection.setDoOutput(useOutput);
		} catch (Exception ex) {
		}
	}

    @Override
    public final DataInputStream openInputStream() throws IOException {
    	return new DataInputStream(this.connection.getInputStream());
    }

    @Override
    public final void setRequestMethod(final String s) throws ProtocolException {
    	this.connection.setRequestMethod(s);
    }

	@Override
	public final void setHeader(final String s, final String s2) {
		this.connection.setRequestProperty(s, s2);
	}

    @Override
    public final OutputStream openOutputStream() throws IOException {
        return this.connection.getOutputStream();
    }

	@Override
	public final void release() {
		this.connection.disconnect();
	}

	private HttpURLConnection connection = null;

}
