/*
 * Turns the bytes of a compiled XML file into a list of events up front, then serves them through
 * the pull-parser API by moving an index over that list. The constructor drains and closes the
 * stream. decode then walks the chunks in file order, resolving names through the string pool as
 * it goes, so the pool chunk must come before the element chunks. Start and end chunks raise and
 * lower a running depth. Navigation methods read only the current event, and attribute getters
 * convert its typed values. The input, entity and property setters throw because the content is
 * fixed at construction.
 */
package app.launcher;

import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a compiled (binary) XML file, such as the AndroidManifest.xml inside an APK, which the
 * platform's own parser opens only for packages added to an AssetManager. The whole stream is
 * read and decoded when the parser is made; the parser then walks the decoded events. Only
 * elements and text are reported; namespace declarations are not.
 */
public class ManifestXmlParser implements XmlResourceParser {
    /**
     * Chunk type codes of the binary XML format; chunks of any other type, such as namespace and
     * resource-map chunks, are stepped over by their size.
     */
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_START_ELEMENT = 0x0102;
    private static final int CHUNK_END_ELEMENT = 0x0103;
    private static final int CHUNK_CDATA = 0x0104;
    /**
     * Set in the string pool's flags when strings are stored as UTF-8; when it is clear, they are
     * UTF-16.
     */
    private static final int UTF8_FLAG = 1 << 8;

    /**
     * One decoded attribute: namespace and name, the raw string value (null when the value is only
     * typed) and the typed value.
     */
    private static final class Attribute {
        String namespace;
        String name;
        String rawValue;
        /**
         * The typed value's data type, compared against the TypedValue.TYPE_* constants.
         */
        int type;
        /**
         * A raw 32-bit payload read according to type: a resource id, an integer, float bits or a
         * string-pool index.
         */
        int data;
    }

    /**
     * One decoded event with the element it belongs to.
     */
    private static final class Event {
        int type;
        /**
         * 1 for the root element; an end tag carries its start tag's depth, and text carries the
         * depth of its enclosing element.
         */
        int depth;
        /**
         * Line from the chunk header; 0 for the document start and end events.
         */
        int line;
        String namespace;
        String name;
        String text;
        /**
         * Stays empty for every event except a start tag.
         */
        Attribute[] attributes = new Attribute[0];
    }

    /**
     * Begins with START_DOCUMENT and, after decode or close(), ends with END_DOCUMENT; next()
     * never moves past the last entry.
     */
    private final List<Event> events = new ArrayList<>();
    /**
     * Stays empty until the pool chunk is decoded, so string() gives null for any index read
     * before that.
     */
    private String[] strings = new String[0];
    /**
     * Index of the current event in events; 0 is START_DOCUMENT.
     */
    private int position = 0;

    /**
     * The whole stream is buffered first because chunk offsets are absolute positions in the file.
     */
    public ManifestXmlParser(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed even when reading fails, so callers must not reuse it.
            in.close();
        }
        // Binary XML is little-endian; without this order, every short and int would be read
        // byte-swapped.
        decode(ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN));
    }

    private void decode(ByteBuffer data) {
        final Event start = new Event();
        start.type = START_DOCUMENT;
        events.add(start);
        // The file is one XML chunk whose header is 8 bytes; the chunks inside follow it.
        int offset = data.getShort(2) & 0xFFFF;
        // The file header's declared size bounds the walk, cut to the buffer limit when it claims
        // more bytes than were read.
        final int end = Math.min(data.getInt(4), data.limit());
        int depth = 0;
        // Every chunk header holds at least type, header size and total size (8 bytes), so fewer
        // remaining bytes end the walk.
        while (offset + 8 <= end) {
            final int type = data.getShort(offset) & 0xFFFF;
            final int headerSize = data.getShort(offset + 2) & 0xFFFF;
            final int size = data.getInt(offset + 4);
            // A zero or negative size would never advance offset, so the walk stops instead of
            // looping.
            if (size <= 0) {
                break;
            }
            if (type == CHUNK_STRING_POOL) {
                strings = readStringPool(data, offset);
            } else if (type == CHUNK_START_ELEMENT || type == CHUNK_END_ELEMENT || type == CHUNK_CDATA) {
                final Event event = new Event();
                // Element and text chunks share a node header whose first field after the 8-byte
                // chunk header is the line number.
                event.line = data.getInt(offset + 8);
                // The chunk's own header size locates the body, so any extra header fields are
                // skipped.
                final int body = offset + headerSize;
                if (type == CHUNK_START_ELEMENT) {
                    event.type = START_TAG;
                    event.depth = ++depth;
                    event.namespace = string(data.getInt(body));
                    event.name = string(data.getInt(body + 4));
                    // attributeStart is relative to the body and attributeSize is the stride; e.g.
                    // with start 20 and size 20, attribute 2 begins at body + 60.
                    final int attributeStart = data.getShort(body + 8) & 0xFFFF;
                    final int attributeSize = data.getShort(body + 10) & 0xFFFF;
                    final int attributeCount = data.getShort(body + 12) & 0xFFFF;
                    event.attributes = new Attribute[attributeCount];
                    for (int i = 0; i < attributeCount; i++) {
                        final int at = body + attributeStart + i * attributeSize;
                        final Attribute attribute = new Attribute();
                        attribute.namespace = string(data.getInt(at));
                        attribute.name = string(data.getInt(at + 4));
                        attribute.rawValue = string(data.getInt(at + 8));
                        // The typed value starts at offset 12: a 2-byte size, a zero byte, then
                        // the type byte at 15 and the data int at 16.
                        attribute.type = data.get(at + 15) & 0xFF;
                        attribute.data = data.getInt(at + 16);
                        event.attributes[i] = attribute;
                    }
                } else if (type == CHUNK_END_ELEMENT) {
                    event.type = END_TAG;
                    // Post-decrement gives the end tag its start tag's depth, and leaves the
                    // running depth one level up for the siblings that follow.
                    event.depth = depth--;
                    event.namespace = string(data.getInt(body));
                    event.name = string(data.getInt(body + 4));
                } else {
                    // CDATA chunks become TEXT events; their text is the string index at the start
                    // of the body.
                    event.type = TEXT;
                    event.depth = depth;
                    event.text = string(data.getInt(body));
                }
                events.add(event);
            }
            // Every chunk, handled or not, advances by its own size; this is how unrecognized
            // chunks are skipped.
            offset += size;
        }
        final Event last = new Event();
        last.type = END_DOCUMENT;
        events.add(last);
    }

    private static String[] readStringPool(ByteBuffer data, int offset) {
        // Pool header: string count at +8, flags at +16, start of string data (relative to the
        // chunk) at +20; the offset table begins at +28.
        final int count = data.getInt(offset + 8);
        final int flags = data.getInt(offset + 16);
        final int stringsStart = offset + data.getInt(offset + 20);
        final boolean utf8 = (flags & UTF8_FLAG) != 0;
        final String[] pool = new String[count];
        for (int i = 0; i < count; i++) {
            // Table entries are relative to the string data; e.g. a data start of 100 and an entry
            // of 12 put the string at offset + 112.
            int at = stringsStart + data.getInt(offset + 28 + i * 4);
            if (utf8) {
                // Length in characters, then in bytes, each one byte or two with the top bit set.
                at += (data.get(at) & 0x80) != 0 ? 2 : 1;
                // After the character count has been stepped over, the byte count sets how many
                // bytes are decoded; e.g. 0x81 0x05 gives (1 << 8) | 5 = 261.
                int length = data.get(at) & 0xFF;
                if ((length & 0x80) != 0) {
                    length = ((length & 0x7F) << 8) | (data.get(at + 1) & 0xFF);
                    at += 2;
                } else {
                    at += 1;
                }
                final byte[] bytes = new byte[length];
                for (int b = 0; b < length; b++) {
                    bytes[b] = data.get(at + b);
                }
                // Decoding the bytes as UTF-8 rebuilds the characters, so the skipped character
                // count is not needed.
                pool[i] = new String(bytes, StandardCharsets.UTF_8);
            } else {
                // Length in UTF-16 units, one unit or two with the top bit set.
                int length = data.getShort(at) & 0xFFFF;
                // Two-unit form: e.g. 0x8001 followed by 0x0002 gives (1 << 16) | 2 = 65538 units.
                if ((length & 0x8000) != 0) {
                    length = ((length & 0x7FFF) << 16) | (data.getShort(at + 2) & 0xFFFF);
                    at += 4;
                } else {
                    at += 2;
                }
                final char[] chars = new char[length];
                for (int c = 0; c < length; c++) {
                    // getChar follows the buffer's little-endian order, which matches UTF-16LE
                    // storage.
                    chars[c] = data.getChar(at + c * 2);
                }
                pool[i] = new String(chars);
            }
        }
        return pool;
    }

    /**
     * -1 (0xFFFFFFFF) stands for no string.
     */
    private String string(int index) {
        // Any index outside the pool gives null rather than throwing, so absent names and values
        // read as null.
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    private Event current() {
        // Always valid, because position stays inside events and events is never empty after
        // construction or close().
        return events.get(position);
    }

    private Attribute attribute(int index) {
        final Event event = current();
        // Only start tags have attributes; any other event or a bad index throws, rather than
        // returning data from another event.
        if (event.type != START_TAG || index < 0 || index >= event.attributes.length) {
            throw new IndexOutOfBoundsException("attribute " + index);
        }
        return event.attributes[index];
    }

    /**
     * A null namespace matches attributes without one.
     */
    private int find(String namespace, String name) {
        final Event event = current();
        if (event.type != START_TAG) {
            return -1;
        }
        for (int i = 0; i < event.attributes.length; i++) {
            final Attribute attribute = event.attributes[i];
            // name must not be null; names compare exactly, and the first match wins if an element
            // repeats a name.
            if (name.equals(attribute.name) && (namespace == null
                    ? attribute.namespace == null : namespace.equals(attribute.namespace))) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getEventType() {
        return current().type;
    }

    @Override
    public int next() {
        // At END_DOCUMENT the position stays put, so further calls keep returning END_DOCUMENT.
        if (position < events.size() - 1) {
            position++;
        }
        return current().type;
    }

    @Override
    public int nextToken() {
        // Comments and processing instructions are never decoded, so token-level and event-level
        // walks give the same events.
        return next();
    }

    @Override
    public int nextTag() throws XmlPullParserException {
        int type = next();
        // Only whitespace-only text is skipped; text with content reaches the check below and
        // throws.
        while (type == TEXT && isWhitespace()) {
            type = next();
        }
        if (type != START_TAG && type != END_TAG) {
            throw new XmlPullParserException("expected start or end tag", this, null);
        }
        return type;
    }

    @Override
    public String nextText() throws XmlPullParserException {
        if (getEventType() != START_TAG) {
            throw new XmlPullParserException("not on a start tag", this, null);
        }
        int type = next();
        // An element with no text goes straight to END_TAG and gives ""; text must be followed
        // directly by the end tag, where the parser is left.
        if (type == TEXT) {
            final String text = getText();
            type = next();
            if (type != END_TAG) {
                throw new XmlPullParserException("text must end at an end tag", this, null);
            }
            return text;
        }
        if (type == END_TAG) {
            return "";
        }
        throw new XmlPullParserException("no text before the end tag", this, null);
    }

    @Override
    public void require(int type, String namespace, String name) throws XmlPullParserException {
        final Event event = current();
        // A null namespace or name matches anything, so require(START_TAG, null, null) checks the
        // event type alone.
        if (type != event.type || (namespace != null && !namespace.equals(event.namespace))
                || (name != null && !name.equals(event.name))) {
            throw new XmlPullParserException("expected " + TYPES[type] + " " + name, this, null);
        }
    }

    @Override
    public int getDepth() {
        return current().depth;
    }

    @Override
    public int getLineNumber() {
        return current().line;
    }

    @Override
    public int getColumnNumber() {
        // Binary XML records lines but not columns, so the column is reported as unknown.
        return -1;
    }

    @Override
    public String getPositionDescription() {
        return "Binary XML line " + getLineNumber();
    }

    @Override
    public String getName() {
        return current().name;
    }

    @Override
    public String getNamespace() {
        return current().namespace;
    }

    @Override
    public String getPrefix() {
        // Prefixes are not kept in the decoded events, so each prefix getter answers null.
        return null;
    }

    @Override
    public String getText() {
        return current().text;
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        final String text = getText();
        if (text == null) {
            return null;
        }
        // The whole text is returned, so start is 0 and length is the full length.
        holderForStartAndLength[0] = 0;
        holderForStartAndLength[1] = text.length();
        return text.toCharArray();
    }

    @Override
    public boolean isWhitespace() {
        final String text = getText();
        // Non-text events have null text and so never count as whitespace.
        return text != null && text.trim().isEmpty();
    }

    @Override
    public boolean isEmptyElementTag() {
        // A self-closing tag is stored as separate start and end chunks, so it cannot be told
        // apart from an empty element.
        return false;
    }

    @Override
    public int getAttributeCount() {
        final Event event = current();
        // -1 whenever the current event is not a start tag, as the pull-parser convention gives.
        return event.type == START_TAG ? event.attributes.length : -1;
    }

    @Override
    public String getAttributeNamespace(int index) {
        final String namespace = attribute(index).namespace;
        // An attribute without a namespace reports "" here, while find() and the name-based
        // getters expect null for the same attribute.
        return namespace == null ? "" : namespace;
    }

    @Override
    public String getAttributeName(int index) {
        return attribute(index).name;
    }

    @Override
    public String getAttributePrefix(int index) {
        return null;
    }

    @Override
    public String getAttributeType(int index) {
        // Binary XML carries no declared attribute types, so CDATA is reported for every
        // attribute.
        return "CDATA";
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return false;
    }

    /**
     * The raw string when the file holds one, else the typed value written out: "@0x7f010001"
     * for a reference, the number for the numeric types.
     */
    @Override
    public String getAttributeValue(int index) {
        final Attribute attribute = attribute(index);
        // When both a raw string and a typed value are stored, the raw string wins.
        if (attribute.rawValue != null) {
            return attribute.rawValue;
        }
        switch (attribute.type) {
            case TypedValue.TYPE_STRING:
                // A string-typed value keeps its pool index in data.
                return string(attribute.data);
            case TypedValue.TYPE_REFERENCE:
                return "@0x" + Integer.toHexString(attribute.data);
            case TypedValue.TYPE_ATTRIBUTE:
                return "?0x" + Integer.toHexString(attribute.data);
            case TypedValue.TYPE_INT_BOOLEAN:
                return String.valueOf(attribute.data != 0);
            case TypedValue.TYPE_INT_HEX:
                return "0x" + Integer.toHexString(attribute.data);
            case TypedValue.TYPE_FLOAT:
                // Float values are stored as their raw bits in data.
                return String.valueOf(Float.intBitsToFloat(attribute.data));
            default:
                // Decimal integers and any other type fall back to the plain number; e.g. data 5
                // gives "5".
                return String.valueOf(attribute.data);
        }
    }

    @Override
    public String getAttributeValue(String namespace, String name) {
        final int index = find(namespace, name);
        // A missing attribute gives null, not "".
        return index < 0 ? null : getAttributeValue(index);
    }

    @Override
    public int getAttributeNameResource(int index) {
        // Resource ids of attribute names are not decoded, so 0 is reported.
        return 0;
    }

    @Override
    public int getAttributeListValue(String namespace, String attribute, String[] options, int defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeListValue(index, options, defaultValue);
    }

    @Override
    public boolean getAttributeBooleanValue(String namespace, String attribute, boolean defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeBooleanValue(index, defaultValue);
    }

    @Override
    public int getAttributeResourceValue(String namespace, String attribute, int defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeResourceValue(index, defaultValue);
    }

    @Override
    public int getAttributeIntValue(String namespace, String attribute, int defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeIntValue(index, defaultValue);
    }

    @Override
    public int getAttributeUnsignedIntValue(String namespace, String attribute, int defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeUnsignedIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(String namespace, String attribute, float defaultValue) {
        final int index = find(namespace, attribute);
        return index < 0 ? defaultValue : getAttributeFloatValue(index, defaultValue);
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        final String value = getAttributeValue(index);
        // Compares the attribute's text with each option and returns the matching position; null
        // options or no match give defaultValue.
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return defaultValue;
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        final Attribute attribute = attribute(index);
        // Only a boolean-typed value counts; the string "true" stored as a raw value gives
        // defaultValue.
        return attribute.type == TypedValue.TYPE_INT_BOOLEAN ? attribute.data != 0 : defaultValue;
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        final Attribute attribute = attribute(index);
        // Only a reference-typed value yields its resource id; other types give defaultValue.
        return attribute.type == TypedValue.TYPE_REFERENCE ? attribute.data : defaultValue;
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        final Attribute attribute = attribute(index);
        // TYPE_FIRST_INT to TYPE_LAST_INT covers decimal, hex, boolean and color types, so a
        // boolean yields its raw data.
        return attribute.type >= TypedValue.TYPE_FIRST_INT && attribute.type <= TypedValue.TYPE_LAST_INT
                ? attribute.data : defaultValue;
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        // The same bits as the signed read; reading them as unsigned is left to the caller.
        return getAttributeIntValue(index, defaultValue);
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        final Attribute attribute = attribute(index);
        // Only float-typed values are converted; integers, including whole numbers, give
        // defaultValue.
        return attribute.type == TypedValue.TYPE_FLOAT ? Float.intBitsToFloat(attribute.data) : defaultValue;
    }

    @Override
    public String getIdAttribute() {
        // Looks up "id" with no namespace, so an attribute whose namespace is set is not matched
        // here; the same holds for class and style below.
        return getAttributeValue(null, "id");
    }

    @Override
    public String getClassAttribute() {
        return getAttributeValue(null, "class");
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        return getAttributeResourceValue(null, "id", defaultValue);
    }

    @Override
    public int getStyleAttribute() {
        // 0 when no style reference is present.
        return getAttributeResourceValue(null, "style", 0);
    }

    @Override
    public void close() {
        // After close, only END_DOCUMENT remains, so getEventType() and next() keep returning it
        // and the decoded events are released.
        events.clear();
        position = 0;
        final Event last = new Event();
        last.type = END_DOCUMENT;
        events.add(last);
    }

    /**
     * The input is given to the constructor; namespace processing is always on.
     */
    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        throw new XmlPullParserException("the input is given to the constructor");
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        throw new XmlPullParserException("the input is given to the constructor");
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        throw new XmlPullParserException("entities are not supported in binary XML");
    }

    @Override
    public void setFeature(String name, boolean state) throws XmlPullParserException {
        // Only turning namespace processing on is accepted, because names already carry their
        // namespace URIs.
        if (!FEATURE_PROCESS_NAMESPACES.equals(name) || !state) {
            throw new XmlPullParserException("unsupported feature " + name);
        }
    }

    @Override
    public boolean getFeature(String name) {
        // Reports every other feature as off.
        return FEATURE_PROCESS_NAMESPACES.equals(name);
    }

    @Override
    public void setProperty(String name, Object value) throws XmlPullParserException {
        throw new XmlPullParserException("unsupported property " + name);
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public int getNamespaceCount(int depth) {
        // decode skips namespace chunks, so no namespace bindings are ever in scope at any depth.
        return 0;
    }

    @Override
    public String getNamespacePrefix(int pos) {
        return null;
    }

    @Override
    public String getNamespaceUri(int pos) {
        return null;
    }

    @Override
    public String getNamespace(String prefix) {
        return null;
    }
}
