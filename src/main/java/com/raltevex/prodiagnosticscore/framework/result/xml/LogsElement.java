/*
 * Holds a Logs element and the list of LogElement wrappers beneath it. Logs added through addLog
 * are both listed and appended to the DOM in call order, while fromXml only lists the parsed
 * entries. getLogs converts the list back to Log objects, so it returns built and parsed logs
 * alike.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.log.Log;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LogsElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Logs";

    private List<LogElement> logs;

    private Document document;


    public LogsElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        logs = new ArrayList<>();

        this.document = document;
    }

    public void addLog(LogElement logElement) {
        logs.add(logElement);

        getRootElement().appendChild(logElement.getRootElement());
    }

    public void addLog(Log log) {
        addLog(new LogElement(document, log));
    }

    /**
     * Expects the parser on the Logs start tag and stops on its end tag. Each Log child is parsed
     * by LogElement, which stops on its own end tag, and the following next call steps past it;
     * other children are skipped event by event.
     */
    public void fromXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.next();

        while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equals(ROOT_ELEMENT_NAME) == false) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals(LogElement.ROOT_ELEMENT_NAME)) {
                    LogElement log = new LogElement(document);
                    log.fromXml(parser);
                    logs.add(log);
                }
                parser.next();
            } else {
                parser.next();
            }
        }
    }

    public Iterable<Log> getLogs() {
        List<Log> result = new ArrayList<>();
        for (LogElement log : logs) {
            result.add(log.getLog());
        }
        return result;
    }
}
