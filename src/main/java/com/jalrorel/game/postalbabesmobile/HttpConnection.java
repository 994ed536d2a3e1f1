/*
 * Connection contract used by score sync: set method and headers, write the body, read the reply,
 * then release.
 */
package com.jalrorel.game.postalbabesmobile;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ProtocolException;

public interface HttpConnection extends Releasable {
  DataInputStream openInputStream() throws IOException;

  void setRequestMethod(String method) throws ProtocolException;

  void setHeader(String name, String value);

  OutputStream openOutputStream() throws IOException;
}
