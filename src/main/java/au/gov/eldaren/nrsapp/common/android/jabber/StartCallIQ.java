/*
 * Defines the XMPP IQ packet that asks the server to set up a call, carried in a start-call
 * element under NAMESPACE. Callers fill its fields through the setters, and getChildElementXML
 * turns them into the payload. The nested Provider builds an instance from an incoming start-call
 * element but only marks it as created. The class is both an IQ and a PacketExtension, and
 * getElementName and getNamespace name the same element that getChildElementXML writes.
 */
package au.gov.eldaren.nrsapp.common.android.jabber;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Packet extension for the initial send, contains the info required to provision the
 * call
 */

public class StartCallIQ extends IQ implements PacketExtension {

    public static final String NAMESPACE = "urn:ace.nrs";
    /**
     * Only Provider.parseIQ sets this, so true marks an instance built from parsed XML rather than
     * filled in locally.
     */
    private boolean created;

    /**
     * name, msg and emergency have accessors, but getChildElementXML does not write them.
     */
    String callType;
    String msg;
    String name;
    boolean emergency;
    String thread;
    String platform;
    String userAgent;
    String username;
    String clientType;
    String locale;
    String phoneNumber;
    String emergencyService;

    public void setCreated(boolean created) {
        this.created = created;
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    public String getChildElementXML() {
        // Values are appended as they are, in a fixed child order, and an unset field shows as the
        // text null. For example, thread t1 and call type voice give <thread>t1</thread> first and
        // <call-type>voice</call-type> near the end.
        StringBuilder buf = new StringBuilder();
        buf.append("<start-call xmlns=\"").append(NAMESPACE).append("\">");
        buf.append("<thread>").append(thread).append("</thread>");
        buf.append("<client-type>").append(clientType).append("</client-type>");
        buf.append("<client-username>").append(username).append("</client-username>");
        buf.append("<useragent>").append(userAgent).append("</useragent>");
        buf.append("<platform>").append(platform).append("</platform>");
        // locale and call type are read through their getters and the other values straight from
        // the fields; both ways give the same stored values.
        buf.append("<locale>").append(getLocale()).append("</locale>");
        buf.append("<call-type>").append(getCallType()).append("</call-type>");
        buf.append("<ob-number>").append(phoneNumber).append("</ob-number>");
        buf.append("<emergency-service>").append(emergencyService).append("</emergency-service>");
        buf.append("</start-call>");
        return buf.toString();
    }

    public String getEmergencyService() {
        return emergencyService;
    }

    public void setEmergencyService(String emergencyService) {
        this.emergencyService = emergencyService;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public boolean isEmergency() {
        return emergency;
    }

    public void setEmergency(boolean emergency) {
        this.emergency = emergency;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    @Override
    public String toXML() {
        // Passes straight to IQ.toXML, which wraps getChildElementXML inside the iq element.
        return super.toXML();
    }


    /**
     * Implements Smack's IQProvider, which hands parseIQ a parser positioned at the start-call
     * element.
     */
    public static class Provider implements IQProvider {

        @Override
        public IQ parseIQ(XmlPullParser parser) throws Exception {
            StartCallIQ bp = new StartCallIQ();

            boolean done = false; // Till the first start tag

            // Reads events until the first start tag, normally the first child, and stops there.
            // No child text is read, so every string field of the result stays null and only
            // created is set.
            while (!done) {
                int eventType = parser.next();

                {
                    if (eventType == XmlPullParser.START_TAG) {
                        bp.setCreated(true);
                        done = true;
                    }
                }
            }
            return bp;
        }

    }

    @Override
    public String getElementName() {
        return "start-call";
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
