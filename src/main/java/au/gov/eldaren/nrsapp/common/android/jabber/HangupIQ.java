/*
 * Builds the XMPP IQ payload that ends a call: a hangup element under NAMESPACE that holds the
 * thread given to setThread.
 */
package au.gov.eldaren.nrsapp.common.android.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;

public class HangupIQ extends IQ implements PacketExtension {

    public static final String NAMESPACE = "urn:ace.nrs:hangup";
    String thread;

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<hangup xmlns=\"").append(NAMESPACE).append("\">");
        // An unset thread is written as the text null, because StringBuilder appends a null String
        // that way.
        buf.append("<thread>").append(thread).append("</thread>");
        buf.append("</hangup>");

        return buf.toString();
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    @Override
    public String getElementName() {
        return "hangup";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
