/*
 * Writes a CRLF ini file with a comment line, two sections and a value that contains '=', then
 * reads it with S_IniFile. Section and key names match regardless of case, spaces around '=' are
 * trimmed, and only the first '=' splits a key from its value. A missing key, a missing section or
 * a missing file each yields the given default.
 */
package briberix.ebs.mjutil;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S_IniFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsDomainSectionsAsTheConfigCheckDoes() throws Exception {
        File ini = tmp.newFile("server_config.ini");
        Files.write(ini.toPath(), ("; server settings\r\n[ICUC_LOGIN]\r\nIP = 127.0.0.1\r\nPORT=7000\r\nGPS=on\r\n"
                + "ANDROIDPATH=http://127.0.0.1/a=b.apk\r\n[OTHER]\r\nIP=10.0.0.1\r\n").getBytes(StandardCharsets.UTF_8));
        S_IniFile oIni = new S_IniFile(ini.getPath());

        assertEquals("127.0.0.1", oIni.getStringProperty("icuc_login", "IP", ""));
        assertEquals("7000", oIni.getStringProperty("ICUC_LOGIN", "port", ""));
        assertEquals("http://127.0.0.1/a=b.apk", oIni.getStringProperty("ICUC_LOGIN", "ANDROIDPATH", ""));
        assertEquals("3478", oIni.getStringProperty("ICUC_LOGIN", "STUNPORT", "3478"));
        assertEquals("LIGHT", oIni.getStringProperty("NO_SUCH", "CLASS", "LIGHT"));
        assertEquals("", new S_IniFile(tmp.getRoot() + "/missing.ini").getStringProperty("ICUC_LOGIN", "IP", ""));
    }
}
