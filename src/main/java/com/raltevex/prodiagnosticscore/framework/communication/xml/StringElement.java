package com.raltevex.prodiagnosticscore.framework.communication.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DOM element named "String" whose text content is the stored value.
 */
public class StringElement extends BasicElement
{
	/**
	 * Name of the root element. This field is mandatory.
	 */
	public static final String ROOT_ELEMENT_NAME = "String";

	public StringElement(Document document)
	{
		super( document.createElement( ROOT_ELEMENT_NAME ) );
	}

	public StringElement(Document document, String data)
    {
        this(document);
        // set the data
        setData(data);
    }

	public void setData(String data)
	{
		getRootElement().setTextContent( data );
	}

    /**
     * <p>Loads the given xml document into the fields of this object.</p>
     *
     * @param parser the xml parser
     * @throws IOException if any IO errors occur
     * @throws XmlPullParserException if any parsing errors occur
     */
	public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Expects the parser on a String start tag. It returns with the parser on the end tag, not
		// past it.
		Element rootElement = getRootElement();
		
		parser.next();
		
		// Nested start tags are skipped. Each text event replaces the content, so only the last
		// text run is kept. With no text, the content is left unchanged.
		while( !( parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME) ))
		{
			if( parser.getEventType() == XmlPullParser.END_DOCUMENT )
			{
				throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME );
			}
			else if( parser.getEventType() == XmlPullParser.START_TAG || parser.getEventType() == XmlPullParser.TEXT)
			{
				// ignore start tags but process the text
				if( parser.getEventType() == XmlPullParser.TEXT )
				{
					// set the content
					rootElement.setTextContent(parser.getText());
					parser.next();
				}
				else
                    parser.next();
			}
			else
			{
				// ignore the event and move to the next one
				parser.next();
			}
		}
	}

	/**
	 * Text of the element, as last set by setData or fromXml.
	 */
	public String getString()
	{
		return getRootElement().getTextContent();
	}
}
