/*
 * Contract with a single hangup operation for chat controls to implement.
 */
package au.gov.eldaren.nrsapp.common.android.interfaces;

public interface IChatControl {
    void hangup();
}
