/*
 * One shared parser with no state of its own; each loadFile call opens the asset, walks its start
 * tags and builds a fresh list.
 */
package com.quatalio.astros_server.util;

import android.util.Log;
import android.util.Xml;
import android.widget.RelativeLayout;

import com.blankj.utilcode.util.Utils;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the split-screen layouts from the app's assets. A file holds a list of layouts; a layout
 * holds one client per view: its width and height as fractions of the main layout and its
 * RelativeLayout rules, for example
 * {@code <layout><client width="0.5" height="0.5" alignX="ALIGN_PARENT_LEFT" alignY="ALIGN_PARENT_TOP"/></layout>}.
 */
public class LayoutXmlParser {
    private static final String TAG = "LayoutXmlParser";
    private static final LayoutXmlParser instance = new LayoutXmlParser();

    public static class Client {
        public float width;
        public float height;
        public int alignX;
        public int alignY;
    }

    public static class Layout {
        public List<Client> clients = new ArrayList<>();
    }

    public static LayoutXmlParser get() {
        return instance;
    }

    public List<Layout> loadFile(String name) {
        List<Layout> layouts = new ArrayList<>();
        try (InputStream in = Utils.getApp().getAssets().open(name)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only start tags matter: a layout tag opens a new Layout and each client tag is added
            // to the latest one.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("layout".equals(parser.getName())) {
                    layouts.add(new Layout());
                } else if ("client".equals(parser.getName())) {
                    Client client = new Client();
                    // A missing width or height gives parseFloat null and throws; like any error
                    // here it ends parsing, and the layouts read so far are returned, the last one
                    // possibly incomplete.
                    client.width = Float.parseFloat(parser.getAttributeValue(null, "width"));
                    client.height = Float.parseFloat(parser.getAttributeValue(null, "height"));
                    client.alignX = rule(parser.getAttributeValue(null, "alignX"));
                    client.alignY = rule(parser.getAttributeValue(null, "alignY"));
                    // A client before any layout tag makes this get(-1) throw, which the catch
                    // below also absorbs.
                    layouts.get(layouts.size() - 1).clients.add(client);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "loadFile " + name, e);
        }
        return layouts;
    }

    private static int rule(String name) throws ReflectiveOperationException {
        // Reads the RelativeLayout int constant of that name, such as ALIGN_PARENT_LEFT; an
        // unknown name throws NoSuchFieldException.
        return RelativeLayout.class.getField(name).getInt(null);
    }
}
