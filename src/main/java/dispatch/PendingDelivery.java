/*
 * Holds only a Receiver. The meaning of deliver's id and payload is up to the receiver.
 */
package dispatch;

/**
 * A delivery that MemberUpdateTask forwards to the receiver the caller handed in.
 */
public final class PendingDelivery {
    public final Receiver receiver;

    public PendingDelivery(Receiver receiver) {
        this.receiver = receiver;
    }

    public interface Receiver {
        void deliver(int id, Object payload);
    }
}
