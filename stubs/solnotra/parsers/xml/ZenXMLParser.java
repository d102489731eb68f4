package solnotra.parsers.xml;

import java.io.StringReader;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;
import solnotra.zpe.core.ZPEAssociativeArray;
import solnotra.zpe.core.ZPEList;

/**
 * Stands in for the maker's XML parser library (not served by any registry): reads XML with the
 * JDK's DOM parser (DTDs refused) into nested associative arrays.
 */
public class ZenXMLParser {

    /**
     * Returns an associative array holding the root element under its name, or null if the text is
     * not XML. An element with neither attributes nor child elements becomes its text; any other
     * becomes an associative array of attributes ("@name"), child elements (a list where a name
     * repeats) and its own text ("#text", if any).
     */
    public Object ParseXMLString(String s) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            f.setExpandEntityReferences(false);
            DocumentBuilder b = f.newDocumentBuilder();
            // Quiet: the caller gets null for bad XML, nothing is printed.
            b.setErrorHandler(new DefaultHandler());
            Element root = b.parse(new InputSource(new StringReader(s))).getDocumentElement();
            ZPEAssociativeArray out = new ZPEAssociativeArray();
            out.put(root.getTagName(), toValue(root));
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object toValue(Element e) {
        ZPEAssociativeArray out = new ZPEAssociativeArray();
        NamedNodeMap attributes = e.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            out.put("@" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        String text = "";
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String name = n.getNodeName();
                Object value = toValue((Element) n);
                Object before = out.get(name);
                if (before instanceof ZPEList) {
                    ((ZPEList) before).add(value);
                } else if (out.containsKey(name)) {
                    ZPEList l = new ZPEList();
                    l.add(before);
                    l.add(value);
                    out.put(name, l);
                } else {
                    out.put(name, value);
                }
            } else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text += n.getNodeValue();
            }
        }
        text = text.trim();
        if (out.isEmpty()) {
            return text;
        }
        if (!text.isEmpty()) {
            out.put("#text", text);
        }
        return out;
    }
}
