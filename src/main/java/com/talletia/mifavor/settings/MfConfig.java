/*
 * Holds string settings read from key=value text files and answers lookups and on/off checks
 * against them. getInstance builds a shared instance from the settings app's default.settings
 * asset, followed by each matching *.settings file in /system/etc. getProjectConfig builds a
 * second instance from /system/etc alone. Both are created on first call and reused, and loading
 * happens only in the constructors. Because HashMap.put replaces a key, files read later override
 * earlier ones, so project files override the default asset.
 */
package com.talletia.mifavor.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;

public class MfConfig {

    private static final String TAG = "MfConfig";
    private static final String ON = "1";
    private static final String OFF = "0";
    /**
     * Maps each setting name to its trimmed value string; it is filled only during construction.
     */
    private HashMap<String, String> mConfigs;
    private static final String PRJ_CONFIG_DIR = "/system/etc";
    private static final String DEFAULT_CONFIG_FILE = "default.settings";
    private static final String VAL_SEP = ",";
    private static MfConfig mInstance;

    private MfConfig(Context context) {
        mConfigs = new HashMap<String, String>();
        loadDefaultConfigs(context);
        loadProjectConfigs();
        Log.d(TAG, "project:" + mConfigs.toString());
    }

    private static MfConfig mCustomOnlyInstance;

    private MfConfig() {
        mConfigs = new HashMap<String, String>();
        loadProjectConfigs();
        Log.d(TAG, "all:" + mConfigs.toString());
    }

    /**
     * The context is used only by the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static MfConfig getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new MfConfig(context);
        }
        return mInstance;
    }

    public static MfConfig getProjectConfig() {
        if(mCustomOnlyInstance == null) {
            mCustomOnlyInstance = new MfConfig();
        }
        return mCustomOnlyInstance;
    }

    public String getConfig(String name) {
        String config = mConfigs.get(name);
        Log.d(TAG, name + "=" + config);
        return config;
    }

    public String getConfig(String name, String defVal) {
        String config = getConfig(name);
        return (config != null ? config : defVal);
    }

    /**
     * True only when the value is exactly "1"; a missing key, "0" or "true" all give false.
     */
    public boolean isConfiged(String name) {
        String config = getConfig(name);
        return ON.equals(config);
    }

    /**
     * The default applies only when the key is absent, so a stored "0" gives false even when
     * defVal is true.
     */
    public boolean isConfiged(String name, boolean defVal) {
        String config = getConfig(name, defVal ? ON : OFF);
        return ON.equals(config);
    }

    /**
     *
     * @param name
     * @param value the single value to be match or the multiple
     *              values combined with VAL_SEP to be match
     * @return return true when all value(s) exists.
     */
    public boolean isConfiged(String name, String value) {
        String config = getConfig(name);
        if(config == null) {
            return false;
        }

        // Every comma-separated item of value must equal, ignoring case, some item of the stored
        // value. With stored "a,B,c", "b,c" gives true and "b,d" gives false. Items are not
        // trimmed, so " b" does not match "b".
        for(String variable:value.split(VAL_SEP)) {
            boolean match = false;
            for (String confVar : config.split(VAL_SEP)) {
                if (variable.equalsIgnoreCase(confVar)) {
                    match = true;
                    break;
                }
            }
            if(!match)
                return false;
        }
        return true;
    }

    private void loadProjectConfigs() {
        File cfgDir = new File(PRJ_CONFIG_DIR);
        File[] cfgFiles = cfgDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                // Accepts a name whose second dot-separated part is settings, ignoring case.
                // "x.settings" and "x.settings.bak" pass; "a.b.settings" and "settings" do not.
                String[] token = filename.split("\\.");
                if(token.length > 1) {
                    return token[1].equalsIgnoreCase("settings");
                }
                return false;
            }

        });
        if (cfgFiles == null) {
            Log.d(TAG, "loadProjectConfigs, files == null");
            return;
        }

        // File.listFiles gives no guaranteed order, so when two project files set the same key,
        // which one wins is not fixed.
        for (File cfgFile : cfgFiles) {
            FileReader cfgReader;
            try {
                Log.d(TAG, "loading project configs:" + cfgFile.getName());
                cfgReader = new FileReader(cfgFile);
                loadConfigs(cfgReader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    private void loadDefaultConfigs(Context context) {
        InputStream is;
        Context orgcontext;
        try {
            // Defaults are read from the assets of the com.android.settings package. If that
            // package is not installed, no defaults are loaded.
            orgcontext = context.createPackageContext("com.android.settings", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            is = orgcontext.getAssets().open(DEFAULT_CONFIG_FILE);
            if (is != null) {
                Log.d(TAG, "loading default configs.");
                InputStreamReader isReader = new InputStreamReader(is);
                loadConfigs(isReader);
                is.close();
            }
        } catch (IOException e) {
            Log.d(TAG, DEFAULT_CONFIG_FILE + " NOT FOUND!");
            e.printStackTrace();
        }
    }

    private void loadConfigs(Reader reader) {
        BufferedReader bReader;
        bReader = new BufferedReader(reader);
        try {
            // Each line is trimmed first. Comment lines starting with # are skipped, as are lines
            // under three characters, the shortest valid line being a=b.
            for (String line = null; (line = bReader.readLine()) != null; ) {
                line = line.trim();
                if (line.indexOf("#") == 0)
                    continue;
                if (line.length() < 3)
                    continue;
                // Splits on = or ; and keeps only the first two parts. "wifi = 1 ; note" stores
                // key wifi with value 1, and "a=b=c" stores b. "a=" splits to one part and is
                // skipped.
                String[] config = line.split("=|;");
                if (config.length < 2)
                    continue;
                mConfigs.put(config[0].trim(), config[1].trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing the buffered reader also closes the reader that was passed in.
                bReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
