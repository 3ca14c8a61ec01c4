/*
 * Turns a picked file's Uri into a file-system path, and tells whether a path or URL is local and
 * what its extension is. getPath sorts a Uri by its scheme and, for document Uris, by provider
 * authority. Each case ends in a direct path or a MediaStore query that getDataColumn runs for the
 * DATA column, and cases it cannot resolve give null.
 */
package briberix.ebs.mjutil;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Paths and names of picked files: a content or file Uri to a file-system path, and the
 * extension of a path or URL.
 */
public class FileUtils {

    /** True for a path on this device, false for an http(s) URL. */
    public static boolean isLocal(String AUrl) {
        if (AUrl == null) return false;
        String cUrl = AUrl.toLowerCase();
        return !cUrl.startsWith("http://") && !cUrl.startsWith("https://");
    }

    /** The extension with its leading dot (".jpg"), or "" when the name has none. */
    public static String getExtension(String APathOrUrl) {
        if (APathOrUrl == null) return "";
        String cName = APathOrUrl;
        int nQuery = cName.indexOf('?');
        if (nQuery >= 0) cName = cName.substring(0, nQuery);
        cName = cName.substring(cName.lastIndexOf('/') + 1);
        int nDot = cName.lastIndexOf('.');
        return nDot < 0 ? "" : cName.substring(nDot);
    }

    /** The file-system path behind a file or content Uri, or null when it has none. */
    public static String getPath(Context AContext, Uri AUri) {
        if (AUri == null) return null;
        if ("file".equalsIgnoreCase(AUri.getScheme())) return AUri.getPath();
        if (!"content".equalsIgnoreCase(AUri.getScheme())) return null;

        if (DocumentsContract.isDocumentUri(AContext, AUri)) {
            String cDocId = DocumentsContract.getDocumentId(AUri);
            String cAuthority = AUri.getAuthority();
            if ("com.android.externalstorage.documents".equals(cAuthority)) {
                // Only the primary volume maps to a path under the external storage directory;
                // other volumes give null.
                if (cDocId.startsWith("primary:"))
                    return Environment.getExternalStorageDirectory() + "/" + S_MjUtil.rightOf(cDocId, ":");
                return null;
            }
            if ("com.android.providers.downloads.documents".equals(cAuthority)) {
                // Ids marked "raw:" carry their own path; any other id goes through str2longDef
                // with fallback 0 and is looked up in the public downloads collection.
                if (cDocId.startsWith("raw:")) return S_MjUtil.rightOf(cDocId, ":");
                Uri oUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), S_MjUtil.str2longDef(cDocId, 0));
                return getDataColumn(AContext, oUri, null, null);
            }
            if ("com.android.providers.media.documents".equals(cAuthority)) {
                String cType = S_MjUtil.leftOf(cDocId, ":");
                // The type from leftOf picks the image, video or audio collection, or else the
                // external files table, and the row is selected by _id.
                Uri oUri = "image".equals(cType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(cType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(cType) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
                return getDataColumn(AContext, oUri, "_id=?", new String[]{S_MjUtil.rightOf(cDocId, ":")});
            }
            return null;
        }
        return getDataColumn(AContext, AUri, null, null);
    }

    private static String getDataColumn(Context AContext, Uri AUri, String ASelection, String[] AArgs) {
        String[] aProjection = {MediaStore.MediaColumns.DATA};
        // A null or empty cursor gives null, and so does a RuntimeException from the query or from
        // a missing DATA column.
        try (Cursor oCursor = AContext.getContentResolver().query(AUri, aProjection, ASelection, AArgs, null)) {
            if (oCursor != null && oCursor.moveToFirst())
                return oCursor.getString(oCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
