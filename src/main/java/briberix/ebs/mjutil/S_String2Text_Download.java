/*
 * Buffers appended text and moves it into a temporary file once it exceeds one block, as
 * S_String2Text does, but the file is encoded in S_Constant.gAgentCharSet. Add and AddStream fill
 * FBuffer up to FBlockSize chars. Each full block goes through SaveStream2File, whose first call
 * creates a uniquely named file under user.dir/TEMP. GetResult yields the in-memory text when no
 * file was opened, or else flushes, closes and returns "FILENAME=" with the path. FFileName marks
 * a file GetResult has not handed over yet, while FSavedFileName keeps the path for Clear and
 * DeleteSaveFile.
 */
package briberix.ebs.mjutil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class S_String2Text_Download {

    BufferedWriter FBW;

    OutputStreamWriter osw;

    String FFileName = "";
    boolean FFileOpened = false;

    int FBlockSize = S_Constant.SIZE_VIA_FILE;

    int FCount = 0;

    /**
     * Kept after GetResult empties FFileName, so Clear can still find and delete the file.
     */
    String FSavedFileName = "";

    /**
     * Sized one past the largest block so the '\0' after a completely full block still fits.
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
            // Each failed createNewFile means the name is taken, so a growing _n suffix is tried
            // before ".$$$" until a fresh file exists.
            for (int nSeq = 1; !new File(FFileName).createNewFile(); nSeq++) {
                FFileName = cBase + "_" + nSeq + ".$$$";
            }

            osw = new OutputStreamWriter(new FileOutputStream(FFileName), S_Constant.gAgentCharSet);
            FBW = new BufferedWriter(osw);

            FFileOpened = true;
            FSavedFileName = FFileName;

        }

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

        FBuffer[FCount] = 0;
        return ACount;
    }

    public void Add(String AData) throws Exception {

        long nWrite;
        long nWritten;

        if (AData.isEmpty()) {
            return;
        }

        // If the block size is 10, FCount is 6 and 9 chars arrive, 4 fill the block and are
        // written to the file, and the remaining 5 stay buffered.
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

                // Dropping the first nWritten chars (copy is 1-based) leaves only the part still
                // to buffer.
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

            // Reading at most FBlockSize chars per pass keeps each Add call to one block or less.
            nRead = ABR.read(Buffer, 0, FBlockSize);

            // read returns -1 at end of stream
            if (nRead <= 0) {
                return;
            }

            Add(String.valueOf(Buffer, 0, nRead));

            // A read shorter than FBlockSize is not the end; only end of stream stops the loop.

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
     * Does nothing once GetResult has emptied FFileName, in which case Clear is what removes the
     * file; buffered chars are kept.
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
     * The in-memory branch leaves FBuffer and FCount untouched, so repeated calls return the same
     * text; the file branch flushes the rest before closing.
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
