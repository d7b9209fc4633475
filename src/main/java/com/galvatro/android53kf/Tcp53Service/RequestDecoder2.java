/*
 * Decodes length-prefixed protobuf frames for a MINA cumulative decoder: each frame is a 4-byte
 * big-endian length followed by a serialized MessageProto.Message, whose JSON body becomes one or
 * more Message objects. doDecode checks completeness with messageComplete, parses with decodeBody
 * and translateMessage, writes the list and stamps the application's heart time. When bytes
 * remain, it copies them into a fresh buffer and recurses. Returning false leaves the bytes with
 * the cumulative decoder until more data arrives.
 */
package com.galvatro.android53kf.Tcp53Service;

import com.galvatro.android53kf.log.CrashApplication;
import com.galvatro.android53kf.log.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestDecoder2 extends CumulativeProtocolDecoder {

	private static final String DEFAULT_CHARSET_NAME = "UTF-8";// 编码
	private static final String NEGATIVE_CHARSET_NAME = "GBK";// 编码

	private static final CharsetDecoder DEFAULT_DECODER = Charset.forName(
			DEFAULT_CHARSET_NAME).newDecoder();

	private static final CharsetDecoder Negative_DECODER = Charset.forName(
			NEGATIVE_CHARSET_NAME).newDecoder();

	private static IoBuffer buf = null;

	private final AttributeKey BUFFER = new AttributeKey(getClass(), "buffer");

	private CrashApplication crashApplication = CrashApplication
			.getApplicationInstance();

	private final static String TAG="RequestDecoder2";

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		boolean b = false;
		if (messageComplete(in)) {// 接收的包是完整的
			// 正常的包收来直接解析独包就行了
			in.position(0);
			List<Message> message;
			try {
				// The GBK retry runs only on IOException, such as InvalidProtocolBufferException
				// from parseFrom; the BufferUnderflowException thrown for a bad length is a
				// runtime exception and propagates.
				message = decodeBody(in, DEFAULT_DECODER, DEFAULT_CHARSET_NAME);
			} catch (IOException e) {
				in.position(0);
				message = decodeBody(in, Negative_DECODER, NEGATIVE_CHARSET_NAME);
			}
			out.write(message);
			crashApplication.setHeartTime(System.currentTimeMillis());
			if (in.hasRemaining()) {
				int pos = in.position();
				// 如果条件成立，说明buffer中有数据，且接下来的数据能被接包
				// 将数据返回供接收程序处理
				if (messageComplete(in)) {
					// messageComplete rewinds to zero, so the saved position is restored before
					// the remaining bytes are copied into a new buffer for the recursive call.
					in.position(pos);
				    IoBuffer buf=IoBuffer.allocate(in.remaining()).setAutoExpand(true);
					byte[] tmp=new byte[in.remaining()];
					in.get(tmp);		
					buf.put(tmp); 
					buf.position(0);
					in.position(pos);
					b = doDecode(session, buf, out);
					// The recursion's final position in buf counts the bytes it consumed, so
					// adding pos advances in past them.
					in.position(buf.position()+pos);//跳过已解析的数据
				}
			} else {
				b = true;
			}
		}else{//在下一次接包之前，接到的这些数据会保留在buffer里面
			in.position(0);//重置位置，等待更多数据
		}
		return b;
	}

	/**
	 * 解析protobuf包
	 * 
	 * @param in
	 * @param charsetDecoder
	 * @param charsetName
	 * @return
	 * @throws IOException
	 */
	private List<Message> decodeBody(IoBuffer in, CharsetDecoder charsetDecoder,
			String charsetName) throws IOException {

		List<Message> msgList = new ArrayList<Message>();
		int protobuflen = in.getInt();
		// A length that is negative or larger than the bytes left, such as 100 with 60 remaining,
		// is rejected before the array is allocated.
		if (protobuflen < 0 || protobuflen > in.remaining()) {
			throw new java.nio.BufferUnderflowException();
		}

		byte[] data = new byte[protobuflen];
		in.get(data);

		MessageProto.Message result = MessageProto.Message.parseFrom(data);
		msgList = translateMessage(result);
		return msgList;
	}

	/**
	 * 判断是否是一个包
	 * 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	private boolean messageComplete(IoBuffer in) throws Exception {
		boolean b = false;
		in.position(0);
		// At least the 4-byte prefix is needed. For example, a prefix of 10 with 14 bytes in total
		// leaves 10 after it and counts as complete, while 13 bytes would not.
		if (in.remaining() >= 4) {
			int body_length=in.getInt();//包的实际数据长度，在协议中是32位的
			Log.d(TAG, body_length+"");
			if (body_length < 0) {
				throw new ProtocolDecoderException("invalid packet length: " + body_length);
			}
			in.position(4);//移动指针到body的起始位置
			int remainDataLenth = in.remaining();//还剩余的数据长度
			Log.d(TAG, remainDataLenth+"");
			if (remainDataLenth >= body_length) { // 数据内容大于协议的包长
				b = true;
			}
		}
		return b;
	}

	/**
	 * 包转Message实体
	 * 
	 * @param message
	 * @return
	 * @throws IOException
	 */

	@SuppressWarnings("null")
	private List<Message> translateMessage(MessageProto.Message message)
			throws IOException {
		String body = message.getBody();
		List<Message> msgList = new ArrayList<Message>();
		String data_num = message.getPackageId();
		try {
			// A body starting with '[' is a batch: each array element becomes its own Message and
			// takes data_num from its packetId rather than from the protobuf packageId used for a
			// single object.
			if (body.startsWith("[")) {// 批量消息
				JSONArray jsonArray = new JSONArray(body);
				for (int i = 0; i < jsonArray.length(); i++) {
					Message msg = new Message();
					JSONObject json = jsonArray.getJSONObject(i);
					Map<String, String> headers = msg.getHeaders();
					Map<String, String> parameters = msg.getParameters();
					headers.put("protocol", String.valueOf(message
							.getProtocol()));
					
					// An element with a messageType key is typed "1". Otherwise its data_type
					// field is required, and its absence throws JSONException, which ends the loop
					// with only the earlier elements kept.
					if (json.has("messageType")) {
						headers.put("data_type", "1");
					} else {
						headers.put("data_type", json.getString("data_type"));
					}

					headers.put("data_num", json.getString("packetId"));
					msg.setBody(json.toString().trim());
					if (json.length() > 0) {
						Iterator<String> it = json.keys();// 取出json中所有的key
						while (it.hasNext()) {
							String key = it.next();
							String value = json.getString(key);
							parameters.put(key, value);
						}
					}
					msgList.add(msg);
				}
			} else {
				Message msg = new Message();
				JSONObject json = new JSONObject(body);
				Map<String, String> headers = msg.getHeaders();
				Map<String, String> parameters = msg.getParameters();
				headers.put("protocol", String.valueOf(
						message.getProtocol()));
				

				if(json.has("messageType")){
					headers.put("data_type", "1");
				}else{
					headers.put("data_type", json.getString("data_type"));
				}
				headers.put("data_num", data_num);
				msg.setBody(body.trim());
				if (body.length() > 0) {
					JSONObject json2 = new JSONObject(body);
					Iterator<String> it = json2.keys();// 取出json中所有的key
					while (it.hasNext()) {
						String key = it.next();
						String value = json2.getString(key);
						parameters.put(key, value);
					}
				}
				msgList.add(msg);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return msgList;
	}

}
