/*
 * Gives the MINA ProtocolCodecFilter one AccRequestDecoder and one AccResponseEncoder. Both are
 * built in the constructor and returned for every session, so all sessions of a connector share
 * the same codec instances.
 */
package com.kf.visitors.service;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MyAccServerProtocolCodecFactory implements ProtocolCodecFactory {
	private AccRequestDecoder accRequestDecoder;
	private AccResponseEncoder accResponseEncoder;
	public MyAccServerProtocolCodecFactory(){
		accRequestDecoder=new AccRequestDecoder();
		accResponseEncoder=new AccResponseEncoder();
	}
	@Override
	public ProtocolDecoder getDecoder(IoSession arg0) throws Exception {
		return accRequestDecoder;
		
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession arg0) throws Exception {
		return accResponseEncoder;
	}
	

}
