/*
 * Static helpers for media files on Android: classify files by extension, read their metadata into
 * a string map, save raw bytes, register files with MediaStore, decode and reshape bitmaps, and
 * build new file paths. getMeta picks a reader by extension: JPEG goes through ExifInterface,
 * mp4/mkv through MediaMetadataRetriever, and anything else only gets the file date, with every
 * reader filling the same map keyed by the TAG_ constants. The MediaStore, thumbnail and broadcast
 * helpers all use S_Define.gMainActivity as their context, so it must be set before they are
 * called. MediaItem carries the state of one capture and is what broadcastMediaFile reads, while
 * BitmapTransform plugs into Picasso.
 */
package com.bradevo.zzikgo;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.bradevo.inframeeting.DomainList;
import com.bradevo.inframeeting.S_Define;
import com.squareup.picasso.Transformation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import briberix.ebs.mjutil.S_MjUtil;

/**
 * Only static members; the one piece of shared state is metaDateFormat, used by getMetaFromJpg.
 */
public class MediaUtils {
    /**
     * Values returned by getType and compared against item types in broadcastMediaFile and
     * newMediaFile; comparisons use equals, so callers must pass these exact lower-case strings.
     */
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_TEXT = "text";

    /**
     * Keys of the map built by getMeta; every value is stored as a String, including size and
     * duration.
     */
    public static final String TAG_DATE = "date";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_DURATION = "duration";
    public static final String TAG_SIZE = "size";

    /**
     * Pattern matching the EXIF DateTime layout, which separates date parts with colons; it is
     * used only to parse TAG_DATETIME before the value is reformatted with S_MjUtil.date2str.
     */
    private static SimpleDateFormat metaDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Returns null when the file does not exist; otherwise returns a map that has at least
     * TAG_SIZE. The do/while(false) lets the early break skip straight to the return.
     */
    public static HashMap<String, String> getMeta(String fileName){
        HashMap<String, String> result = null;

        do{
            if(!fileExists(fileName))
                break;

            // The extension is whatever S_MjUtil.rightOfR gives for "."; matching is
            // case-insensitive, so "A.JPG" and "a.jpeg" both take the JPEG branch.
            String ext = S_MjUtil.rightOfR(fileName, ".");
            result = new HashMap<>();
            // Size goes in before the type-specific reader runs, so it is present even when that
            // reader adds nothing or fails.
            result.put(TAG_SIZE, String.valueOf(getFileSize(fileName)));

            // Only mp4 and mkv get the video reader here; other extensions that getType calls
            // video (avi, wmv, webm, 3gp) fall through to getMetaFromFile and get only a date.
            if("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext))
                getMetaFromJpg(fileName, result);
            else if("mp4".equalsIgnoreCase(ext) || "mkv".equalsIgnoreCase(ext))
                getMetaFromMP4(fileName ,result);
            else
                getMetaFromFile(fileName, result);
        }while(false);
        return result;
    }

    /**
     * Same extension test as getMeta; the thumbnail methods use it to decide whether EXIF
     * orientation can be read.
     */
    public static boolean isJpg(String fileName){
        String ext = S_MjUtil.rightOfR(fileName, ".");
        return "jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext);
    }

    /**
     * Maps an extension to one of the TYPE_ constants by fixed lists; no extension or an unknown
     * one gives TYPE_FILE. TYPE_TEXT is never returned here.
     */
    public static String getType(String fileName){
        String ext = S_MjUtil.rightOfR(fileName, ".");
        if("jpg".equalsIgnoreCase(ext) || "jpeg".equalsIgnoreCase(ext) || "png".equalsIgnoreCase(ext)
                || "gif".equalsIgnoreCase(ext) || "bmp".equalsIgnoreCase(ext)){
            return TYPE_IMAGE;
        }else if("mp4".equalsIgnoreCase(ext) || "mkv".equalsIgnoreCase(ext) || "avi".equalsIgnoreCase(ext)
                || "wmv".equalsIgnoreCase(ext) || "webm".equalsIgnoreCase(ext) || "3gp".equalsIgnoreCase(ext)){
            return TYPE_VIDEO;
        }else if("mp3".equalsIgnoreCase(ext) || "ogg".equalsIgnoreCase(ext) || "wav".equalsIgnoreCase(ext)
                || "flac".equalsIgnoreCase(ext) || "aac".equalsIgnoreCase(ext)){
            return TYPE_AUDIO;
        }else{
            return TYPE_FILE;
        }
    }

    public static boolean fileExists(String fileName){
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 사진의 메타정보를 가져온다.
     * @param file
     * @param meta
     */
    public static void getMetaFromJpg(String file, HashMap<String, String> meta) {
        // GPS is added only when getLatLong reports success. The date prefers the EXIF DateTime
        // tag and falls back to the file's last-modified time. An IOException from reading EXIF is
        // printed, and the map keeps only what was already in it.
        do {
            try {
                ExifInterface exif = new ExifInterface(file);
                float[] latlon = new float[2];
                // getLatLong fills latlon as [latitude, longitude] and returns false when the tags
                // are absent, so no partial location is stored.
                if(exif.getLatLong(latlon)) {
                    meta.put(TAG_LATITUDE, String.valueOf(latlon[0]));
                    meta.put(TAG_LONGITUDE, String.valueOf(latlon[1]));
                }

                String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
                // With no EXIF date, the file modification time is used, and no date is stored if
                // the file has vanished.
                if(TextUtils.isEmpty(dateStr)) {
                    Date date = getFileDate(file);
                    if(date != null) {
                        dateStr = S_MjUtil.date2str(date);
                        meta.put(TAG_DATE, dateStr);
                    }
                }else{
                    // The EXIF text is parsed with the colon-separated pattern and re-emitted
                    // through date2str, so every reader stores dates in the same format.
                    Date date = S_MjUtil.str2date(dateStr, metaDateFormat);
                    dateStr = S_MjUtil.date2str(date);
                    meta.put(TAG_DATE, dateStr);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } while (false);
    }

    /**
     * Returns null for a missing file, otherwise its last-modified time; getMetaFromJpg and
     * getMetaFromFile check for that null.
     */
    public static Date getFileDate(String fileName){
        Date result = null;
        File file = new File(fileName);
        if(file.exists())
            result = new Date(file.lastModified());
        return result;
    }

    /**
     * Returns 0 for a missing file, so a missing file and an empty file give the same result.
     */
    public static long getFileSize(String fileName){
        long result = 0;
        File file = new File(fileName);
        if(file.exists())
            result = file.length();
        return result;
    }

    /**
     * Reads the rotation tag and parses it with a default of 0 when it is absent or not numeric.
     * Exceptions from setDataSource are not caught here, but the finally still releases the
     * retriever.
     */
    public static int getVideoRotate(String fileName){
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            return S_MjUtil.str2intDef(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
        } finally {
            releaseRetriever(retriever);
        }
    }

    /**
     * Swallows any exception from release so that the finally blocks calling it neither crash nor
     * hide an exception already in flight.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever){
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first '+' or '-' at or after from, or -1. Location strings from
     * MediaMetadataRetriever are sign-separated numbers in ISO 6709 style, so each sign marks
     * where a coordinate starts.
     */
    private static int coordSignIndex(String s, int from){
        for(int i = from; i < s.length(); i++){
            char c = s.charAt(i);
            if(c == '+' || c == '-')
                return i;
        }
        return -1;
    }

    /**
     * Duration is stored as the raw string the retriever returns, in milliseconds. Location is
     * stored only when both parts parse. Exceptions from setDataSource are not caught, so they
     * reach getMeta's caller.
     */
    public static void getMetaFromMP4(String file, HashMap<String, String> meta) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if(!TextUtils.isEmpty(duration))
                meta.put(TAG_DURATION, duration);

            String location = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            if(!TextUtils.isEmpty(location)) {
                String lon = getLongitude(location);
                String lat = getLatitude(location);

                // Both coordinates must be present; one alone is dropped so the map never holds
                // half a location.
                if(!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
                    meta.put(TAG_LATITUDE, lat);
                    meta.put(TAG_LONGITUDE, lon);
                }
            }
        } finally {
            releaseRetriever(retriever);
        }

        // The date always comes from the file modification time and is set after the retriever is
        // released, whatever the metadata held.
        Date date = getFileDate(file);
        String dateStr = S_MjUtil.date2str(date);
        meta.put(TAG_DATE, dateStr);
    }

    /**
     * Takes the text from the start up to the second sign. For "+12.5-45.25/", coordSignIndex(s,
     * 1) skips the leading '+' and finds '-' at 5, giving "+12.5", which becomes "12.5". Returns
     * null for empty input or when there is no second sign.
     */
    public static String getLatitude(String location){
        String result = null;

        do{
            if(TextUtils.isEmpty(location))
                break;

            location = location.trim();
            // Starting the search at 1 skips the latitude's own sign, which is always at index 0.
            int end = coordSignIndex(location, 1);
            if(end < 0)
                break;
            result = location.substring(0, end);
            if(result.startsWith("+"))
                result = result.substring(1);
        }while(false);

        return result;
    }

    /**
     * Takes the text from the second sign up to the next sign, the '/', or the end. For
     * "+12.5-45.25/", start is 5, there is no later sign, end becomes the '/' at 11, and the
     * result is "-45.25". With an altitude, as in "+12.5-45.25+100.0/", the '+' at 11 ends it
     * instead.
     */
    public static String getLongitude(String location){
        String result = null;

        do{
            if(TextUtils.isEmpty(location))
                break;

            location = location.trim();
            int start = coordSignIndex(location, 1);
            if(start < 0)
                break;
            int end = coordSignIndex(location, start + 1);
            // With no third sign (no altitude), the '/' terminator ends the longitude; if that is
            // missing too, the rest of the string is taken.
            if(end < 0)
                end = location.indexOf('/', start);
            result = location.substring(start, end < 0 ? location.length() : end);
            // A leading '+' is removed so positive values read as plain numbers; a '-' is kept.
            if(result.startsWith("+"))
                result = result.substring(1);
        }while(false);

        return result;
    }

    /**
     * 파일의 메타정보를 가져온다.
     * @param file
     * @param meta
     */
    public static void getMetaFromFile(String file, HashMap<String, String> meta) {
        // Only the modification date is added, and only when the file exists; the loop has no
        // break and runs once.
        do {
            Date date = getFileDate(file);
            if(date != null) {
                String dateStr = S_MjUtil.date2str(date);
                meta.put(TAG_DATE, dateStr);
            }
        } while (false);
    }

    // 사진 저장하기
    public static void saveImage(String fileName, byte[] data){
        // Splits the path with S_MjUtil.leftOfR and rightOfR on the path separator, creates the
        // directory tree, removes any previous file, and writes the bytes. It returns nothing, so
        // an I/O failure shows only as a printed stack trace.
        try {
            File dir = new File(S_MjUtil.leftOfR(fileName, File.separator));
            String newFile = S_MjUtil.rightOfR(fileName, File.separator);
            // The mkdirs result is ignored; when the directory already exists it returns false and
            // writing simply proceeds.
            dir.mkdirs();

            File outFile = new File(dir, newFile);
            if(outFile.exists()) outFile.delete(); // 이전에 있던 픽쳐 삭제
            FileOutputStream outStream = new FileOutputStream(outFile);
            try {
                outStream.write(data);
                outStream.flush();
            } finally {
                // Closing in finally releases the file handle even when write or flush throws; the
                // IOException is then caught below.
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes data as-is after creating parent directories; an existing file is not deleted first
     * but is truncated when FileOutputStream opens it.
     */
    public static void saveImage(String fileName, byte[] data, int rotate){
        try {
            File dir = new File(S_MjUtil.leftOfR(fileName, File.separator));
            String newFile = S_MjUtil.rightOfR(fileName, File.separator);
            dir.mkdirs();

            File outFile = new File(dir, newFile);
            FileOutputStream outStream = new FileOutputStream(outFile);
            try {
                outStream.write(data);
                outStream.flush();
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Media 파일이 생성되면 갤러리에 등록한다.
     */
    public static boolean broadcastMediaFile(MediaItem item){
        // Returns true only when gMainActivity is set, the file exists, the item type is video or
        // image, and the MediaStore insert returns a URI. Any other type leaves contentUri null,
        // which is logged and returns false.
        boolean result = false;
        do{
            if(S_Define.gMainActivity == null)
                break;

            File f = new File(item.getFileName());
            if(f.exists()) {
                // Passing false for ownerOnly grants read and write to everyone, not just the
                // owner, so the media scanner and gallery apps can open the file.
                f.setReadable(true, false);
                f.setWritable(true, false);

                ContentValues values = new ContentValues();
                Uri contentUri = null;

                if(MediaUtils.TYPE_VIDEO.equals(item.getMediaType())) {
                    // The title joins the DomainList domain, the item key and the upload file key;
                    // the display name uses only key and upFileKey.
                    values.put(MediaStore.Video.Media.TITLE, DomainList.domainList().domain() + "/Video/" + item.getKey()
                            + "/" + item.getUpFileKey());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, item.getKey() + "/" + item.getUpFileKey());
                    // Both timestamps are the moment of registration, not the file's own time.
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    // DATA stores the absolute path; getImageThumb and getUriFromPath later find
                    // the row by matching this exact column.
                    values.put(MediaStore.Video.Media.DATA, item.getFileName());
                    values.put(MediaStore.Video.Media.LONGITUDE, item.getLongitude());
                    values.put(MediaStore.Video.Media.LATITUDE, item.getLatitude());
                    contentUri = S_Define.gMainActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }else if(MediaUtils.TYPE_IMAGE.equals(item.getMediaType())){
                    values.put(MediaStore.Images.Media.TITLE, DomainList.domainList().domain() + "/Video/" + item.getKey()
                            + "/" + item.getUpFileKey());
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, item.getKey() + "/" + item.getUpFileKey());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, item.getFileName());
                    values.put(MediaStore.Images.Media.LONGITUDE, item.getLongitude());
                    values.put(MediaStore.Images.Media.LATITUDE, item.getLatitude());
                    contentUri = S_Define.gMainActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }

                if (contentUri == null) {
                    // Media 등록 실패
                    Log.d("SampleVideoRecorder", "Media insert failed.");
                } else {
                    // 미디어 스케너 브로드 캐스팅
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    S_Define.gMainActivity.sendBroadcast(intent);
                    result = true;
                }
            }
        }while(false);
        return result;
    }

    /**
     * Same flow as the MediaItem overload, but the type comes from getFileType and audio is also
     * registered, under the audio collection with an "audio/mp3" MIME type and no location
     * columns.
     */
    public static boolean broadcastMediaFile(UploadList.UploadItem item){
        boolean result = false;
        do{
            if(S_Define.gMainActivity == null)
                break;

            File f = new File(item.getFileName());
            if(f.exists()) {
                f.setReadable(true, false);
                f.setWritable(true, false);

                ContentValues values = new ContentValues();
                Uri contentUri = null;

                if(MediaUtils.TYPE_VIDEO.equals(item.getFileType())) {
                    values.put(MediaStore.Video.Media.TITLE, DomainList.domainList().domain() + "/Video/" + item.getKey()
                            + "/" + item.getUpFileKey());
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, item.getKey() + "/" + item.getUpFileKey());
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATA, item.getFileName());
                    values.put(MediaStore.Video.Media.LONGITUDE, item.getLongitude());
                    values.put(MediaStore.Video.Media.LATITUDE, item.getLatitude());
                    contentUri = S_Define.gMainActivity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }else if(MediaUtils.TYPE_IMAGE.equals(item.getFileType())){
                    values.put(MediaStore.Images.Media.TITLE, DomainList.domainList().domain() + "/Video/" + item.getKey()
                            + "/" + item.getUpFileKey());
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, item.getKey() + "/" + item.getUpFileKey());
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.DATA, item.getFileName());
                    values.put(MediaStore.Images.Media.LONGITUDE, item.getLongitude());
                    values.put(MediaStore.Images.Media.LATITUDE, item.getLatitude());
                    contentUri = S_Define.gMainActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }else if(MediaUtils.TYPE_AUDIO.equals(item.getFileType())){
                    // Audio titles use "/Audio/" in the path built from the domain and keys.
                    values.put(MediaStore.Audio.Media.TITLE, DomainList.domainList().domain() + "/Audio/" + item.getKey()
                            + "/" + item.getUpFileKey());
                    values.put(MediaStore.Audio.Media.DISPLAY_NAME, item.getKey() + "/" + item.getUpFileKey());
                    values.put(MediaStore.Audio.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.Audio.Media.DATA, item.getFileName());
                    contentUri = S_Define.gMainActivity.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                }

                if (contentUri == null) {
                    // Media 등록 실패
                    Log.d("SampleVideoRecorder", "Media insert failed.");
                } else {
                    // 미디어 스케너 브로드 캐스팅
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    S_Define.gMainActivity.sendBroadcast(intent);
                    result = true;
                }
            }
        }while(false);
        return result;
    }

    /**
     * Decodes the whole image at full resolution; BitmapFactory returns null when the file cannot
     * be decoded.
     */
    public static Bitmap getImageFull(String path){
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Scales so the longer side is at most reqSize, then applies the EXIF rotation for JPEGs. For
     * 4000x3000 with reqSize 1000, the ratio is 0.25 and the result is 1000x750. A null decode
     * throws on getWidth, and that exception is caught, so the method returns null.
     */
    public static Bitmap getImageThumbSize(String path, int reqSize){
        Bitmap result = null;
        try{
            result = getImageFull(path);

            int w = result.getWidth();
            int h = result.getHeight();

            int max = Math.max(w, h);
            // Images already within reqSize keep their size; they are never enlarged.
            if(max > reqSize) {
                float ratio = (float) reqSize / (float) max;
                w = Math.round(w * ratio);
                h = Math.round(h * ratio);
                result = Bitmap.createScaledBitmap(result, w, h, true);
            }

            // Rotation runs after scaling, so the matrix works on the smaller bitmap.
            if(result != null && isJpg(path)){
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if(orientation != ExifInterface.ORIENTATION_NORMAL){
                    Matrix matrix = new Matrix();
                    // Orientation values other than the three rotations (mirror and transpose)
                    // leave the matrix as identity, so createBitmap returns an unrotated copy.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public static Bitmap getImageThumbMini(String path){
        return getImageThumb(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getImageThumbMicro(String path){
        return getImageThumb(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    /**
     * Looks up the MediaStore row whose DATA equals path, which is the value broadcastMediaFile
     * stores, and asks MediaStore for a thumbnail of the given kind. When no row matches, imgId
     * stays -1. Any exception, including a null gMainActivity, is caught and gives null.
     */
    private static Bitmap getImageThumb(String path, int kind){
        Bitmap bitmap = null;
        try {
            long imgId = -1;
            String[] projection = { MediaStore.Images.Media._ID };

            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selArgs = { path };

            Cursor imageCursor = S_Define.gMainActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);
            if(imageCursor != null && imageCursor.moveToFirst()){
                int idIndex = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                imgId = imageCursor.getInt(idIndex);
            }
            imageCursor.close();

            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inDither = true;
            // Subsampling by 6 and RGB_565 (2 bytes per pixel instead of 4) keep the decoded
            // thumbnail small in memory.
            bitmapOptions.inSampleSize = 6;
            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(S_Define.gMainActivity.getContentResolver(), imgId, kind, bitmapOptions);
            // MediaStore thumbnails are not rotated to match the EXIF tag, so the same rotation as
            // in getImageThumbSize is applied here.
            if(bitmap != null && isJpg(path)){
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if(orientation != ExifInterface.ORIENTATION_NORMAL){
                    Matrix matrix = new Matrix();
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            matrix.postRotate(90);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            matrix.postRotate(180);
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            matrix.postRotate(270);
                            break;
                    }
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Uri getUriFromPath(String filePath){
        long photoId;
        Uri photoUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        Uri photo = Uri.parse(filePath);
        String path = photo.getPath();

        Cursor cursor = S_Define.gMainActivity.getContentResolver().query(photoUri, null, "_data=?", new String[]{ path }, null);
        try {
            // moveToNext on a fresh cursor moves to the first row; the finally still closes the
            // cursor on the early return.
            if(!cursor.moveToNext())
                return null;
            photoId = cursor.getInt(cursor.getColumnIndex("_id"));
        } finally {
            cursor.close();
        }
        photoUri = ContentUris.withAppendedId(photoUri, photoId);

        return photoUri;
    }

    /**
     * Two-pass decode: the first pass with inJustDecodeBounds only fills outWidth and outHeight
     * without allocating pixels, and the second decodes at the computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFile, int reqWidth, int reqHeight){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * Two-pass decode over one network stream: mark with a large read limit lets reset rewind
     * after the bounds pass, so only one connection is opened. The download runs on the calling
     * thread. Only IOException is caught, and it leaves the result null.
     */
    public static Bitmap decodeSampledBitmapFromUrl(String imageUrl, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            BufferedInputStream is = new BufferedInputStream(url.openConnection().getInputStream());
            try {
                is.mark(102400000);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, options);
                is.reset();

                options.inSampleSize = MediaUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns 1 when the image already fits. Otherwise it doubles the sample size while both
     * halved dimensions stay at or above the request. For 4000x3000 with a 1000x750 request, the
     * halves are 2000x1500: the size goes 1→2 (2000≥1000, 1500≥750), 2→4 (1000≥1000, 750≥750),
     * then stops at 4 (500<1000), decoding to about 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions
            // at least as large as the requested height and width.
            while ((heightRatio / inSampleSize) >= reqHeight
                    && (widthRatio / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Frame grabs are made by ThumbnailUtils at the mini, micro and full-screen sizes; they return
     * null when no frame can be extracted.
     */
    public static Bitmap getVideoThumbMini(String path){
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    public static Bitmap getVideoThumbMicro(String path){
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
    }

    public static Bitmap getVideoThumbFullSize(String path){
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Picasso transformation that scales to a fixed width for landscape sources or a fixed height
     * otherwise, keeping aspect ratio. key() must differ for different sizes because Picasso uses
     * it to cache transformed results.
     */
    public static class BitmapTransform implements Transformation {

        private final int maxWidth;
        private final int maxHeight;

        public BitmapTransform(int maxWidth, int maxHeight) {
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth, targetHeight;
            double aspectRatio;

            // Landscape sources get maxWidth; portrait and square ones get maxHeight. For
            // 2000x1000 with maxWidth 800, the height is 800·0.5 = 400. Smaller sources are
            // enlarged as well, and the (int) cast truncates fractions.
            if (source.getWidth() > source.getHeight()) {
                targetWidth = maxWidth;
                aspectRatio = (double) source.getHeight() / (double) source.getWidth();
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = maxHeight;
                aspectRatio = (double) source.getWidth() / (double) source.getHeight();
                targetWidth = (int) (targetHeight * aspectRatio);
            }

            Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
            // Picasso requires the source to be recycled when a new bitmap is returned, and must
            // not be recycled when createScaledBitmap hands back the same instance.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            return maxWidth + "x" + maxHeight;
        }
    }

    /**
     * State of one capture. The media type is fixed at construction. Location and duration stay
     * null until set, and the record timestamps stay 0 until startRecord and stopRecord run.
     * broadcastMediaFile reads the file name, type, location and both keys.
     */
    public static class MediaItem{
        private Double mLongitude = null;
        private Double mLatitude = null;
        private Integer mDuration = null;
        private String mFileName = null;
        private long mRecordStart = 0;
        private long mRecordStop = 0;
        private String mMediaType = null;
        private String mAddress = null;
        private String mTitle = null;
        private String mKey = null;
        private String mUpFileKey = null;

        public MediaItem(String mediaType){
            mMediaType = mediaType;
        }

        public void setTitle(String title){
            mTitle = title;
        }

        public String getTitle(){
            return mTitle;
        }

        public void setFileName(String fileName){
            mFileName = fileName;
        }

        public String getFileName(){
            return mFileName;
        }

        public String getMediaType(){
            return mMediaType;
        }

        /**
         * getProgressTime measures from this timestamp, so it must be called first; otherwise
         * elapsed time is counted from the epoch.
         */
        public void startRecord(){
            mRecordStart = System.currentTimeMillis();
        }

        public void stopRecord(){
            mRecordStop = System.currentTimeMillis();
        }

        /**
         * Does nothing when the file is missing or the duration metadata is empty. A positive
         * parsed value is stored in milliseconds, while zero or an unparsable string clears the
         * duration to null.
         */
        public void setMovieDuration(){
            if(FileUtils.isFileExists(mFileName)){
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getFileName());
                    String cDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if(!S_MjUtil.isEmpty(cDuration)) {
                        int duration = S_MjUtil.str2intDef(cDuration, -1);
                        if (duration > 0)
                            setDuration(duration);
                        else
                            setDuration(null);
                    }
                } finally {
                    releaseRetriever(retriever);
                }
            }
        }

        /**
         * True only when both coordinates are set; setting just one still reports no location.
         */
        public boolean isLocation(){
            return mLongitude != null && mLatitude != null;
        }

        /**
         * Same rule as the static getFileSize: 0 for a missing file.
         */
        public long getFileSize(){
            long result = 0;
            File file = new File(mFileName);
            if(file.exists())
                result = file.length();
            return result;
        }

        public long getRecordStart() {
            return mRecordStart;
        }

        public long getRecordStop() {
            return mRecordStop;
        }

        /**
         * Elapsed milliseconds since startRecord, measured against now; it keeps growing after
         * stopRecord.
         */
        public long getProgressTime(){
            return System.currentTimeMillis() - mRecordStart;
        }

        public void setLongitude(Double longitude) {
            mLongitude = longitude;
        }

        public Double getLongitude() {
            return mLongitude;
        }

        public void setLatitude(Double latitude) {
            mLatitude = latitude;
        }

        public Double getLatitude() {
            return mLatitude;
        }

        public void setDuration(Integer duration) {
            mDuration = duration;
        }

        public Integer getDuration() {
            return mDuration;
        }

        public void setAddress(String address){
            mAddress = address;
        }

        public String getAddress(){
            return mAddress;
        }

        public void setKey(String key){
            mKey = key;
        }

        public String getKey(){
            return mKey;
        }

        public void setUpFileKey(String fileKey){
            mUpFileKey = fileKey;
        }

        public String getUpFileKey(){
            return mUpFileKey;
        }
    }

    /**
     * Returns null for null input; otherwise takes a centered xMax by xMax crop through
     * cropCenterBitmap without scaling.
     */
    public static Bitmap cropSquare(Bitmap src, int xMax){
        Bitmap result = null;

        do{
            if(src == null)
                break;

            result = cropCenterBitmap(src, xMax, xMax);
        }while(false);

        return result;
    }

    /**
     * Scales to exactly xMax by xMax, so non-square sources are stretched rather than cropped.
     */
    public static Bitmap resizeSquare(Bitmap src, int xMax){
        Bitmap result = null;

        do{
            if(src == null)
                break;

            result = Bitmap.createScaledBitmap(src, xMax, xMax, true);
        }while(false);

        return result;
    }

    /**
     * Returns src unchanged when it is null or smaller than the target in both dimensions.
     * Otherwise it cuts a centered region clamped to the image. For 1200x800 into 600x600, x=300
     * and y=100. For 500x800 into 600x600, x=0, y=100 and the width clamps to 500, giving 500x600.
     */
    public static Bitmap cropCenterBitmap(Bitmap src, int width, int height) {
        do {
            if (src == null)
                break;

            int w = src.getWidth();
            int h = src.getHeight();
            if (w < width && h < height)
                break;

            int x = 0;
            int y = 0;

            // 크롭 이미지의 가로 x축 계산
            if (w > width) {
                x = (w - width) / 2;
            }

            // 크롭 이미지의 세로 y축 계산
            if (h > height) {
                y = (h - height) / 2;
            }

            int cw = width; // 크롭 이미지 넓이
            int ch = height; // 크롭 세로 높이

            // 넓이나 높이가 이미지보다 클 경우 이미지 넓이나 높이만큼 크롭한다.
            if (w < width)
                cw = w;

            if (h < height)
                ch = h;

            // A new bitmap is returned and src is not recycled, so the caller still owns the
            // original.
            src = Bitmap.createBitmap(src, x, y, cw, ch);
        } while (false);

        return src;
    }

    /**
     * Returns null for types other than image, video or audio, or when no directory can be
     * created. Otherwise it returns a path like root/<lower-cased
     * domain>/prefix_yyyyMMdd_HHmmssSSS.ext. Only the directory is created here; the file itself
     * is not.
     */
    public static String newMediaFile(String mediaType, String prefix){
        String mediaDir = null;
        String result = null;
        String fileExt = null;

        do {
            if (MediaUtils.TYPE_IMAGE.equals(mediaType)) {
                mediaDir = Environment.DIRECTORY_PICTURES;
                fileExt = "jpg";
            } else if (MediaUtils.TYPE_VIDEO.equals(mediaType)) {
                mediaDir = Environment.DIRECTORY_MOVIES;
                fileExt = "mp4";
            } else if (MediaUtils.TYPE_AUDIO.equals(mediaType)) {
                mediaDir = Environment.DIRECTORY_MUSIC;
                fileExt = "mp3";
            } else
                break;

            File root = Environment.getExternalStoragePublicDirectory(mediaDir);
            // Image and video fall back to DCIM when their own public directory is unusable; audio
            // skips that step. All types then try the system root.
            if((root == null || root.getAbsolutePath().isEmpty()) && !MediaUtils.TYPE_AUDIO.equals(mediaType))
                root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if(root == null || root.getAbsolutePath().isEmpty())
                root = Environment.getRootDirectory();

            if(root == null || root.getAbsolutePath().isEmpty())
                break;

            File mediaStorageDir = new File(root, DomainList.domainList().domain().toLowerCase());

            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    break;
                }
            }

            // The directory is opened to all users, matching the permissions broadcastMediaFile
            // sets on the files.
            mediaStorageDir.setReadable(true, false);
            mediaStorageDir.setWritable(true, false);

            // A millisecond timestamp makes collisions unlikely for names built in quick
            // succession.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            String fileName = String.format(prefix + "_%s", timeStamp);
            result = String.format("%s/%s.%s", mediaStorageDir.toString(), fileName, fileExt);
            File file = new  File(result);
            int idx = 0;
            // When the timestamped name is taken, "(1)" is inserted before the extension.
            if(file.exists()){
                result = String.format("%s/%s(%d).%s", mediaStorageDir.toString(), fileName, ++idx, fileExt);
                file = new  File(result);
            }
        } while (false);

        return result;
    }

    /**
     * Returns "" when no main activity is set; otherwise returns key + ".jpg" inside
     * S_Define.gInternalThumbDir. The file is only named, not created.
     */
    public static String internalThumbPath(String key){
        if(S_Define.gMainActivity == null)
            return "";

        File file = new File(S_Define.gInternalThumbDir, key + ".jpg");
        return file.getAbsolutePath();
    }

    /**
     * Quality is Bitmap.compress's 0–100 JPEG quality. Closing a ByteArrayOutputStream has no
     * effect, so the bytes are copied out before close.
     */
    public static byte[] bitmap2JPEG(Bitmap xBitmap, int xQuality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        xBitmap.compress(Bitmap.CompressFormat.JPEG, xQuality, stream);
        byte[] byteArray = stream.toByteArray();

        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
        return byteArray;
    }

    /**
     * Returns duration in milliseconds, or 0 when the file is missing, the metadata is empty, or
     * it does not parse. The break inside try still runs the finally, so the retriever is always
     * released; exceptions from setDataSource propagate.
     */
    public static int getDuration(String fileName){
        int result = 0;

        do{
            if(!FileUtils.isFileExists(fileName))
                break;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileName);
                String cDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if(S_MjUtil.isEmpty(cDuration))
                    break;

                result = S_MjUtil.str2intDef(cDuration, 0);
            } finally {
                releaseRetriever(retriever);
            }
        }while(false);
        return result;
    }
}
