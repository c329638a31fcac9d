/*
 * Builds a fixed XMPP search IQ of type set whose query element, in the jabber:iq:search
 * namespace, wraps a submitted jabber:x:data form with Username, Name and search fields. Every
 * instance carries the same stanza id, addresses and field values.
 */
package com.eldarex.humanapp.model.request;

import org.jivesoftware.smack.packet.IQ;

public class IQSearchFriend extends IQ  {

    public static final String childElementName = "query";
    public static final String childElementNamespace = "jabber:iq:search";


    public IQSearchFriend(){
        super(childElementName, childElementNamespace);
        setType(Type.set);
        setStanzaId("searchByUserName");
        setTo("search.chat-server.example");
        setFrom("172-1@chat-server.example");
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Closes the opening query tag so that the form becomes its content; Smack's IQ base class
        // appends the closing query tag after this method returns.
        xml.rightAngleBracket();
        xml.append("<x").attribute("xmlns","jabber:x:data").attribute("type","submit").rightAngleBracket();
        xml.append("<field").attribute("var","Username").rightAngleBracket();
        xml.append("<value").rightAngleBracket().append("1").append("</value").rightAngleBracket();
        xml.append("</field").rightAngleBracket();
        xml.append("<field").attribute("var","Name").rightAngleBracket();
        xml.append("<value").rightAngleBracket().append("1").append("</value").rightAngleBracket();
        xml.append("</field").rightAngleBracket();
        xml.append("<field").attribute("var","search").rightAngleBracket();
        xml.append("<value").rightAngleBracket().append("172-10").append("</value").rightAngleBracket();
        xml.append("</field").rightAngleBracket();
        xml.append("</x").rightAngleBracket();
        // Prints the built XML to standard output each time the stanza is serialized.
        System.out.println(xml.toString());
        return xml;
    }



}
