/*
 * Builds and reads a TestSessions XML element holding TestSession children. setData turns each
 * TestSession into a child element and appends it under the root. fromXml walks a pull parser and
 * collects TestSession children into the same list. getTestSessions converts that list back into
 * TestSession objects, and the Document kept from the constructor is used to create every child.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.framework.result.TestSession;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestSessionsElement extends BasicElement {

  public static final String ROOT_ELEMENT_NAME = "TestSessions";
  // fields
  private List<TestSessionElement> sessionElements;
  private Document document;

  // constructor
  public TestSessionsElement(Document document) {
    super(document.createElement(ROOT_ELEMENT_NAME));
    // Child wrappers are kept in add or parse order; getTestSessions reads this list, not the DOM.
    this.sessionElements = new ArrayList<>();
    this.document = document;
  }

  public void setData(Iterable<TestSession> testSessions) {
    for (TestSession session : testSessions) {
      TestSessionElement sessionElement = new TestSessionElement(document, session);
      sessionElements.add(sessionElement);
      getRootElement().appendChild(sessionElement.getRootElement());
    }
  }

  /**
   * Expects the parser on the TestSessions start tag, since the first next() steps past it. Parsed
   * children are added to the list only, not appended under the DOM root.
   */
  public void fromXml(XmlPullParser parser)
      throws XmlPullParserException, IOException {
    parser.next();
    // Loops until the matching end tag. Text, comments and other end tags are stepped over, and
    // start tags other than TestSession are passed without reading them.
    while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName()
        .equals(ROOT_ELEMENT_NAME)) {
      // Check for the end of the document
      if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
        // A stream that ends before the TestSessions end tag is reported as a parser error instead
        // of looping forever.
        throw new XmlPullParserException(
            "Encountered end of document while searching for end tag " + ROOT_ELEMENT_NAME);
      }
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        parser.next();
        continue;
      }

      // Check if we have found our children
      if (parser.getName().equals("TestSession")) {
        TestSessionElement sessionElement = new TestSessionElement(document);

        sessionElement.fromXml(parser);
        sessionElements.add(sessionElement);
      }

      parser.next();
    }
  }

  public Iterable<TestSession> getTestSessions() {
    List<TestSession> result = new ArrayList<>();

    for (TestSessionElement sessionElement : sessionElements) {
      TestSession session = sessionElement.getTestSession();
      result.add(session);
    }

    return result;
  }
}
