/*
 * Collects appended text in a fixed char buffer and spills it to a temporary file once it outgrows
 * one block. Add and AddStream fill FBuffer. Each time the buffer holds FBlockSize chars,
 * SaveStream2File writes it out, opening a uniquely named file under user.dir/TEMP in
 * S_Constant.DATABASE_CHARSET on first use. GetResult returns the buffered text itself, or after a
 * spill flushes and closes the file and returns "FILENAME=" plus its path; Clear and
 * DeleteSaveFile close and remove the file.
 */
package briberix.ebs.mjutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class S_String2Text {

    BufferedWriter FBW;

    OutputStreamWriter osw;

    String FFileName = "";
    boolean FFileOpened = false;

    int FBlockSize = S_Constant.SIZE_VIA_FILE;

    int FCount = 0;

    /**
     * Unlike FFileName, this path survives GetResult, so Clear can still delete the file
     * afterwards.
     */
    String FSavedFileName = "";

    /**
     * The extra slot holds the '\0' written after the last char when the buffer is exactly full.
     */
    char[] FBuffer = new char[S_Constant.SIZE_VIA_FILE + 1];

    @Override
    public void finalize() {
    }

    private void SetBlockSize(int ABlockSize) {

        if (ABlockSize > S_Constant.SIZE_VIA_FILE) {
            FBlockSize = S_Constant.SIZE_VIA_FILE;
        } else {
            FBlockSize = ABlockSize;
        }
    }

    public void SaveStream2File() throws Exception {

        String cNow;
        File f;

        if (!FFileOpened) {

            cNow = String.format(S_Constant.YMD_HHNNSS, System.currentTimeMillis());

            if (S_Constant.FOR_UNIX) {
                f = new File(System.getProperty("user.dir") + "/TEMP");
            } else {
                f = new File(System.getProperty("user.dir") + "\\TEMP");
            }

            f.mkdir();

            if (S_Constant.FOR_UNIX) {
                FFileName = System.getProperty("user.dir") + "/TEMP/" + cNow + "_" + cNow.hashCode() + ".$$$";
            } else {
                FFileName = System.getProperty("user.dir") + "\\TEMP\\" + cNow + "_" + cNow.hashCode() + ".$$$";
            }

            String cBase = FFileName.substring(0, FFileName.length() - 4);
            // createNewFile returns false when the name exists, so clashes try base_1.$$$,
            // base_2.$$$ and onward until a new empty file is made.
            for (int nSeq = 1; !new File(FFileName).createNewFile(); nSeq++) {
                FFileName = cBase + "_" + nSeq + ".$$$";
            }

            osw = new OutputStreamWriter(new FileOutputStream(FFileName), S_Constant.DATABASE_CHARSET);
            FBW = new BufferedWriter(osw);

            FFileOpened = true;
            FSavedFileName = FFileName;

        }

        // Writes only the FCount chars held; with FCount 0 the call just opens the file.
        FBW.write(FBuffer, 0, FCount);

        FCount = 0;
        FBuffer[0] = '\0';
    }

    private long WriteBuffer(String AData, long ACount) {

        int i;

        for (i = 0; i < ACount; i++) {
            FBuffer[FCount] = AData.charAt(i);
            FCount++;
        }

        FBuffer[FCount] = '\0';
        return ACount;
    }

    public void Add(String AData) throws Exception {

        long nWrite;
        long nWritten;

        if (AData.isEmpty()) {
            return;
        }

        // With a block size of 10, FCount 6 and 9 new chars, 4 chars complete the block, which is
        // flushed, and the other 5 stay in the buffer.
        if ((FCount + AData.length()) > FBlockSize) { //한번에 못쓰는 경우.
            if (FCount >= FBlockSize) {
                SaveStream2File();
            }

            while (true) {
                nWrite = FBlockSize - FCount;

                if (nWrite > AData.length()) {
                    nWrite = AData.length();
                }

                nWritten = WriteBuffer(AData, nWrite);

                if (FCount >= FBlockSize) {
                    SaveStream2File();
                }

                // copy is 1-based, so starting at nWritten + 1 drops exactly the chars already
                // buffered.
                AData = S_MjUtil.copy(AData, (int) (nWritten + 1), AData.length());

                if (AData.length() == 0) {
                    break;
                }
            }

        } else {

            WriteBuffer(AData, AData.length());

        }

    }

    public void AddStream(BufferedReader ABR) throws Exception {

        int nRead;
        char[] Buffer = new char[S_Constant.SIZE_VIA_FILE + 1];

        while (true) {

            nRead = ABR.read(Buffer, 0, FBlockSize);

            // read returns -1 at end of stream
            if (nRead <= 0) {
                return;
            }

            Add(String.valueOf(Buffer, 0, nRead));

        }

    }

    public void Clear() throws Exception {

        if (FFileOpened) {
            FBW.close();
        }

        S_MjUtil.deleteFile(FSavedFileName);

        FFileOpened = false;
        FFileName = "";
        FSavedFileName = "";

        FCount = 0;
        FBuffer[0] = '\0';
    }

    /**
     * Acts only while FFileName is set; GetResult clears it, so after that only Clear removes the
     * file, and the in-memory buffer is left as it is.
     */
    public void DeleteSaveFile() throws Exception {

        if (!FFileName.isEmpty()) {

            if (FFileOpened) {
                FBW.close();
            }

            S_MjUtil.deleteFile(FSavedFileName);

            FFileOpened = false;
            FFileName = "";
            FSavedFileName = "";
        }
    }

    public int GetBlockSize() {
        return FBlockSize;
    }

    public String GetFileName() {
        return FFileName;
    }

    /**
     * With no file the buffer is returned but not reset, so a second call returns the same text;
     * otherwise the remainder is flushed before the file is closed.
     */
    public String GetResult() throws Exception {

        String cResult;

        if (!FFileName.isEmpty()) {

            if (FCount != 0) {
                SaveStream2File();
            }

            FBW.close();

            cResult = "FILENAME=" + FFileName;

            FFileOpened = false;
            FFileName = "";

        } else { // not too large

            cResult = String.valueOf(FBuffer, 0, FCount);

        }

        return cResult;
    }

    public String SavedFileName() {
        return FSavedFileName;
    }

}
