/*
 * Reads a per-domain INI configuration for the login domain on a background task and copies its
 * address, STUN, feature and product values into that domain's entry. When the server lists an
 * Android version different from the running app's and gives a download path, a second background
 * task downloads the APK while posting progress messages. The installer is launched only if the
 * archive's package name and signature set match the running app. Results reach the main handler
 * as numbered messages, and both download loops stop early when S_Define.gAppClose becomes true.
 */
package com.bradevo.inframeeting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.obvivio.SettingConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashSet;

import briberix.ebs.mjutil.S_Constant;
import briberix.ebs.mjutil.S_IniFile;
import briberix.ebs.mjutil.S_MjUtil;

public class S_Version_Check {

    /**
     * Static flag read after each chunk of the live-update download; it is reset to false when
     * each live update starts, and once true the loop stops and the result becomes "cancel".
     */
    public static boolean mIsDownloadCancel = false;
    public S_Version_Check(){
    }

    /**
     * The URL argument is passed as params[1], but the INI branch builds its own URL from the
     * login domain and never reads it.
     */
    public void getSysIniFile(String xUrl){

        ASync_Download async = new ASync_Download();
        async.execute("INI", xUrl);
    }

    /**
     * Dispatches on params[0]: "INI" fetches the configuration, "APK" downloads params[1] and
     * installs it, and any other tag does nothing.
     */
    private class ASync_Download extends AsyncTask<String, Void, Object> {

        @Override
        protected Object doInBackground(String... params) {

            if( params[0].equals("INI") ) {

                    // If no entry is found for the login domain, the task ends without sending any
                    // handler message.
                    DomainList.Domain oDomain = DomainList.domainList().getDomain(DomainList.gLoginDomain);
                    if (oDomain != null) {

                        // The domain name is URL-encoded so characters such as spaces or
                        // ampersands cannot break the query string.
                        String url = "http://admin.config-server.example/config/config.php?domain=" + URLEncoder.encode(oDomain.domain());
                        String cIniFile = downLoadFile(url, "server_config.ini");
                        // downLoadFile returns an empty path on IOException or when the app is
                        // closing; the configuration steps are then skipped and only 158 is sent.
                        if (!cIniFile.isEmpty()) {
                            S_IniFile oIni = new S_IniFile(cIniFile);

                            // The server address is updated only in domain-connect mode; an empty
                            // IP clears the stored IP and returns early with 158, so the user
                            // config is not saved.
                            if (S_Define.isDomainConnect()) {
                                String cIP = oIni.getStringProperty(oDomain.domain(), "IP", "");
                                if (cIP.isEmpty()) {
                                    oDomain.ip("");
                                    S_Define.gMainHandler.sendEmptyMessage(158);
                                    return null;
                                }
                                oDomain.ip(cIP);
                                oDomain.port(oIni.getStringProperty(oDomain.domain(), "PORT", ""));
                                oDomain.tcpPort(oIni.getStringProperty(oDomain.domain(), "TCP_PORT", ""));

                                SettingConfig.saveUserConfig(S_Define.gMainActivity);
                            }

                            oDomain.stunIP(oIni.getStringProperty(oDomain.domain(), "STUNIP", ""));
                            oDomain.stunPort(oIni.getStringProperty(oDomain.domain(), "STUNPORT", "3478"));

                            // COCON and RECORDING default to the entry's current values, so a
                            // missing key leaves the existing setting unchanged.
                            oDomain.connectionCount(oIni.getStringProperty(oDomain.domain(), "COCON", oDomain.connectionCount()));
                            oDomain.recordingSupported(oIni.getStringProperty(oDomain.domain(), "RECORDING", oDomain.recordingSupported()).toUpperCase());

                            // A feature is on only when its value uppercases to "ON": "on" gives
                            // true, while "yes" or a missing key gives false.
                            oDomain.useGPS(oIni.getStringProperty(oDomain.domain(), "GPS", "OFF").toUpperCase().equals("ON"));
                            oDomain.useUsbCam(oIni.getStringProperty(oDomain.domain(), "UVC", "OFF").toUpperCase().equals("ON"));
                            oDomain.useDroneCam(oIni.getStringProperty(oDomain.domain(), "DRONE", "OFF").toUpperCase().equals("ON"));
                            oDomain.productVersion(oIni.getStringProperty(oDomain.domain(), "CLASS", "LIGHT").toUpperCase());
                            if( oDomain.domain().equalsIgnoreCase("KWLAND") || oDomain.domain().equalsIgnoreCase("KWLAND") ){
                                // 이 도메인은 무조건 LIGHT
                                oDomain.productVersion("LIGHT");
                            }
                            // CLASS was uppercased above, so "Full" stays FULL, while "PRO" or any
                            // other value becomes LIGHT.
                            if( !"ZZG".equalsIgnoreCase(oDomain.productVersion()) && !"FULL".equalsIgnoreCase(oDomain.productVersion()) ){
                                // ZZG, FULL 외에는 젼부 LIGHT
                                oDomain.productVersion("LIGHT");
                            }
                            oDomain.usePSTN(oIni.getStringProperty(oDomain.domain(), "PSTN", "OFF").toUpperCase().equals("ON"));
                            if( S_MjUtil.isEmpty(S_Define.gPhoneCountryNumber)){
                            }
                            oDomain.product(oIni.getStringProperty(oDomain.domain(), "PRODUCT", "").toUpperCase());
                            // Any PRODUCT other than FLAT or METER, including the empty default,
                            // becomes FREE.
                            if( !"FLAT".equalsIgnoreCase(oDomain.product()) && !"METER".equalsIgnoreCase(oDomain.product()) ){
                                oDomain.product("FREE");
                            }
                            // These overrides come after the normalization steps, so those steps
                            // cannot undo them.
                            if( oDomain.domain().equalsIgnoreCase("YJTEST")   ) {
                                // YJTEST 도메인은 모든 기능 사용
                                oDomain.usePSTN(true);
                                oDomain.useDroneCam(true);
                                oDomain.useUsbCam(true);
                                oDomain.productVersion("FULL");
                                oDomain.product("FREE");
                                oDomain.recordingSupported("ALL");
                            }
                            // The default is the app's own version, so a missing ANDROID key
                            // compares equal and no update starts. Returning right after the live
                            // update starts keeps 158 from being sent here; that task's
                            // onPostExecute later sends 158 or 165 instead.
                            String cServerVer = oIni.getStringProperty(oDomain.domain(), "ANDROID", S_Define.appVersion());
                            if (!S_MjUtil.isEmpty(cServerVer) && !cServerVer.equals(S_Define.appVersion()) && !"YJTEST".equalsIgnoreCase(oDomain.domain())) {
                                String cApkRemote = oIni.getStringProperty(oDomain.domain(), "ANDROIDPATH", "");
                                if (!cApkRemote.isEmpty()) {
                                    ASync_LiveUpdate asyncUpdate = new ASync_LiveUpdate();
                                    asyncUpdate.execute(cServerVer, cApkRemote, S_Define.appName() + ".apk");
                                    return null;
                                }
                            }
                        }
                        S_Define.gMainHandler.sendEmptyMessage(158);
                    }
            }else if( params[0].equals("APK") ){

                // The downloaded file is installed only if the app is not closing and the download
                // produced a path; 158 is sent in every case.
                String cApklocal = downLoadFile(params[1], S_Define.appName() + ".apk");
                if( !S_Define.gAppClose && !cApklocal.isEmpty() ){
                    installNewApk(cApklocal);
                }
                S_Define.gMainHandler.sendEmptyMessage(158);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Streams the GET response in 1 KB chunks into download/<name>, and the nested finally blocks
     * close the input stream, the file and the connection even when an exception is thrown. It
     * returns the external-storage path only when gAppClose did not interrupt the download; on
     * IOException it posts 155 with the URL and returns an empty string.
     */
    private String downLoadFile(String xUrl, String xLocalFileName){

        String cRet = "";

        try {

            URL url = new URL(xUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try {
            c.setRequestMethod("GET");
            c.connect();

            FileOutputStream fos = S_Define.getFileOutputStreamOnAndroid("download", xLocalFileName);
            try {

            InputStream is = c.getInputStream();
            try {

            byte[] buffer = new byte[1024];
            int len1 = 0;
            while ((len1 = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len1);
                // Breaking out here leaves a partial file, but cRet then stays empty, so callers
                // never receive its path.
                if( S_Define.gAppClose ) break;
            }
            } finally {
                is.close();
            }
            } finally {
                fos.close();
            }
            } finally {
                c.disconnect();
            }

            if( !S_Define.gAppClose ) {
                cRet = Environment.getExternalStorageDirectory() + "/download/" + xLocalFileName;
            }

        } catch (IOException e) {

            // 다운로드를 실패했을때...
            S_Define.postMessage(S_Define.gMainHandler, 155,
                    S_Define.resString(R.string.url_fail_to) + xUrl);
        }

        return cRet;
    }

    /**
     * Issues a GET and opens the response stream without reading it; the result is always an empty
     * string, and 155 is posted with the URL on IOException.
     */
    private String callUrl(String xUrl){

        String cRet = "";

        try {

            URL url = new URL(xUrl);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();
            c.getInputStream();

        } catch (IOException e) {

            // 요청을 실패했을때...
            S_Define.postMessage(S_Define.gMainHandler, 155,
                    S_Define.resString(R.string.url_fail_to) + xUrl);
        }

        return cRet;
    }

    /**
     * Signatures are compared as sets, so their order does not matter. The result is false when
     * the archive cannot be parsed, has no signatures, declares a different package name, or when
     * the app's own package info is unavailable.
     */
    private boolean isSignedLikeThisApp(String xApkFilename){

        try {
            PackageManager pm = S_Define.gMainActivity.getPackageManager();
            String cPackage = S_Define.gMainActivity.getPackageName();
            PackageInfo oArchive = pm.getPackageArchiveInfo(xApkFilename, PackageManager.GET_SIGNATURES);
            if (oArchive == null || oArchive.signatures == null || oArchive.signatures.length == 0
                    || !cPackage.equals(oArchive.packageName)) {
                return false;
            }
            PackageInfo oSelf = pm.getPackageInfo(cPackage, PackageManager.GET_SIGNATURES);
            if (oSelf == null || oSelf.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(oSelf.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(oArchive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A rejected file is deleted before returning. Otherwise the archive is opened with
     * ACTION_VIEW and the package-archive MIME type in a new task; true means the installer
     * activity was started, not that installation finished.
     */
    private boolean installNewApk(String xApkFilename){

        if( !isSignedLikeThisApp(xApkFilename) ){
            new File(xApkFilename).delete();
            return false;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType( Uri.fromFile(new File(xApkFilename)), "application/vnd.android.package-archive");
        installIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        S_Define.gMainActivity.startActivity(installIntent);

        return true;
    }

    private class ASync_LiveUpdate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String cRet;
            mIsDownloadCancel = false;

            try {

                // Results take the form type, separator, data; fewer than three parameters yields
                // "cancel" before any network work.
                if( params.length < 3 ) return "cancel" + S_Constant.x01;

                String cServerVersion = params[0];
                String cServerUrl     = params[1];
                String cLocalFileName = params[2];

                // 162 carries the server version and is posted before the connection opens.
                S_Define.postMessage(S_Define.gMainHandler, 162, cServerVersion);

                URL url = new URL(cServerUrl);
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.connect();

                FileOutputStream fos = S_Define.getFileOutputStreamOnAndroid("download", cLocalFileName);
                try {

                InputStream is = c.getInputStream();
                try {

                // getContentLength gives -1 when the server sends no length, so progress can read
                // "2048/-1"; with a 5000-byte file, two full reads post "1024/5000" and then
                // "2048/5000".
                int maxLength = c.getContentLength();
                int downLength = 0;

                int len1;
                byte[] buffer = new byte[1024];
                while ((len1 = is.read(buffer)) != -1) {

                    downLength = downLength + len1;
                    fos.write(buffer, 0, len1);

                    S_Define.postMessage(S_Define.gMainHandler, 163,
                            String.format("%d/%d", downLength, maxLength));

                    if (S_Define.gAppClose) break;
                    if (mIsDownloadCancel) break;
                }
                } finally {
                    is.close();
                }
                } finally {
                    fos.close();
                    c.disconnect();
                }

                // Only an uninterrupted download yields "ok" with the local path; an IOException
                // instead produces "fail" followed by the exception message.
                if (!S_Define.gAppClose && !mIsDownloadCancel ) {
                    cRet = "ok" + S_Constant.x01 +
                                Environment.getExternalStorageDirectory() + "/download/" + cLocalFileName;
                }else{
                    cRet = "cancel" + S_Constant.x01;
                }

            } catch (IOException e) {

                // 다운로드를 실패했을때...
                cRet = "fail" + S_Constant.x01 + e.getMessage();
            }

            return cRet;
        }

        /**
         * Runs on the UI thread and posts the raw result as 164 before acting on it. An "ok"
         * result sends 165 once the installer starts, and 158 when the path is empty or the
         * signature check rejects the file.
         */
        @Override
        protected void onPostExecute(String result) {

            // type + chr(0x01) + data
            S_Define.postMessage(S_Define.gMainHandler, 164, result);
            String type = S_MjUtil.leftOf(result, S_Constant.x01);
            if( "ok".equals(type) ){
                String cApklocal = S_MjUtil.rightOf(result, S_Constant.x01);
                if( !cApklocal.isEmpty() && installNewApk(cApklocal) ){
                    S_Define.gMainHandler.sendEmptyMessage(165);
                }else{
                    S_Define.gMainHandler.sendEmptyMessage(158);
                }
            }else{    // cancelled or failed: the login goes on
                S_Define.gMainHandler.sendEmptyMessage(158);
            }
            super.onPostExecute(result);
        }
    }

}
