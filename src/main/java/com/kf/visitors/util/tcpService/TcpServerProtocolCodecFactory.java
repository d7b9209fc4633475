/*
 * MINA codec factory that builds one RequestDecoder2 and one ResponseEncoder2 when constructed and
 * returns those same two objects for every session. Every session using this factory therefore
 * shares them.
 */
package com.kf.visitors.util.tcpService;

import com.galvatro.android53kf.Tcp53Service.RequestDecoder2;
import com.galvatro.android53kf.Tcp53Service.ResponseEncoder2;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class TcpServerProtocolCodecFactory implements ProtocolCodecFactory {

    private RequestDecoder2 requestDecoder2;
    private ResponseEncoder2 responseEncoder2;

    public TcpServerProtocolCodecFactory() {
        requestDecoder2 = new RequestDecoder2();
        responseEncoder2 = new ResponseEncoder2();
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return requestDecoder2;
    }

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return responseEncoder2;
    }

}
