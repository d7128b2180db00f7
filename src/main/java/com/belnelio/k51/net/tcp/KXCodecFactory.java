package com.belnelio.k51.net.tcp;

import com.belnelio.k51.bean.tcp.common.SocketPackageBody;
import com.belnelio.k51.bean.tcp.common.SocketPackageHead;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 房间 socket 的编解码: 发送已编好的数据包(byte[]); 接收时按包头取出整包, 包体中每一项的 JSON 文本
 * 解析为一个 JSONObject 交给 TcpClient.
 */
public class KXCodecFactory implements ProtocolCodecFactory {
	private static final int HEAD_LENGTH = 6;
	private static final int ITEM_HEAD_LENGTH = 3;

	private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			out.write(IoBuffer.wrap((byte[]) message));
		}
	};

	private final ProtocolDecoder decoder = new CumulativeProtocolDecoder() {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
				throws JSONException {
			if (in.remaining() < HEAD_LENGTH) {
				return false;
			}
			ByteBuffer head = ByteBuffer.allocate(HEAD_LENGTH).order(ByteOrder.LITTLE_ENDIAN);
			in.mark();
			in.get(head.array());
			int bodyLength = SocketPackageHead.decodePackageHead(head).bodyLenth;
			if (in.remaining() < bodyLength) {
				in.reset();
				return false;
			}
			byte[] body = new byte[bodyLength];
			in.get(body);
			int offset = 0;
			while (offset + ITEM_HEAD_LENGTH <= bodyLength) {
				// 每一项从下标 0 开始, decodePackageBodyItem 按绝对位置读取
				ByteBuffer item = ByteBuffer.wrap(body, offset, bodyLength - offset).slice()
						.order(ByteOrder.LITTLE_ENDIAN);
				SocketPackageBody.SocketPackageBodyItem bodyItem = SocketPackageBody
						.decodePackageBodyItem(item);
				offset += ITEM_HEAD_LENGTH + bodyItem.jsonLen;
				if (bodyItem.jsonString.startsWith("{")) {
					out.write(new JSONObject(bodyItem.jsonString));
				}
			}
			return true;
		}
	};

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}
}
