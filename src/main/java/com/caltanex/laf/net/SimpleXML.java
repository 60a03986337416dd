package com.caltanex.laf.net;

public class SimpleXML {
    private String sRootName = "rootElement";

    String xml = "";
    public SimpleXML(){

    }
    public SimpleXML(String sRootName){
        this.sRootName = sRootName;
    }

    //get xml
    public String getXMLString() {

        //produce xml string
        String xmlString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
        // Elements appear in the order addElement was called, all inside the single root element.
        xmlString += String.format("<%s>%s</%s>", sRootName, xml,sRootName);


        return xmlString;

    }

    /**
     * The name is inserted as given; the value's markup characters are escaped, so the element
     * holds the text exactly.
     */
    public void addElement(String newElement, String value) {

        // <month>December</month>
        String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        xml += String.format("<%s>%s</%s>", newElement, text,newElement);

    }

}
