/*
 * Callback through which a transmitter reports send results and received packets.
 */
package com.galsadex.emergency.tcp;

public interface EmergencyPacketRequester {

	/**
	 * Success status; the failure codes used by the socket transmitter are negative.
	 */
	public int PACKET_TRANSMIT_SUCCESS	= 0;

	public void onPacketSent(int returnCode);

	public void onPacketReceived(int returnCode, byte[] ackPacket);
}
