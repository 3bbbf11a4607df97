/*
 * Holds SecretRecord entries and reads or writes them as a sequence of name, version int and key
 * bytes.
 */
package com.nordanix.android;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EntryStore {
  
  public Vector entries = new Vector();

  public void load(FileInputStream inStream) throws IOException {
    while (inStream.available() > 0) {
      // Reading stops at an empty name or when no more bytes are available; the key bytes fill the
      // array that the SecretRecord constructor allocated.
      String name = GluUtil.readStringUntilNull(inStream);
      if (name.equals("")) {
        break;
      }
      int version = GluUtil.readInt(inStream);
      SecretRecord sr = new SecretRecord(name, version);
      GluUtil.readBytes(inStream, sr.secretKey);
      entries.addElement(sr);
    }
  }

  public void save(FileOutputStream outStream) throws IOException {
    // An empty store writes one zero byte, which load reads as an empty name and stops.
    if (entries.size() == 0) {
      outStream.write(0);
    }
    for (int i = 0; i < entries.size(); i++) {
      GluUtil.writeEncodedString(outStream, ((SecretRecord) entries.elementAt(i)).name);
      GluUtil.writeInt(outStream, ((SecretRecord) entries.elementAt(i)).version);
      GluUtil.writeBytes(outStream, ((SecretRecord) entries.elementAt(i)).secretKey);
    }
  }
  
  public void clear() {
    entries.removeAllElements();
  }
}
