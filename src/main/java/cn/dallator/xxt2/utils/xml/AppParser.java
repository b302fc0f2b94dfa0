/*
 * A SAX handler that turns an app-description XML document into a single AppInfo. Each start tag
 * records the current tag name and clears the text buffer. Each character chunk is copied into the
 * matching AppInfo setter. End tags clear the tag name so later text is ignored. The handler is
 * meant to be passed to XMLParser.Parser, and getAppInfo is read after parsing returns.
 */
package cn.dallator.xxt2.utils.xml;

import cn.dallator.xxt2.module.common.pojo.AppInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AppParser extends DefaultHandler{
	private String tagName;
	/**
	 * Holds the text of the element currently open; startElement empties it so each field begins
	 * fresh.
	 */
	private StringBuilder text = new StringBuilder();
	private static final String APP = "app";
	private static final String VERSION = "version";
	private static final String RESOLUTION = "resolution";
	private static final String NEED = "need";
	private static final String APKURL = "apkurl";
	private static final String REMARK = "remark";
	private static final String SIZE = "size";
	private static final String IMAGEURLS = "imgurls";
	private static final String DATA = "date";
	private static final String YOUJIAOAPP = "youjiaoapp";
	/**
	 * Created only when a youjiaoapp tag starts; stays null if the document has none, and a later
	 * youjiaoapp tag replaces the earlier object.
	 */
	private AppInfo appInfo;
	@SuppressWarnings("unused")
	private static final String TAG = AppParser.class.getSimpleName(); 
	/**
	 * SAX may deliver one element's text in several chunks, so each chunk is appended and the
	 * setter runs again with the whole text so far; the last call leaves the complete value.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		text.append(ch, start, length);
		String chars = text.toString();
		if(tagName.equals(APP)){
			appInfo.setApp(chars);
		}
		if(tagName.equals(VERSION)){
			appInfo.setVersion(chars);
		}
		if(tagName.equals(RESOLUTION)){
			appInfo.setResolution(chars);
		}
		if(tagName.equals(NEED)){
			appInfo.setNeed(chars);
		}
		if(tagName.equals(APKURL)){
			appInfo.setApkurl(chars);
		}
		if(tagName.equals(REMARK)){
			appInfo.setRemark(chars);
		}
		if(tagName.equals(SIZE)){
			appInfo.setSize(chars);
		}
		if(tagName.equals(IMAGEURLS)){
			appInfo.setImgurls(chars);
		}
		if(tagName.equals(DATA)){
			appInfo.setDate(chars);
		}
	}
	/**
	 * Returns the object built by the last parse, or null when no youjiaoapp element was seen.
	 */
	public AppInfo getAppInfo(){
		return appInfo;
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing the name stops whitespace between closing and opening tags from overwriting the
		// field just filled.
		tagName = "";
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = qName;
		// Reset before the name check so text from a previous sibling never leaks into this
		// element.
		text.setLength(0);
		if(qName.equals(YOUJIAOAPP)){
			appInfo = new AppInfo();
		}
	}

}
