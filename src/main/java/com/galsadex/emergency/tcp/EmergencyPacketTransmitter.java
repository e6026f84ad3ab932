/*
 * Contract for sending packets, receiving replies with a timeout, resetting the link and reporting
 * to one requester.
 */
package com.galsadex.emergency.tcp;

import java.io.IOException;

public interface EmergencyPacketTransmitter {

    /**
     * Read timeout in milliseconds, 30 seconds.
     */
    public int DEFAULT_READ_TIMEOUT		= 30000;
    
    public void reset() throws IOException;

    public void sendPacket(byte[] packet);

    public void receivePacket(int timeOut, boolean isTransmit);

    public void registerRequester(EmergencyPacketRequester requester);
}
