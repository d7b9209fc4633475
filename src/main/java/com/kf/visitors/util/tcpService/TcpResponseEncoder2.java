/*
 * MINA encoder that turns a Message into a binary frame. The frame holds header fields parsed from
 * string headers, then two address fields of length 16, the body length, a check field, and
 * finally the URL-encoded body. Everything goes into one auto-expanding buffer, which is flipped
 * and written once per call.
 */
package com.kf.visitors.util.tcpService;

import com.galvatro.android53kf.Tcp53Service.Message;
import com.galvatro.android53kf.unit.Filestool;
import com.galvatro.android53kf.unit.Log;

import java.net.URLEncoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Writes a Tcp53Service.Message as a binary frame only when header "protocol" is "1.01". Any
 * other protocol still writes an empty buffer.
 */
public class TcpResponseEncoder2 extends ProtocolEncoderAdapter {
    private static final String TAG = "ResponseEncoder2";
    /**
     * Used only as a source for the charset. Each encode call makes a fresh encoder, because a
     * CharsetEncoder holds state between calls.
     */
    private static final CharsetEncoder DEFAULT_ENCODER = Charset.forName("UTF-8").newEncoder();

    @Override
    public void encode(IoSession session, Object object, ProtocolEncoderOutput out) throws Exception {
        // Starts at 256 bytes and grows as needed, so long bodies do not overflow.
        IoBuffer buffer = IoBuffer.allocate(256);
        buffer.setAutoExpand(true);
        CharsetEncoder encoder = DEFAULT_ENCODER.charset().newEncoder();
        try {
            Message response = (Message) object;// 需要转换
            String protocal = response.getHeader("protocol");
            // URLEncoder output is pure ASCII, so body.length() in characters equals the number of
            // UTF-8 bytes written at the end. For example, "a b" becomes "a+b", which is length 3
            // and 3 bytes.
            String body = URLEncoder.encode(response.getBody(), "utf-8");// 必须进行编码
            if ("1.01".equals(protocal)) {
                // A missing or non-numeric header makes valueOf throw NumberFormatException. Only
                // CharacterCodingException is caught, so that exception leaves encode.
                buffer.putInt(Integer.valueOf(response.getHeader("head_length")));// 头信息
                buffer.putShort(Short.valueOf(response.getHeader("data_type")));
                buffer.putLong(Long.valueOf(response.getHeader("data_num")));
                // The to and from values pass through Filestool.addStringLength with length 16
                // before they are encoded.
                buffer.putString(Filestool.addStringLength(response.getHeader("to"), 16),
                        encoder);
                buffer.putString(Filestool.addStringLength(response.getHeader("from"), 16),
                        encoder);
                buffer.putInt(body.length());
                buffer.putShort(Short.valueOf(response.getHeader("jiaoyan")));
                buffer.putString(body, encoder);
            }
        } catch (CharacterCodingException e) {
            e.printStackTrace();
        }
        // flip sets the limit to the bytes written and the position to 0, so out.write sends
        // exactly the frame.
        buffer.flip();
        Log.logD(TAG, "write:ResponseEncoder");
        out.write(buffer);
    }
}
