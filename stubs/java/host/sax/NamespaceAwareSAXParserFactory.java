/*
 * Forwards parser creation and features to a wrapped default factory; inherited setNamespaceAware
 * or setValidating touch only this object's flags.
 */
package host.sax;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Stands in for Android's default SAX parser behaviour in the JVM host. On Android the default
 * SAXParserFactory reports element local names, and the app's SAX handlers match on localName.
 * The JVM's default factory is not namespace aware, so localName would be empty. Named by
 * -Djavax.xml.parsers.SAXParserFactory=host.sax.NamespaceAwareSAXParserFactory, this hands out
 * the JVM's parser with namespace awareness switched on.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
