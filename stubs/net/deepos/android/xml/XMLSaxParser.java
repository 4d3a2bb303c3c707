// Stand-in for net.deepos.android.xml.XMLSaxParser (outside framework, not served by any registry):
// parses an XML text into a tree that callers walk by dotted tag paths.
package net.deepos.android.xml;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class XMLSaxParser {

	public XMLSaxParser() {
	}

	/**
	 * Parses xml; a missing or malformed document gives an empty Doc (every lookup answers null).
	 */
	public static Doc getSaxData(String xml) {
		final Doc doc = new Doc();
		if (xml == null) {
			return doc;
		}
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
					new DefaultHandler() {
						private final ArrayList<Doc.Element> stack = new ArrayList<Doc.Element>();

						@Override
						public void startElement(String uri, String localName, String qName, Attributes attributes) {
							Doc.Element e = new Doc.Element(qName);
							if (stack.isEmpty()) {
								doc.root = e;
							} else {
								stack.get(stack.size() - 1).children.add(e);
							}
							stack.add(e);
						}

						@Override
						public void endElement(String uri, String localName, String qName) {
							stack.remove(stack.size() - 1);
						}

						@Override
						public void characters(char[] ch, int start, int length) {
							// text may arrive in several pieces (entities, CDATA sections)
							if (!stack.isEmpty()) {
								Doc.Element e = stack.get(stack.size() - 1);
								if (e.text == null) {
									e.text = new StringBuilder();
								}
								e.text.append(ch, start, length);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			doc.root = null;
		}
		return doc;
	}

	public static class Doc {
		Element root;

		/**
		 * All elements reached by the path "root.child.grandchild..." in document order, or null
		 * when none.
		 */
		public ArrayList<Element> getElement(String path) {
			if (root == null || path == null) {
				return null;
			}
			String[] tags = path.split("\\.");
			if (!root.name.equals(tags[0])) {
				return null;
			}
			ArrayList<Element> level = new ArrayList<Element>();
			level.add(root);
			for (int i = 1; i < tags.length && !level.isEmpty(); i++) {
				ArrayList<Element> next = new ArrayList<Element>();
				for (Element e : level) {
					for (Element c : e.children) {
						if (c.name.equals(tags[i])) {
							next.add(c);
						}
					}
				}
				level = next;
			}
			return level.isEmpty() ? null : level;
		}

		public static class Element {
			final String name;
			StringBuilder text;
			final ArrayList<Element> children = new ArrayList<Element>();

			Element(String name) {
				this.name = name;
			}

			/**
			 * Direct children with that tag, or null when none.
			 */
			public ArrayList<Element> get(String tag) {
				ArrayList<Element> list = new ArrayList<Element>();
				for (Element c : children) {
					if (c.name.equals(tag)) {
						list.add(c);
					}
				}
				return list.isEmpty() ? null : list;
			}

			/**
			 * The element's text (CDATA included), or null when it has none.
			 */
			public String getValue() {
				return text == null ? null : text.toString();
			}
		}
	}
}
