/*
 * A lazily created singleton that runs a SAX parse of an in-memory XML string, with any
 * caller-supplied ContentHandler receiving the events.
 */
package cn.dallator.xxt2.utils.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XMLParser {
	private static String TAG = XMLParser.class.getSimpleName();
	public static XMLParser instance = null;
	private XMLParser(){}
	/**
	 * Double-checked creation: the unlocked test skips the lock once the instance exists, and the
	 * locked test keeps two racing threads from both constructing it.
	 */
	public static  XMLParser getInstance(){
		if(instance == null){
			synchronized (XMLParser.class) {
				if(instance == null){
					instance = new XMLParser();
				}
			}
		}
		return instance;
	}
	/**
	 * The object must implement ContentHandler, because it is cast before parsing. Every
	 * exception, including a failed cast or malformed XML, is printed and swallowed, so the caller
	 * only sees whatever the handler built before the failure.
	 */
	public void Parser(Object object,String xml){
		try {
	        SAXParserFactory spf = SAXParserFactory.newInstance();
	        SAXParser sp = spf.newSAXParser();
	        XMLReader xmlReader = sp.getXMLReader(); 
	        // Turn off external entity resolution where the reader supports it
	        try {
	        	xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        	xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException ignored) {
	        }
	        // The handler is installed only after the features are set, so the same reader
	        // configuration applies to every call.
	        xmlReader.setContentHandler((ContentHandler) object);
	        xmlReader.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
