/*
 * Stand-in for the novoda.mixml library, which no registry serves: a small working replacement
 * written from this app's callers. An XMLNode is one node of a parsed XML document; parse() makes
 * this node the document itself, so path("response") gives the root element.
 */
package novoda.mixml;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;

public class XMLNode implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private final StringBuilder text = new StringBuilder();
	private final List<XMLNode> children = new ArrayList<XMLNode>();

	/** Reads a whole XML document into this node. */
	public void parse(InputStream in) throws Exception {
		children.clear();
		text.setLength(0);
		fill(this, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in));
	}

	private static void fill(XMLNode target, Node source) {
		target.name = source.getNodeName();
		for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				XMLNode child = new XMLNode();
				fill(child, n);
				target.children.add(child);
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				target.text.append(n.getNodeValue());
			}
		}
	}

	/** The first child element of that name, or null where there is none. */
	public XMLNode path(String childName) {
		for (XMLNode child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** The child elements of that name, or null where there are none. */
	public List<XMLNode> getAsList(String childName) {
		List<XMLNode> list = new ArrayList<XMLNode>();
		for (XMLNode child : children) {
			if (child.name.equals(childName)) {
				list.add(child);
			}
		}
		return list.isEmpty() ? null : list;
	}

	/** The element's own text. */
	public String getAsString() {
		return text.toString();
	}

	/** The element's name. */
	public String getName() {
		return name;
	}

	/** The child elements, in document order. */
	public List<XMLNode> getChildren() {
		return children;
	}
}
