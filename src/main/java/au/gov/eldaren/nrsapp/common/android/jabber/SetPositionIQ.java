/*
 * The setters fill the four fields, then getChildElementXML writes them in the fixed order thread,
 * country, state, city inside one set-position element. Each value is appended unchanged, and a
 * null value is written as the text null. As a PacketExtension it reports the same element name
 * and namespace that the XML uses.
 */
package au.gov.eldaren.nrsapp.common.android.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * IQ carrying a set-position element in the urn:ace.nrs:set-position namespace: the country, state
 * and city of the location the caller selected, for the conversation thread.
 */
public class SetPositionIQ extends IQ implements PacketExtension {

    public static final String NAMESPACE = "urn:ace.nrs:set-position";
    /**
     * Package-private, so classes in this package can read and set these fields directly as well
     * as through the accessors.
     */
    String thread;
    String country;
    String state;
    String city;

    @Override
    public String getChildElementXML() {
        // For example, thread "t1", country "AU", state "NSW" and a null city produce
        // <set-position
        // xmlns="urn:ace.nrs:set-position"><thread>t1</thread><country>AU</country><state>NSW</state><city>null</city></set-position>.
        StringBuilder buf = new StringBuilder();
        buf.append("<set-position xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("<thread>").append(thread).append("</thread>");
        buf.append("<country>").append(country).append("</country>");
        buf.append("<state>").append(state).append("</state>");
        buf.append("<city>").append(city).append("</city>");
        buf.append("</set-position>");
        return buf.toString();
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * This name must match the root element written in getChildElementXML.
     */
    @Override
    public String getElementName() {
        return "set-position";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
