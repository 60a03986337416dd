package com.caltanex.laf.net;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns a service answer into nested maps: {root name -> value}. An element with child elements
 * becomes a Map of child name to value, where same-named siblings become an ArrayList; an element
 * with text only becomes its trimmed text; an empty element becomes an empty Map.
 */
public class XMLParser {

    private final String TAG = getClass().getSimpleName();
    private final String xml;

    public XMLParser(String xml) {
        this.xml = xml;
    }

    /**
     * An answer that is no XML gives an empty Map.
     */
    public Map parseXML() {
        Map<String, Object> result = new HashMap<String, Object>();
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            result.put(root.getNodeName(), valueOf(root));
        } catch (Exception e) {
            Log.e(TAG, "Answer is no XML: " + e);
        }
        return result;
    }

    private Object valueOf(Element element) {
        Map<String, Object> children = new HashMap<String, Object>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String name = node.getNodeName();
            Object value = valueOf((Element) node);
            Object earlier = children.get(name);
            if (earlier instanceof ArrayList) {
                ((List<Object>) earlier).add(value);
            } else if (earlier != null) {
                List<Object> siblings = new ArrayList<Object>();
                siblings.add(earlier);
                siblings.add(value);
                children.put(name, siblings);
            } else {
                children.put(name, value);
            }
        }
        String text = element.getTextContent().trim();
        return children.isEmpty() && !text.isEmpty() ? text : children;
    }
}
