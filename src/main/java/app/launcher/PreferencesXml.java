package app.launcher;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes a preference map in the XML form Android keeps shared preferences in
 * (a {@code <map>} of typed entries), so backups and debug dumps can be read like the preference
 * file itself and restored with their value types intact.
 */
public final class PreferencesXml {

    private PreferencesXml() {
    }

    /**
     * Writes the map as UTF-8. The stream is flushed, not closed, because backups write it as one
     * entry of a zip stream that goes on.
     *
     * @throws XmlPullParserException for a value of a type preferences cannot hold
     */
    public static void write(Map<String, ?> map, OutputStream out) throws XmlPullParserException, IOException {
        final XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "utf-8");
        writeDocument(map, serializer);
    }

    /**
     * Same as {@link #write(Map, OutputStream)}, into text.
     */
    public static void writeMapXml(Map<String, ?> map, Writer out) throws XmlPullParserException, IOException {
        final XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out);
        writeDocument(map, serializer);
    }

    private static void writeDocument(Map<String, ?> map, XmlSerializer serializer)
            throws XmlPullParserException, IOException {
        serializer.startDocument(null, true);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        serializer.startTag(null, "map");
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            writeValue(entry.getKey(), entry.getValue(), serializer);
        }
        serializer.endTag(null, "map");
        serializer.endDocument();
        serializer.flush();
    }

    private static void writeValue(String name, Object value, XmlSerializer serializer)
            throws XmlPullParserException, IOException {
        if (value instanceof String) {
            serializer.startTag(null, "string");
            serializer.attribute(null, "name", name);
            serializer.text((String) value);
            serializer.endTag(null, "string");
            return;
        }
        final String tag;
        if (value instanceof Boolean) {
            tag = "boolean";
        } else if (value instanceof Integer) {
            tag = "int";
        } else if (value instanceof Long) {
            tag = "long";
        } else if (value instanceof Float) {
            tag = "float";
        } else if (value instanceof Set) {
            serializer.startTag(null, "set");
            serializer.attribute(null, "name", name);
            for (Object item : (Set<?>) value) {
                serializer.startTag(null, "string");
                serializer.text(String.valueOf(item));
                serializer.endTag(null, "string");
            }
            serializer.endTag(null, "set");
            return;
        } else {
            throw new XmlPullParserException("Preference " + name + " has a value of unsupported type "
                    + (value == null ? "null" : value.getClass().getName()));
        }
        serializer.startTag(null, tag);
        serializer.attribute(null, "name", name);
        serializer.attribute(null, "value", value.toString());
        serializer.endTag(null, tag);
    }

    /**
     * Reads a map written by {@link #write(Map, OutputStream)}. The stream is left open, since a
     * restore reads it as one entry of a zip stream.
     */
    public static Map<String, ?> read(InputStream in) throws XmlPullParserException, IOException {
        final XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, null);
        final Map<String, Object> map = new HashMap<>();
        int type = parser.next();
        while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            type = parser.next();
        }
        if (type != XmlPullParser.START_TAG || !"map".equals(parser.getName())) {
            throw new XmlPullParserException("Expected <map>", parser, null);
        }
        final int depth = parser.getDepth();
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            if (type == XmlPullParser.START_TAG) {
                final String name = parser.getAttributeValue(null, "name");
                map.put(name, readValue(parser));
            }
        }
        return map;
    }

    /**
     * Reads the entry the parser stands on and leaves the parser on its end tag.
     */
    private static Object readValue(XmlPullParser parser) throws XmlPullParserException, IOException {
        final String tag = parser.getName();
        if ("string".equals(tag)) {
            return parser.nextText();
        }
        if ("set".equals(tag)) {
            final Set<String> set = new HashSet<>();
            final int depth = parser.getDepth();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
                if (type == XmlPullParser.START_TAG) {
                    set.add(parser.nextText());
                }
            }
            return set;
        }
        final String value = parser.getAttributeValue(null, "value");
        final Object result;
        if ("boolean".equals(tag)) {
            result = Boolean.valueOf(value);
        } else if ("int".equals(tag)) {
            result = Integer.valueOf(value);
        } else if ("long".equals(tag)) {
            result = Long.valueOf(value);
        } else if ("float".equals(tag)) {
            result = Float.valueOf(value);
        } else {
            throw new XmlPullParserException("Unknown preference type <" + tag + ">", parser, null);
        }
        skipTag(parser);
        return result;
    }

    /**
     * Moves the parser from a start tag past its matching end tag, passing over any children, so a
     * reader can ignore elements it does not handle.
     */
    public static void skipTag(XmlPullParser parser) throws XmlPullParserException, IOException {
        final int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
        }
    }
}
