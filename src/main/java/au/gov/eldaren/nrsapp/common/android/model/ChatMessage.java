/*
 * Holds one chat message and converts it between a Smack XMPP Message packet and an Android
 * Parcel. createPacket builds an outgoing packet from the fields, and fromPacket turns a received
 * packet into an incoming message stamped with the local receive time. writeToParcel and the
 * Parcel constructor must handle the same six fields in the same order.
 */
package au.gov.eldaren.nrsapp.common.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.Message;

public class ChatMessage implements Comparable<ChatMessage>, Parcelable {

    public static final String EXTRA_MESSAGE = "au.gov.eldaren.nrsapp.model.extra.ChatMessage";

    public String from;

    public String to;

    public String body;

    public long timeStamp;

    /**
     * Set to true by fromPacket for received packets; for other messages the caller chooses the
     * value.
     */
    public boolean incoming;

    public String threadId;

    public ChatMessage(String from, String to, String body, long timeStamp, String threadId, boolean incoming) {
        this.from = from;
        this.to = to;
        this.body = body;
        this.timeStamp = timeStamp;
        this.threadId = threadId;
        this.incoming = incoming;
    }

    // Newer messages sort before older ones.
    @Override
    public int compareTo(ChatMessage other) {
        // Orders by timeStamp, ascending: a message at 1000 compared with one at 2000 gives -1, so
        // it sorts first.
        if (other.timeStamp > timeStamp) {
            return -1;
        } else if (timeStamp > other.timeStamp) {
            return 1;
        } else {
            return 0;
        }
    }

    public Message createPacket() {
        final Message message = new Message(to, Message.Type.chat);
        message.setBody(body);
        message.setFrom(from);
        message.setThread(threadId);
        return message;
    }

    public static ChatMessage fromPacket(final Message packet) {
        // The time stamp is when this device built the object, not when the sender sent it.
        return new ChatMessage(packet.getFrom(), packet.getTo(), packet.getBody(), System.currentTimeMillis(), packet.getThread(), true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int flags) {
        parcel.writeString(from);
        parcel.writeString(to);
        parcel.writeString(body);
        parcel.writeLong(timeStamp);
        parcel.writeString(threadId);
        // The single boolean is written as a one-element array, so the reader must supply an array
        // of length 1.
        parcel.writeBooleanArray(new boolean[]{incoming});
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage createFromParcel(final Parcel parcel) {
            return new ChatMessage(parcel);
        }

        @Override
        public ChatMessage[] newArray(final int i) {
            return new ChatMessage[i];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side would
     * shift every later value.
     */
    protected ChatMessage(final Parcel parcel) {
        this.from = parcel.readString();
        this.to = parcel.readString();
        this.body = parcel.readString();
        this.timeStamp = parcel.readLong();
        this.threadId = parcel.readString();
        // Length 1 matches the array that writeToParcel wrote.
        boolean[] result = new boolean[1];
        parcel.readBooleanArray(result);
        this.incoming = result[0];
    }
}
