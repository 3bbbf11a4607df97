package com.nordanix.android;

import java.io.Writer;

/**
 * Collects written characters into a line buffer and drops that line at each newline; flush and
 * close also empty it, so nothing written is kept or passed on.
 */
class LineBufferWriter extends Writer {
    
    private StringBuilder lineBuffer = new StringBuilder();

    private void clearBuffer() {
        // The length check skips the delete when the buffer is already empty.
        if (lineBuffer.length() > 0) lineBuffer.delete(0, lineBuffer.length());   
    }
    
    @Override
    public void close() {
        clearBuffer();
    }

    @Override
    public void flush() {
        clearBuffer();        
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        char mChar;
        for (int i = 0; i < count; i++) {
            mChar = buffer[offset + i];
            if (mChar == '\n') {
                //End of line: discard the buffered line.
                clearBuffer();
            } else {
                lineBuffer.append(mChar);
            }
        }
    }    
    
}
