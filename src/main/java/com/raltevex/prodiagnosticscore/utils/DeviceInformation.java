/*
 * Serialises device information to an XML string: a fresh DOM document receives a
 * DeviceInformationServiceElement root, the element fills in its data, and a JAXP transformer
 * writes the result to memory.
 */
package com.raltevex.prodiagnosticscore.utils;

import com.raltevex.prodiagnosticscore.framework.result.xml.DeviceInformationServiceElement;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DeviceInformation {

    /**
     * Builds the device information XML document and returns it as a string.
     * @return String
     */
    public static String createDeviceInfo() throws TransformerException, ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        // The element is created against this document so that its nodes can be appended to it.
        DeviceInformationServiceElement deviceInformationServiceElement = new DeviceInformationServiceElement(document);
        // Attaches the root before setData runs, so the filled element is already in the document
        // tree.
        document.appendChild(deviceInformationServiceElement.getRootElement());
        deviceInformationServiceElement.setData();

        // A transformer built without a stylesheet copies the DOM to the output unchanged.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMSource domSource = new DOMSource(document);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        StreamResult streamResult = new StreamResult(outputStream);
        transformer.transform(domSource, streamResult);
        // Decodes the bytes with the platform default charset.
        return outputStream.toString();
    }

}
