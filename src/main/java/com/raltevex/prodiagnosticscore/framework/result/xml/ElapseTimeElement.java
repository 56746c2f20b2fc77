package com.raltevex.prodiagnosticscore.framework.result.xml;

import android.annotation.SuppressLint;

import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.Timestamp;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for handling xml ElapseTime elements
 */
@SuppressLint("DefaultLocale")
public class ElapseTimeElement extends BasicElement {
    public static final String ROOT_ELEMENT_NAME = "ElapseTime";

    public static final String START_TIMESTAMP_ELEMENT_NAME = "StartTimestamp";
    public static final String START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME = "format";

    public static final String END_TIMESTAMP_ELEMENT_NAME = "EndTimestamp";
    public static final String END_TIMESTAMP_FORMAT_ATTRIBUTE_NAME = "format";

    public static final String TIME_ELEMENT_NAME = "Time";
    public static final String TIME_UNITS_ATTRIBUTE_NAME = "units";

    // date format string for all timestamps for this element
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    // time units string for all Elapsed times for this element
    public static final String TIME_UNITS = "ns";

    /**
     * Date format formatter for parsing and writing the format attribute of this elements
     * Timestamps
     */
    private SimpleDateFormat dateFormat;

    /**
     * StartTimestamp element of this ElapseTime
     */
    private Element startTimestampElement;

    /**
     * EndTimestamp element of this ElapseTime
     */
    private Element endTimestampElement;

    /**
     * Time element of this ElapseTime
     */
    private Element timeElement;

    /**
     * ElapseTimeElement Constructor
     * @param document The document to create this element with
     */
    @SuppressLint("SimpleDateFormat")
    public ElapseTimeElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        Element rootElement = getRootElement();

        // This formatter uses the default time zone for writing. Reading in getTimestamp uses its
        // own formatter built from each element's format attribute.
        dateFormat = new SimpleDateFormat(DATE_FORMAT);

        // add startTimestamp element
        startTimestampElement = document.createElement(START_TIMESTAMP_ELEMENT_NAME);
        // The pattern is written beside the value so a reader parses the text with the pattern it
        // was written in.
        startTimestampElement.setAttribute(START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME, DATE_FORMAT);
        rootElement.appendChild(startTimestampElement);

        // add endTimestamp element
        endTimestampElement = document.createElement(END_TIMESTAMP_ELEMENT_NAME);
        endTimestampElement.setAttribute(END_TIMESTAMP_FORMAT_ATTRIBUTE_NAME, DATE_FORMAT);
        rootElement.appendChild(endTimestampElement);

        // add time element
        timeElement = document.createElement(TIME_ELEMENT_NAME);
        timeElement.setAttribute(TIME_UNITS_ATTRIBUTE_NAME, TIME_UNITS);
        rootElement.appendChild(timeElement);
    }

    /**
     * Sets all the data for this object
     * @param timestamp The Timestamp to get all the data from
     */
    public void setData(Timestamp timestamp) {
        // getStartDate and getEndDate are passed to Date(long), so they are epoch milliseconds.
        startTimestampElement.setTextContent(dateFormat.format(new Date(timestamp.getStartDate())));
        endTimestampElement.setTextContent(dateFormat.format(new Date(timestamp.getEndDate())));

        // The elapsed time is written as given and is not recomputed from the start and end dates.
        timeElement.setTextContent(Long.toString(timestamp.getElapseTime()));
    }

    /**
     * Creates an ElapseTime object from this parsed element
     * @param xmlPullParser The PullParser to read from
     * @throws XmlPullParserException Throws a parsing error if one occurs
     * @throws IOException Throws an IOException if one occurs
     */
    public void fromXml(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        // Parse contents of ElapseTime element
        xmlPullParser.next();
        // Precondition: the parser is on the ElapseTime start tag, and the first next() steps past
        // it. Unknown children are skipped.
        while (true) {
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(ROOT_ELEMENT_NAME)) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }

            // Determine what type of element was found
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG) {
                if (xmlPullParser.getName().equals(START_TIMESTAMP_ELEMENT_NAME)) {
                    parseTimestamp(xmlPullParser, startTimestampElement);
                } else if (xmlPullParser.getName().equals(END_TIMESTAMP_ELEMENT_NAME)) {
                    parseTimestamp(xmlPullParser, endTimestampElement);
                } else if (xmlPullParser.getName().equals(TIME_ELEMENT_NAME)) {
                    parseTime(xmlPullParser);
                }

                // Advance the parser to the next event
                xmlPullParser.next();
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Helper function for parsing the timestamp element
     * Timestamp elements and Elapsed time elements are different, making a templated
     * function for this hard
     * @param xmlPullParser The PullParser to read from
     * @param element The Element to correctly set the data for
     * @throws IOException Throws an IOException if one occurs
     * @throws XmlPullParserException Throws a parsing error if one occurs
     */
    private void parseTimestamp(XmlPullParser xmlPullParser, Element element)
            throws IOException, XmlPullParserException {

        // Both timestamp elements share this helper. Their format attribute constants are both
        // "format", so one name serves both.
        String format = null;

        // get format attribute
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            if (xmlPullParser.getAttributeName(i).equals(START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME)) {
                format = xmlPullParser.getAttributeValue(i);
            }
        }

        // A timestamp without a format attribute is rejected, because its text could not be parsed
        // back.
        if (format == null) throw new IOException("A Date element must have a format attribute");
        element.setAttribute(START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME, format);

        xmlPullParser.next();
        while (true) {
            // The loop stops at either timestamp end tag, which is what lets this helper serve
            // both elements.
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG &&
                    (xmlPullParser.getName().equals(START_TIMESTAMP_ELEMENT_NAME) ||
                            xmlPullParser.getName().equals(END_TIMESTAMP_ELEMENT_NAME))) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " +
                        START_TIMESTAMP_ELEMENT_NAME + " or " + END_TIMESTAMP_ELEMENT_NAME);
            }
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG || xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                if (xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                    // If the text comes as several text events, only the last one is kept.
                    element.setTextContent(xmlPullParser.getText());
                    xmlPullParser.next();
                } else {
                    // Advance the parser to the next event
                    xmlPullParser.next();
                }
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Parses the time element from the xml file
     * Timestamp elements and Elapsed time elements are different, making a templated
     * function for this hard
     * @param xmlPullParser The PullParser to read from
     * @throws IOException Throws an IOException if one occurs
     * @throws XmlPullParserException Throws a parsing error if one occurs
     */
    private void parseTime(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
        String units = null;

        // get units attribute
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            if (xmlPullParser.getAttributeName(i).equals(TIME_UNITS_ATTRIBUTE_NAME)) {
                units = xmlPullParser.getAttributeValue(i);
            }
        }

        // The units value is stored but never used for conversion. getTimestamp reads the number
        // as is.
        if (units == null) throw new IOException("A Time element must have a units attribute");
        timeElement.setAttribute(TIME_UNITS_ATTRIBUTE_NAME, units);

        xmlPullParser.next();
        while (true) {
            if (xmlPullParser.getEventType() == XmlPullParser.END_TAG && xmlPullParser.getName().equals(TIME_ELEMENT_NAME)) {
                break;
            }
            if (xmlPullParser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + TIME_ELEMENT_NAME);
            }
            if (xmlPullParser.getEventType() == XmlPullParser.START_TAG || xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                if (xmlPullParser.getEventType() == XmlPullParser.TEXT) {
                    timeElement.setTextContent(xmlPullParser.getText());
                    xmlPullParser.next();
                } else {
                    // Advance the parser to the next event
                    xmlPullParser.next();
                }
            } else {
                xmlPullParser.next();
            }
        }
    }

    /**
     * Creates a Timestamp from this parsed element
     * @return The Timestamp that was created
     */
    @SuppressLint("SimpleDateFormat")
    public Timestamp getTimestamp() {
        Timestamp timestamp = new Timestamp();

        // A separate formatter, so each timestamp is parsed with the pattern from its own format
        // attribute rather than DATE_FORMAT.
        SimpleDateFormat dateFormat = new SimpleDateFormat();

        // set timestamp start date
        Date startDate;
        String startPattern = startTimestampElement.getAttribute(START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME);
        String startTimestamp = startTimestampElement.getTextContent();
        dateFormat.applyPattern(startPattern);

        try {
            startDate = dateFormat.parse(startTimestamp);
        } catch (ParseException e) {
            logger.log(Logger.Level.ERROR, e);
            // Unparsable text is logged, not thrown, and falls back to epoch 0.
            startDate = new Date(0);
        }
        timestamp.setStartDate(startDate.getTime());

        // set timestamp end date
        Date endDate;
        // Reads "format" under the start constant name, which equals the end constant.
        String endPattern = endTimestampElement.getAttribute(START_TIMESTAMP_FORMAT_ATTRIBUTE_NAME);
        String endTimestamp = endTimestampElement.getTextContent();
        dateFormat.applyPattern(endPattern);

        try {
            endDate = dateFormat.parse(endTimestamp);
        } catch (ParseException e) {
            logger.log(Logger.Level.ERROR, e);
            endDate = new Date(0);
        }
        timestamp.setEndDate(endDate.getTime());

        // set timestamp elapse time
        try {
            // Empty text, as on an element that was never filled, or surrounding whitespace makes
            // parseLong fail, giving an elapsed time of 0.
            long elapseTime = Long.parseLong(timeElement.getTextContent());
            timestamp.setElapseTime(elapseTime);
        } catch(NumberFormatException e) {
            logger.log(Logger.Level.ERROR, e);
            timestamp.setElapseTime(0);
        }

        return timestamp;
    }
}
