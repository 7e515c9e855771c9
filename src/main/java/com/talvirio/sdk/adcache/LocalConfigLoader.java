/*
 * Reads the bundled asset local_config.xml with a SAX parser and builds a map from each config
 * element's key attribute to its text. It then turns the text stored for one requested placement
 * into a PlacementEntity by JSON parsing. The loader opens the stream, lets the inner handler fill
 * its map during the parse, and only then looks up the placement. Any failure along the way is
 * printed and gives a null result, and the stream is closed in a finally block.
 */
package com.talvirio.sdk.adcache;

import android.content.Context;

import com.talvirio.sdk.net.util.JsonUtils;
import com.talvirio.sdk.entity.PlacementEntity;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalConfigLoader {

    public PlacementEntity loadPlacementFromAssets(Context context , String placementId){

        // A null context or placement id returns null before any asset is opened.
        if(context == null || placementId == null){
            return null;
        }

        InputStream inputStream = null ;
        PlacementEntity placementEntity = null ;

        try{

            inputStream = context.getAssets().open("local_config.xml");

            SAXParserFactory factory =SAXParserFactory.newInstance();
            SAXParser saxParser = factory.newSAXParser();
            LocalConfigHandler localConfigHandler = new LocalConfigHandler();
            // The parse drives the handler callbacks synchronously, so the handler's map is
            // complete once this call returns.
            saxParser.parse(inputStream, localConfigHandler);

            HashMap<String, String> configs = localConfigHandler.getConfigs();
            // A placement with no config entry leaves the result null. If several config elements
            // share a key, the last one parsed wins, because put overwrites earlier values.
            String configStr = configs.get(placementId);
            if( configStr != null ){
                placementEntity = JsonUtils.fromJson(configStr, PlacementEntity.class);
            }

        } catch (Exception e) {
            // A missing asset, malformed XML or JSON that cannot be parsed all end here, and the
            // method returns null.
            e.printStackTrace();
        }finally {
            try {
                if(inputStream != null){
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return placementEntity ;
    }


    public class LocalConfigHandler extends DefaultHandler {

        /**
         * Maps each config key to its raw, untrimmed text, which is expected to be JSON for a
         * PlacementEntity.
         */
        private HashMap<String,String> configs;
        private String currentKey ;
        /**
         * Cleared only when a config element starts, so the text of any child elements inside a
         * config becomes part of that config's value.
         */
        private StringBuilder currentValue = new StringBuilder();

        public HashMap<String, String> getConfigs() {
            return configs;
        }

        public LocalConfigHandler() {
            super();
            configs = new HashMap<>();
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // A SAX parser may split text into several chunks, so they are appended.
            currentValue.append(ch, start, length);
            super.characters(ch, start, length);
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if(qName.equals("config")){
                // When the key attribute is absent, currentKey is null and the value is stored
                // under a null key.
                configs.put(currentKey ,currentValue.toString() );
            }
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if(qName.equals("config")){
                currentKey = attributes.getValue("key");
                // The buffer is reset here so that text between earlier elements is not carried
                // into this config's value.
                currentValue.setLength(0);
            }
            super.startElement(uri, localName, qName, attributes);
        }
    }

}
