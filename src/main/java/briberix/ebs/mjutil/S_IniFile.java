/*
 * Loads an INI file into a map once, in the constructor, and answers lookups from it. Names are
 * upper-cased both when stored and when looked up, so matching ignores case.
 */
package briberix.ebs.mjutil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Reads a Windows-style INI file ([SECTION] headers, KEY=value lines; ';' and '#' start comments).
 * Sections and keys are matched without regard to case; an unreadable file reads as empty.
 */
public class S_IniFile {
    /**
     * Maps a section name to its own map of key to trimmed value; a section named twice shares one
     * inner map.
     */
    private final HashMap<String, HashMap<String, String>> mSections = new HashMap<String, HashMap<String, String>>();

    public S_IniFile(String AFileName) {
        try (BufferedReader oReader = new BufferedReader(new InputStreamReader(new FileInputStream(AFileName), StandardCharsets.UTF_8))) {
            HashMap<String, String> oSection = null;
            String cLine;
            while ((cLine = oReader.readLine()) != null) {
                // The UTF-8 byte-order mark is stripped so that the first line still parses.
                cLine = cLine.replace("\uFEFF", "").trim();
                if (cLine.isEmpty() || cLine.startsWith(";") || cLine.startsWith("#")) continue;
                if (cLine.startsWith("[") && cLine.endsWith("]")) {
                    String cName = cLine.substring(1, cLine.length() - 1).trim().toUpperCase();
                    oSection = mSections.get(cName);
                    if (oSection == null) {
                        oSection = new HashMap<String, String>();
                        mSections.put(cName, oSection);
                    }
                } else if (oSection != null && cLine.contains("=")) {
                    // Pairs before the first header have no section and are dropped, and a later
                    // duplicate key overwrites the earlier one.
                    oSection.put(S_MjUtil.leftOf(cLine, "=").trim().toUpperCase(), S_MjUtil.rightOf(cLine, "=").trim());
                }
            }
        } catch (IOException e) {
            // Any read error, including a missing file, discards what was read, so the object
            // answers as if empty.
            mSections.clear();
        }
    }

    public String getStringProperty(String ASection, String AKey, String ADefault) {
        HashMap<String, String> oSection = mSections.get(ASection.toUpperCase());
        if (oSection == null) return ADefault;
        String cValue = oSection.get(AKey.toUpperCase());
        return cValue == null ? ADefault : cValue;
    }
}
