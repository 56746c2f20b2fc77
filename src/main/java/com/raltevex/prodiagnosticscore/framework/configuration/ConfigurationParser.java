/*
 * Base for XML configuration parsers: each subclass implements parseXml(InputStream), while
 * parseXml(int) opens an Android raw resource, delegates to it and closes the stream. Problems are
 * recorded with setError, which stores and logs the message, and hasErrors reports whether a
 * non-empty message is held. getDocument builds a DOM from a stream, and the printNode helpers
 * turn nodes back into text for error output.
 */
package com.raltevex.prodiagnosticscore.framework.configuration;

import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Abstract class defining the implementation of the different configuration parsers
 */
abstract public class ConfigurationParser {

    /**
     * Current error message, where null or empty means no error. Nothing in this class clears it,
     * so a message stays until setParsingError replaces it.
     */
    protected String xmlParsingError = null;
    private String detailedParsingError = null;
    /**
     * Only stored and returned here; nothing in this class computes it.
     */
    private String lastDigest;
    protected Logger logger;
    protected Moshi moshi;
    
    protected ConfigurationParser() {
        // getClass() resolves to the concrete subclass, so log lines carry the subclass name.
        logger = new Logger(getClass());
        moshi = new Moshi.Builder().build();
    }

    public String getParsingError() {
        return xmlParsingError;
    }

    public void setParsingError(String error) {
        xmlParsingError = error;
    }

    public String getDetailedParsingError() {
        return detailedParsingError;
    }

    public void setDetailedParsingError(String detailedError) {
        detailedParsingError = detailedError;
    }

    public abstract boolean parseXml(InputStream in);

    /**
     * Opens the raw resource through the core's application context. The finally block closes the
     * stream whether the subclass returns or throws.
     */
    public boolean parseXml(int id) {
        InputStream in = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().openRawResource(id);
        try {
            return parseXml(in);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing more can be done if closing the resource stream fails
            }
        }
    }

    public Document getDocument(InputStream in, boolean namespaceAware)
            throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        // When namespaceAware is false, prefixed names are not resolved to namespace URIs in the
        // built document.
        builderFactory.setNamespaceAware(namespaceAware);
        DocumentBuilder builder = builderFactory.newDocumentBuilder();
        return builder.parse(new InputSource(in));
    }

    public String getLastDigest() {
        return lastDigest;
    }

    public void setLastDigest(String digest) {
        this.lastDigest = digest;
    }

    /**
     * Serializes a node to markup without an XML declaration. If the transformer cannot be created
     * or fails, it logs the error and returns null.
     */
    protected String printNode(Node node) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter stringWriter = new StringWriter();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(stringWriter));
            return stringWriter.toString();
        } catch (TransformerConfigurationException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        } catch (TransformerException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Builds a shortened view: the first and last lines of node's markup, with node2's full markup
     * between two [...] markers. For example, if node prints as the three lines <a>, <b/>, </a>
     * and node2 as <c/>, the result is <a>, [...], <c/>, [...], </a> on separate lines.
     */
    protected String printNode(Node node, Node node2) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter stringWriter = new StringWriter();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(stringWriter));
            String[] partLines = stringWriter.toString().split("\n");
            StringWriter stringWriter2 = new StringWriter();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node2), new StreamResult(stringWriter2));
            String partialXmlString = stringWriter2.toString();
            StringBuilder returnedPrint = new StringBuilder();
            returnedPrint.append(partLines[0] + "\n");
            returnedPrint.append("[...]\n");
            returnedPrint.append(partialXmlString + "\n");
            returnedPrint.append("[...]\n");
            // When node's markup is a single line, partLines[0] and this last entry are the same
            // line, so it appears twice.
            returnedPrint.append(partLines[partLines.length - 1]);
            return returnedPrint.toString();
        } catch (TransformerConfigurationException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        } catch (TransformerException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    protected void setError(String error) {
        // Logged at ERROR as well as stored, so every reported problem reaches the log.
        xmlParsingError = error;
        logger.log(Logger.Level.ERROR, xmlParsingError);
    }

    protected void setError(StringBuilder error) {
        setError(error.toString());
    }

    /**
     * Both null and the empty string count as no error.
     */
    public boolean hasErrors() {
        return ((xmlParsingError != null) && (!xmlParsingError.equals("")));
    }

}
