package au.gov.eldaren.nrsapp.common.android.jabber;

import org.jivesoftware.smack.packet.IQ;

/**
 * XMPP ping (XEP-0199): a request carries a ping element in the urn:xmpp:ping namespace, the
 * result that answers it carries nothing.
 */
public class PingIQ extends IQ {

    public static final String NAMESPACE = "urn:xmpp:ping";

    @Override
    public String getChildElementXML() {
        if (getType() == IQ.Type.RESULT)
            return null;
        return "<ping xmlns=\"" + NAMESPACE + "\"/>";
    }
}
