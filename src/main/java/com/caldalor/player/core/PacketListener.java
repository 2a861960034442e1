/*
 * Receives packets as a slice of a byte array, with or without flags.
 */
package com.caldalor.player.core;

public interface PacketListener {

  void onPacket(byte[] packet, int offset, int length);

  void onPacketWithFlags(byte[] packet, int offset, int length, int flags);
}
