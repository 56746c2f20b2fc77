/*
 * Builds a FailCodes element, versioned 3.0, and fills it with copies of every Category element
 * read from a separate fail-code XML document. setData picks the source by build flavour and
 * parses it through FailCodesManager. It then imports each Category node into the document this
 * element was created from, because DOM nodes cannot be appended across documents. Any parse, I/O
 * or DOM failure is logged and leaves the element with whatever categories were already appended.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.FailCodesManager;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FailCodesElement extends BasicElement{

    public static final String ROOT_ELEMENT_NAME = "FailCodes";
    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME = "version";
    public static final String ROOT_ELEMENT_VERSION_ATTRIBUTE_VALUE = "3.0";

    /**
     * Target document for imported nodes; it is the one that created the root element, so the
     * imported copies can be appended to it.
     */
    private Document document;

    public FailCodesElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));
        getRootElement().setAttribute(ROOT_ELEMENT_VERSION_ATTRIBUTE_NAME, ROOT_ELEMENT_VERSION_ATTRIBUTE_VALUE);

        this.document = document;
    }

    public void setData() {
        try {
            Document document;
            final String fileName = "persisted_fail_codes.xml";

            // Pro builds read the persisted copy from app-private storage; other builds fall back
            // to the bundled raw resource.
            if (BuildConfigUtils.isProDiagnostics()) {
                document = FailCodesManager.getInstance().getDocument(ProDiagnosticsCore.getInstance().getApplicationContext().openFileInput(fileName), true);
            } else {
                InputStream input = ProDiagnosticsCore.getInstance().getApplicationContext().getResources().openRawResource(R.raw.fail_codes);
                document = FailCodesManager.getInstance().getDocument(input, true);
            }

            NodeList categories = document.getElementsByTagName("Category");
            for (int i = 0; i < categories.getLength(); i++) {
                Node importedNode = this.document.importNode(categories.item(i), true);
                getRootElement().appendChild(importedNode);
            }

        } catch (ParserConfigurationException | DOMException | IOException | SAXException |
                NullPointerException e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
    }
}
