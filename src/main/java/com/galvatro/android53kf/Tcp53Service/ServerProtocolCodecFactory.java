/*
 * Builds a demuxing codec that decodes inbound frames with RequestDecoder and encodes outgoing
 * Message objects with ResponseEncoder.
 */
package com.galvatro.android53kf.Tcp53Service;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * 
 * 解码工厂
 * 
 */
public class ServerProtocolCodecFactory extends DemuxingProtocolCodecFactory {

	public ServerProtocolCodecFactory() {
		addMessageDecoder(RequestDecoder.class);// 解码
		addMessageEncoder(Message.class, ResponseEncoder.class);// 编码
	}
}
