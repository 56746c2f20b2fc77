/*
 * Builds and reads a Queue XML element holding an ordered list of String child elements on a DOM
 * Document. addString appends a new child both to the internal list and to the DOM root. fromXml
 * does the same for each String element read from a pull parser, so the list and the DOM children
 * stay in the same order. getQueue returns their texts as a new list. The Document passed to the
 * constructor is kept so that later children are created by the same document as the root.
 */
package com.raltevex.prodiagnosticscore.framework.communication.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class QueueElement extends BasicElement
{
    /**
     * Name of the root element. This field is mandatory.
     */
    public static final String ROOT_ELEMENT_NAME = "Queue";

    //Fields
    private Document document;
    /**
     * Kept in the same order as the DOM children, so getQueue can collect the texts without
     * walking the DOM.
     */
    private List<StringElement> stringElements = new ArrayList<>();

    // Constructor
    public QueueElement(Document document)
    {
        // The root element is created by the given document, and that document is kept to create
        // every child.
        super(document.createElement(ROOT_ELEMENT_NAME));
        this.document = document;
    }

    public void addString(String data)
    {
        // add a string
        StringElement element = new StringElement(document, data);
        // Appended to both the list and the DOM root, so the two stay in step.
        stringElements.add(element);
        getRootElement().appendChild(element.getRootElement());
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
        // Skips events until a Queue start tag, reads its children up to the matching end tag,
        // then returns. If end of document comes first, the method returns with nothing loaded and
        // throws nothing.
        do
        {
            if( parser.getName() != null && parser.getName().equals(ROOT_ELEMENT_NAME) )
            {
                // Steps past the Queue start tag, so the inner loop begins on the first event
                // inside it.
                parser.next();

                // Runs until the Queue end tag; reaching end of document before that raises
                // XmlPullParserException.
                while( !( parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equals(ROOT_ELEMENT_NAME) ))
                {
                    if( parser.getEventType() == XmlPullParser.END_DOCUMENT )
                        throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);

                    else if( parser.getEventType() == XmlPullParser.START_TAG )
                    {
                        // Only String children are loaded; other start tags are stepped over,
                        // while the events nested inside them are still visited by this loop.
                        if( parser.getName().equals(StringElement.ROOT_ELEMENT_NAME))
                        {
                            // found a string element
                            StringElement element = new StringElement(document);
                            // StringElement.fromXml leaves the parser on the String end tag, and
                            // the next() at the bottom of this loop moves past it.
                            element.fromXml(parser);
                            stringElements.add(element);
                            getRootElement().appendChild(element.getRootElement());
                        }
                    }

                    parser.next();
                }

                return;
            }

            parser.next();
        }
        while( parser.getEventType() != XmlPullParser.END_DOCUMENT );
    }

    public Iterable<String> getQueue()
    {
        // A new list is built on each call, so callers may change it without affecting this
        // element; an empty Queue gives an empty list.
        List<String> queue = new ArrayList<>();

        for(StringElement element: stringElements)
        {
            queue.add(element.getString());
        }

        return queue;
    }
}
