/*
 * Holds the carrier's MCC, MNC and name both as strings and as child elements. Each child is
 * created up front but attached to the Carrier node only when its setter receives a non-empty
 * value, so unknown fields are absent from the XML. Children appear in the order of the setter
 * calls that attached them, and a repeated non-empty call moves that child to the end, because
 * appendChild relocates an already attached node.
 */
package com.raltevex.prodiagnosticscore.framework.result.xml;

import com.raltevex.prodiagnosticscore.utils.xml.BasicElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Carrier node in result xml
 */
public class CarrierElement extends BasicElement {

    public static final String ROOT_ELEMENT_NAME = "Carrier";

    public static final String MCC_ELEMENT_NAME = "MCC";
    public static final String MNC_ELEMENT_NAME = "MNC";
    public static final String NAME_ELEMENT_NAME = "Name";

    private Element rootElement;
    private Element mccElement;
    private Element mncElement;
    private Element nameElement;

    private String mcc;
    private String mnc;
    private String name;

    public CarrierElement(Document document) {
        super(document.createElement(ROOT_ELEMENT_NAME));

        this.rootElement = getRootElement();

        mcc = "";
        mccElement = document.createElement(MCC_ELEMENT_NAME);

        mnc = "";
        mncElement = document.createElement(MNC_ELEMENT_NAME);

        name = "";
        nameElement = document.createElement(NAME_ELEMENT_NAME);
    }

    public String getMCC(){
        return mcc;
    }

    public void setMCC(String mcc){
        // A null argument throws NullPointerException here. An empty one leaves the child detached
        // but still updates the stored value and the element text.
        if(!mcc.isEmpty()){
            rootElement.appendChild(mccElement);
        }

        this.mcc = mcc;

        mccElement.setTextContent(mcc);
    }

    public String getMNC(){
        return mnc;
    }

    public void setMNC(String mnc){
        if(!mnc.isEmpty()){
            rootElement.appendChild(mncElement);
        }

        this.mnc = mnc;

        mncElement.setTextContent(mnc);
    }

    public String getName(){
        return name;
    }

    public void setName(String name){
        if(!name.isEmpty()){
            rootElement.appendChild(nameElement);
        }

        this.name = name;

        nameElement.setTextContent(name);
    }
}
