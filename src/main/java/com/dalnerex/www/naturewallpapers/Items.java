/*
 * Reads an XML stream rooted at <items> into a list of imageItem objects. Each object is built
 * from the id, category and url attributes of an <item>, with the element's text as its name.
 * parseXML sets up a pull parser and runs parseXMLAndList only when the "where" parameter is
 * "main"; otherwise the stream is just closed. The list lives as long as the Items object, so
 * parsing twice appends to it.
 */
package com.dalnerex.www.naturewallpapers;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class Items {

    private ArrayList itemList = new ArrayList();
    private imageItem imageItem;

    public ArrayList getItems() {
        return itemList;
    }

    public void parseXML(InputStream in, Map<String,String> getParams) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the prolog and whitespace onto the first start tag, which is the root
            // that parseXMLAndList requires.
            parser.nextTag();
            String whereParam = getParams.get("where");
            // Putting the literal first avoids a NullPointerException when the map has no "where"
            // entry.
            if("main".equals(whereParam)) {
                parseXMLAndList(parser);
            }
            in.close();
        } catch (Exception e) {
            // Failures reach the caller; items read before one stay in the list.
            throw new RuntimeException(e);
        }
    }

    public void parseXMLAndList(XmlPullParser myParser) {
        try {

            myParser.require(XmlPullParser.START_TAG, null, "items");
            // Walks the root's children until the root's own end tag. Each child is consumed down
            // to its end tag, and text between items is ignored because only START_TAG events are
            // handled.
            while (myParser.next() != XmlPullParser.END_TAG) {

                String nodeName = myParser.getName();
                int eventType = myParser.getEventType();
                if(eventType == XmlPullParser.START_TAG) {
                    if (nodeName.equals("item")) {

                        myParser.require(XmlPullParser.START_TAG, null, "item");
                        imageItem = new imageItem();
                        // A missing attribute leaves that field null.
                        imageItem.setID(myParser.getAttributeValue(null, "id"));
                        imageItem.setCategory(myParser.getAttributeValue(null, "category"));
                        imageItem.setUrl(myParser.getAttributeValue(null, "url"));
                        // Text right after the start tag becomes the name, and nextTag then moves
                        // on to </item>. For <item/>, next lands straight on the end tag and the
                        // name stays unset.
                        if (myParser.next() == XmlPullParser.TEXT) {
                            imageItem.setName(myParser.getText());
                            myParser.nextTag();
                        }
                        // A child element inside <item> fails this check.
                        myParser.require(XmlPullParser.END_TAG, null, "item");
                        itemList.add(imageItem);
                    } else {
                        if (myParser.getEventType() != XmlPullParser.START_TAG) {
                            throw new IllegalStateException();
                        }
                        // skip the unknown element including its children
                        int depth = 1;
                        // depth counts the open tags. For <a><b/></a> it goes 1, then 2 at <b>, 1
                        // at </b> and 0 at </a>, leaving the parser on the skipped element's end
                        // tag.
                        while (depth != 0) {
                            switch (myParser.next()) {
                                case XmlPullParser.END_TAG:
                                    depth--;
                                    break;
                                case XmlPullParser.START_TAG:
                                    depth++;
                                    break;
                            }
                        }
                    }
                }
            }
        }
        catch(Exception e) {
            // Wraps parser and I/O errors as unchecked; parseXML wraps them once more.
            throw new RuntimeException(e);
        }

    }
}
