/*
 * Loads two package-name lists from /system/etc/zte_windowReply_control.xml on first request.
 * Either getter calls readFile while its list is still null; readFile fills both static lists
 * together, so one read serves both getters. readXml walks the document with a pull parser and
 * hands each matching policy element to parseItem, which collects the package attribute of each
 * item.
 */
package com.talletia.floatassist.util;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlUtils {
    private static final String TAG = "ZTE_FLOAT_" + XmlUtils.class.getSimpleName();
    private static final String WR_CONTROL_FILE = "zte_windowReply_control.xml";
    private static List<String> mWRSysWhiteList;
    private static List<String> mWRUnSysBlackList;

    /**
     * Consumes the children of the current start tag, adding each item's package attribute to
     * list, and stops at the parent's end tag, e.g. <policy><item package="a"/><item
     * package="b"/></policy> adds "a" then "b". A missing attribute adds null. Any exception ends
     * the walk and keeps the entries added so far.
     */
    private static void parseItem(XmlPullParser xmlParser, List<String> list) {
        try {
            int depth = xmlParser.getDepth();
            int type = xmlParser.next();
            while (true) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                } else if (type == XmlPullParser.END_TAG && xmlParser.getDepth() <= depth) {
                    break;
                } else if (type == XmlPullParser.TEXT) {
                    type = xmlParser.next();
                } else {
                    String tagName = xmlParser.getName();
                    if (tagName.equals("item")) {
                        String strPkn = xmlParser.getAttributeValue(null, "package");
                        Utils.Logd(TAG, "add " + strPkn);
                        list.add(strPkn);
                        // Skips the item's end tag so the next step lands on the following
                        // sibling.
                        xmlParser.next();
                    }
                    type = xmlParser.next();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parseItem e=" + e);
        }
    }

    private static void readXml(File fileXml) {
        FileInputStream is = null;

        try {
            is = new FileInputStream(fileXml);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, null);
            int event = parser.next();
            while (true) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        Log.d(TAG, "readXml tag=" + tagName);
                        // Policies with other names are not parsed; their item tags are stepped
                        // over by this loop because they are not named policy.
                        if ("policy".equals(tagName)) {
                            String name = parser.getAttributeValue(null, "name");
                            Log.d(TAG, "readXml name=" + name);

                            if ("systemApp_whiteList".equals(name)) {
                                parseItem(parser, mWRSysWhiteList);
                            } else if ("unSystemApp_blackList".equals(name)) {
                                parseItem(parser, mWRUnSysBlackList);
                            }
                        }
                        break;
                }
                event = parser.next();
                if (event == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "readXml e=" + e);
        }
        // The stream is closed after parsing whether or not an exception occurred.
        if (is != null) {
            try {
                is.close();
            } catch (Exception e) {
                Log.e(TAG, "readXml e1=" + e);
            }
        }
    }

    private static void readFile() {
        // Both lists are replaced with new empty lists before reading, so a missing or unreadable
        // file yields empty lists rather than null, and the getters will not read the file again.
        mWRSysWhiteList = new ArrayList<>();
        mWRUnSysBlackList = new ArrayList<>();
        File appRulesFile = new File("/system/etc/" + WR_CONTROL_FILE);
        if (appRulesFile.exists()) {
            readXml(appRulesFile);
        }

        Utils.Logd(TAG, "mWRSysWhiteList " + mWRSysWhiteList.size() + " " + Arrays.toString(mWRSysWhiteList.toArray()));
        Utils.Logd(TAG, "mWRUnSysBlackList " + mWRUnSysBlackList.size() + " " + Arrays.toString(mWRUnSysBlackList.toArray()));
    }

    public static List<String> getWRSysWhiteList() {
        // A non-null list means the file has been read, even if it gave no entries.
        if (mWRSysWhiteList != null) {
            return mWRSysWhiteList;
        }
        readFile();
        return mWRSysWhiteList;
    }

    public static List<String> getWRUnSysBlackList() {
        if (mWRUnSysBlackList != null) {
            return mWRUnSysBlackList;
        }
        readFile();
        return mWRUnSysBlackList;
    }
}
