/*
 * Reads one item's description XML with a pull parser and returns its fields, or null when reading
 * or parsing fails. The parser remembers the name of the most recent start tag. Each non-blank
 * text node is trimmed and stored in the ItemInfo field that this name selects. Tags that never
 * appear leave their field at 0, or null for resName.
 */
package com.vivo.livewallpaper.behavior.util;

import android.text.TextUtils;

import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * INTRODUCTION: 用于解析行为壁纸资源目录中的description.xml文件
 */
public final class WallpaperXmlParser {

    /**
     * Fields are package-private and filled only by parseItemFile; callers read them directly.
     */
    public static final class ItemInfo {
        int behaviorType;
        int behaviorVersion;
        int edition;
        String resName;
        int innerId;
        int uid;
    }

    public static ItemInfo parseItemFile(String path){
        FileInputStream ins = null;
        ItemInfo itemInfo = new ItemInfo();
        try {
            ins = new FileInputStream(path);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace processing on, getName returns the local name, so a prefixed tag
            // still matches the labels below.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(ins, "UTF-8");
            String label = "";
            int tag = parser.getEventType();
            while (tag != XmlPullParser.END_DOCUMENT) {
                if (tag == XmlPullParser.START_TAG) {
                    // The label is not cleared at end tags, so non-blank text after a closing tag
                    // is credited to the last opened tag.
                    label = parser.getName();
                } else if (tag == XmlPullParser.TEXT) {

                    String text = parser.getText();
                    // Whitespace-only text between tags is skipped. For example, text " 12 " under
                    // innerid is trimmed and stored as 12.
                    if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim())) {
                        text = text.trim();
                        if (TextUtils.equals(label, "innerid")) {
                            // isDigitsOnly rejects signs, so a negative value leaves the field at
                            // 0. A digit string too long for an int throws, which makes the whole
                            // result null.
                            if (TextUtils.isDigitsOnly(text)) {
                                itemInfo.innerId = Integer.parseInt(text);
                            }
                        } else if (TextUtils.equals(label, "behaviortype")) {
                            if (TextUtils.isDigitsOnly(text)) {
                                itemInfo.behaviorType = Integer.parseInt(text);
                            }
                        } else if (TextUtils.equals(label, "behaviorversion")) {
                            if (TextUtils.isDigitsOnly(text)) {
                                itemInfo.behaviorVersion = Integer.parseInt(text);
                            }
                        } else if (TextUtils.equals(label, "uid")) {
                            if (TextUtils.isDigitsOnly(text)) {
                                itemInfo.uid = Integer.parseInt(text);
                            }
                        } else if (TextUtils.equals(label, "name") || TextUtils.equals(label, "title")) {
                            // Both name and title feed resName, and the one appearing later in the
                            // file wins. A repeated tag also overwrites its earlier value.
                            itemInfo.resName = text;
                        } else if (TextUtils.equals(label, "edition")) {
                            if (TextUtils.isDigitsOnly(text)) {
                                itemInfo.edition = Integer.parseInt(text);
                            }
                        }
                    }
                }
                tag = parser.next();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.logDebug("WallpaperXmlParseUtils", "parse ex:" + ex.getMessage());
            // The finally block still closes the stream on this path.
            return null;
        } finally {
            IoUtils.closeQuietly(ins);
        }
        return itemInfo;
    }
}
