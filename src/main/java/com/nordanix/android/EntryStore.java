package com.nordanix.android;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class EntryStore {
  
  public Vector entries = new Vector();

  public void load(FileInputStream inStream) throws IOException {
    while (inStream.available() > 0) {
      String name = AppUtil.readStringUntilNull(inStream);
      if (name.equals("")) {
        break;
      }
      int version = AppUtil.readInt(inStream);
      SecretRecord sr = new SecretRecord(name, version);
      AppUtil.readFully(inStream, sr.secretKey);
      entries.addElement(sr);
    }
  }

  public void save(FileOutputStream outStream) throws IOException {
    if (entries.size() == 0) {
      outStream.write(0);
    }
    for (int i = 0; i < entries.size(); i++) {
      AppUtil.writeEncodedString(outStream, ((SecretRecord) entries.elementAt(i)).name);
      AppUtil.writeInt(outStream, ((SecretRecord) entries.elementAt(i)).version);
      AppUtil.writeBytes(outStream, ((SecretRecord) entries.elementAt(i)).secretKey);
    }
  }
  
  public void clear() {
    entries.removeAllElements();
  }
}
