/*
 * Describes a downloaded file by path, expected size, id and retry count, and verify() checks the
 * copy on disk against those values.
 */
package com.nordanix.android;

import java.io.File;

public class DownloadedFile
{
    public String filePath;
    public int expectedSize;
    public long fileId;
    public int retryCount;

    private boolean checked;
    private boolean valid;

    public boolean verify()
    {
        boolean ret = false;
        File file = new File(filePath);
        if (file.exists())
        {
            // A null result from the checksum helper counts as a pass, and the file length must
            // then also equal expectedSize. A missing file is simply invalid.
            ret = (GluUtil.verifyChecksum(file, fileId, expectedSize) == null);
            if (ret)
            {
                if (file.length() != expectedSize)
                {
                    ret = false;
                }
            }
            valid = ret;
        }
        else
        {
            valid = false;
        }
        checked = true;
        return valid;
    }
}
